/*
 * Exposes the membership plan sheet's thirty-one id-bearing views as typed fields. These are the
 * sheet and content containers, the close button, title, loading spinner, cover image and benefits
 * list, plus one card with seven text views for each of the yearly, quarterly and monthly plans.
 * The public constructor has mapBindings walk the root once into a 32-slot array indexed by the id
 * table. The private constructor casts each slot into its field, clears the root's plain tag,
 * registers the binding and marks it dirty. No data is bound, so a rebind only clears the dirty
 * flag.
 */
package app.coursepage;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.mathongo.courses.R;

/**
 * Data binding for bottomsheet_pick_plan, the membership plan sheet (MembershipPlanSheet): its
 * title, cover, benefits, and a card per billing period (yearly, quarterly, monthly).
 */
public class MembershipPlanBinding extends ViewDataBinding {
  /**
   * Slots follow a fixed pattern: 1 to 7 for the shared views, then eight per plan starting with
   * its card, with yearly at 8, quarterly at 16 and monthly at 24. For example, quarterly_price is
   * 16 + 3 = 19. A new id needs a free slot and a larger count in the public constructor.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.sheet_container, 1);
    sViewsWithIds.put(R.id.close_button, 2);
    sViewsWithIds.put(R.id.membership_title, 3);
    sViewsWithIds.put(R.id.loading_view, 4);
    sViewsWithIds.put(R.id.content_layout, 5);
    sViewsWithIds.put(R.id.cover_image, 6);
    sViewsWithIds.put(R.id.benefits_list, 7);
    sViewsWithIds.put(R.id.yearly_card, 8);
    sViewsWithIds.put(R.id.yearly_recommended, 9);
    sViewsWithIds.put(R.id.yearly_title, 10);
    sViewsWithIds.put(R.id.yearly_price, 11);
    sViewsWithIds.put(R.id.yearly_discounted_price, 12);
    sViewsWithIds.put(R.id.yearly_per_month, 13);
    sViewsWithIds.put(R.id.yearly_discount, 14);
    sViewsWithIds.put(R.id.yearly_billing, 15);
    sViewsWithIds.put(R.id.quarterly_card, 16);
    sViewsWithIds.put(R.id.quarterly_recommended, 17);
    sViewsWithIds.put(R.id.quarterly_title, 18);
    sViewsWithIds.put(R.id.quarterly_price, 19);
    sViewsWithIds.put(R.id.quarterly_discounted_price, 20);
    sViewsWithIds.put(R.id.quarterly_per_month, 21);
    sViewsWithIds.put(R.id.quarterly_discount, 22);
    sViewsWithIds.put(R.id.quarterly_billing, 23);
    sViewsWithIds.put(R.id.monthly_card, 24);
    sViewsWithIds.put(R.id.monthly_recommended, 25);
    sViewsWithIds.put(R.id.monthly_title, 26);
    sViewsWithIds.put(R.id.monthly_price, 27);
    sViewsWithIds.put(R.id.monthly_discounted_price, 28);
    sViewsWithIds.put(R.id.monthly_per_month, 29);
    sViewsWithIds.put(R.id.monthly_discount, 30);
    sViewsWithIds.put(R.id.monthly_billing, 31);
  }

  public final LinearLayout sheetContainer, contentLayout;
  public final MaterialButton closeButton;
  /**
   * Twenty-two text views share one declaration: the sheet title plus seven per plan. Being final,
   * each must be assigned exactly once in the private constructor.
   */
  public final TextView
      membershipTitle, yearlyRecommended, yearlyTitle, yearlyPrice, yearlyDiscountedPrice, yearlyPerMonth, yearlyDiscount,
      yearlyBilling, quarterlyRecommended, quarterlyTitle, quarterlyPrice, quarterlyDiscountedPrice, quarterlyPerMonth, quarterlyDiscount,
      quarterlyBilling, monthlyRecommended, monthlyTitle, monthlyPrice, monthlyDiscountedPrice, monthlyPerMonth, monthlyDiscount,
      monthlyBilling;
  public final ProgressBar loadingView;
  public final ImageView coverImage;
  public final RecyclerView benefitsList;
  public final MaterialCardView yearlyCard, quarterlyCard, monthlyCard;

  private long mDirtyFlags = -1L;

  public MembershipPlanBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 32 is one above the highest slot, 31 (monthly_billing).
    this(bindingComponent, root, mapBindings(bindingComponent, root, 32, null, sViewsWithIds));
  }

  /**
   * The text views share one type, so taking a wrong slot for one of them would compile and show
   * text in the wrong place. A wrong card, container or list slot throws at construction instead.
   */
  private MembershipPlanBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.sheetContainer = (LinearLayout) bindings[1];
    this.closeButton = (MaterialButton) bindings[2];
    this.membershipTitle = (TextView) bindings[3];
    this.loadingView = (ProgressBar) bindings[4];
    this.contentLayout = (LinearLayout) bindings[5];
    this.coverImage = (ImageView) bindings[6];
    this.benefitsList = (RecyclerView) bindings[7];
    this.yearlyCard = (MaterialCardView) bindings[8];
    this.yearlyRecommended = (TextView) bindings[9];
    this.yearlyTitle = (TextView) bindings[10];
    this.yearlyPrice = (TextView) bindings[11];
    this.yearlyDiscountedPrice = (TextView) bindings[12];
    this.yearlyPerMonth = (TextView) bindings[13];
    this.yearlyDiscount = (TextView) bindings[14];
    this.yearlyBilling = (TextView) bindings[15];
    this.quarterlyCard = (MaterialCardView) bindings[16];
    this.quarterlyRecommended = (TextView) bindings[17];
    this.quarterlyTitle = (TextView) bindings[18];
    this.quarterlyPrice = (TextView) bindings[19];
    this.quarterlyDiscountedPrice = (TextView) bindings[20];
    this.quarterlyPerMonth = (TextView) bindings[21];
    this.quarterlyDiscount = (TextView) bindings[22];
    this.quarterlyBilling = (TextView) bindings[23];
    this.monthlyCard = (MaterialCardView) bindings[24];
    this.monthlyRecommended = (TextView) bindings[25];
    this.monthlyTitle = (TextView) bindings[26];
    this.monthlyPrice = (TextView) bindings[27];
    this.monthlyDiscountedPrice = (TextView) bindings[28];
    this.monthlyPerMonth = (TextView) bindings[29];
    this.monthlyDiscount = (TextView) bindings[30];
    this.monthlyBilling = (TextView) bindings[31];
    root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @NonNull
  public static MembershipPlanBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.bottomsheet_pick_plan, root, attachToRoot);
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0x0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        return mDirtyFlags != 0;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return true;
  }

  /**
   * The super call declared zero local fields, so nothing observable exists to report a change.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}

/*
 * Maps the billing form's nineteen id-bearing views onto typed public fields so a screen can reach
 * them without lookups. The public constructor has mapBindings walk the root once and fill a
 * 20-slot array, placing each view at the index the id table gives it. The private constructor
 * then casts each slot into its field, clears the root's plain tag, registers the binding on the
 * root and marks itself dirty. No variables or observable fields are bound, so the later rebind
 * pass only resets the dirty flag.
 */
package app.coursepage;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mathongo.courses.R;

/**
 * Data binding for fragment_billing_details: the billing form BillingDetailsFragment fills
 * (ll_main), its GST section, and the continue and back buttons.
 */
public class GstFormBinding extends ViewDataBinding {
  /**
   * mapBindings reads this id-to-slot table. Slots run from 1 to 19, so slot 0 is never filled
   * from it. Adding a view needs a new id here, a larger count in the public constructor and a
   * matching cast in the private one.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btn_back, 1);
    sViewsWithIds.put(R.id.scroll_view, 2);
    sViewsWithIds.put(R.id.ll_main, 3);
    sViewsWithIds.put(R.id.ll_gst, 4);
    sViewsWithIds.put(R.id.cb_gst, 5);
    sViewsWithIds.put(R.id.txt_gst_message, 6);
    sViewsWithIds.put(R.id.ll_gst_details, 7);
    sViewsWithIds.put(R.id.card_gstin, 8);
    sViewsWithIds.put(R.id.edt_gstin, 9);
    sViewsWithIds.put(R.id.card_company_name, 10);
    sViewsWithIds.put(R.id.edt_company_name, 11);
    sViewsWithIds.put(R.id.card_company_address, 12);
    sViewsWithIds.put(R.id.edt_company_address, 13);
    sViewsWithIds.put(R.id.ll_gst_state, 14);
    sViewsWithIds.put(R.id.actv_gst_state, 15);
    sViewsWithIds.put(R.id.txt_gst_state_error, 16);
    sViewsWithIds.put(R.id.gst_mandatory_note, 17);
    sViewsWithIds.put(R.id.progress_bar, 18);
    sViewsWithIds.put(R.id.btn_continue, 19);
  }

  @NonNull
  public final androidx.appcompat.widget.AppCompatAutoCompleteTextView actvGstState;

  @NonNull
  public final androidx.appcompat.widget.AppCompatImageButton btnBack;

  @NonNull
  public final com.google.android.material.button.MaterialButton btnContinue;

  @NonNull
  public final com.google.android.material.card.MaterialCardView cardCompanyAddress;

  @NonNull
  public final com.google.android.material.card.MaterialCardView cardCompanyName;

  @NonNull
  public final com.google.android.material.card.MaterialCardView cardGstin;

  @NonNull
  public final androidx.appcompat.widget.AppCompatCheckBox cbGst;

  @NonNull
  public final androidx.appcompat.widget.AppCompatEditText edtCompanyAddress;

  @NonNull
  public final androidx.appcompat.widget.AppCompatEditText edtCompanyName;

  @NonNull
  public final androidx.appcompat.widget.AppCompatEditText edtGstin;

  @NonNull
  public final androidx.appcompat.widget.AppCompatTextView gstMandatoryNote;

  @NonNull
  public final androidx.appcompat.widget.LinearLayoutCompat llGst;

  @NonNull
  public final androidx.appcompat.widget.LinearLayoutCompat llGstDetails;

  @NonNull
  public final androidx.appcompat.widget.LinearLayoutCompat llGstState;

  @NonNull
  public final androidx.appcompat.widget.LinearLayoutCompat llMain;

  @NonNull
  public final android.widget.ProgressBar progressBar;

  @NonNull
  public final androidx.core.widget.NestedScrollView scrollView;

  @NonNull
  public final androidx.appcompat.widget.AppCompatTextView txtGstMessage;

  @NonNull
  public final androidx.appcompat.widget.AppCompatTextView txtGstStateError;

  private long mDirtyFlags = -1L;

  public GstFormBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The count 20 is one above the highest slot in sViewsWithIds (19); it must stay above the
    // highest slot whenever an id is added.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 20, null, sViewsWithIds));
  }

  /**
   * Each cast must match the widget type of the view that carries that id in the layout, or
   * building the binding throws ClassCastException. A slot is null if no view with that id is
   * found under the root.
   */
  private GstFormBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.actvGstState = (androidx.appcompat.widget.AppCompatAutoCompleteTextView) bindings[15];
    this.btnBack = (androidx.appcompat.widget.AppCompatImageButton) bindings[1];
    this.btnContinue = (com.google.android.material.button.MaterialButton) bindings[19];
    this.cardCompanyAddress = (com.google.android.material.card.MaterialCardView) bindings[12];
    this.cardCompanyName = (com.google.android.material.card.MaterialCardView) bindings[10];
    this.cardGstin = (com.google.android.material.card.MaterialCardView) bindings[8];
    this.cbGst = (androidx.appcompat.widget.AppCompatCheckBox) bindings[5];
    this.edtCompanyAddress = (androidx.appcompat.widget.AppCompatEditText) bindings[13];
    this.edtCompanyName = (androidx.appcompat.widget.AppCompatEditText) bindings[11];
    this.edtGstin = (androidx.appcompat.widget.AppCompatEditText) bindings[9];
    this.gstMandatoryNote = (androidx.appcompat.widget.AppCompatTextView) bindings[17];
    this.llGst = (androidx.appcompat.widget.LinearLayoutCompat) bindings[4];
    this.llGstDetails = (androidx.appcompat.widget.LinearLayoutCompat) bindings[7];
    this.llGstState = (androidx.appcompat.widget.LinearLayoutCompat) bindings[14];
    this.llMain = (androidx.appcompat.widget.LinearLayoutCompat) bindings[3];
    this.progressBar = (android.widget.ProgressBar) bindings[18];
    this.scrollView = (androidx.core.widget.NestedScrollView) bindings[2];
    this.txtGstMessage = (androidx.appcompat.widget.AppCompatTextView) bindings[6];
    this.txtGstStateError = (androidx.appcompat.widget.AppCompatTextView) bindings[16];
    // The plain tag is cleared and the binding registered on the root view. invalidateAll comes
    // last, so the first rebind runs with every field already assigned.
    root.setTag(null);
    setRootTag(root);
    invalidateAll();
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

  /**
   * Sets the single dirty bit and asks the framework to schedule executeBindings, which clears it
   * again; hasPendingBindings stays true in between.
   */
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
   * The super call declared zero local fields, so no observable field exists and no change ever
   * requests a rebind.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}

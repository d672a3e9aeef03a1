/*
 * Resolves this module's data binding layouts to their generated binding classes. A static table
 * turns each R.layout id into a local index from 1 to 31. getDataBinder looks up the id, checks
 * that the root view carries the tag "layout/<name>_0" and builds the binding class paired with
 * that layout; for ids outside the table it returns null. getLayoutId goes the other way, from a
 * tag string back to a layout id by reflection on R.layout, and collectDependencies names the
 * mappers of the libraries and modules this one builds on. The table is filled once when the class
 * loads, before any of these methods can run.
 */
package com.galridex.learn.reader;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.coursepage.BillingDetailsBindingImpl;
import app.coursepage.BlockedUsersBindingImpl;
import app.coursepage.ActivityCreateNewAccountBinding;
import app.coursepage.ProgressDialogBinding;
import app.coursepage.SignUpFormBinding;
import app.coursepage.ActivityReportBlockBinding;
import app.coursepage.FilterSheetBinding;
import app.coursepage.MembershipPlanBinding;
import app.coursepage.DiscountOfferBindingImpl;
import app.coursepage.DialogMarketingConsentBinding;
import app.coursepage.DialogMembershipBinding;
import app.coursepage.ConfirmDialogBinding;
import app.coursepage.TwoButtonDialogBinding;
import app.coursepage.GstFormBinding;
import app.coursepage.BillingDetailsCheckoutBinding;
import app.coursepage.FragmentPaymentDetailsBinding;
import app.coursepage.FragmentPaymentFailedBinding;
import app.coursepage.PromoCodesBindingImpl;
import app.coursepage.ItemBlockedUserBinding;
import app.coursepage.DateCardBinding;
import app.coursepage.ItemFieldInputLayoutBillingDetailsBinding;
import app.coursepage.ItemFieldInputLayoutBinding;
import app.coursepage.CouponInputBindingImpl;
import app.coursepage.ItemFieldListPickerBinding;
import app.coursepage.ItemFieldPhoneNumberBinding;
import app.coursepage.RadioButtonBinding;
import app.coursepage.ItemFieldRadioGroupBinding;
import app.coursepage.ItemFieldUploadImageBinding;
import app.coursepage.ItemMembershipChecklistBinding;
import app.coursepage.LoaderLayoutBindingImpl;

import com.mathongo.courses.R;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indexes start at 1, not 0, because SparseIntArray.get returns 0 for a key it does not
   * hold, and the lookups below read 0 as "not a layout of this module".
   */
  private static final int LAYOUT_ACTIVITYBILLINGDETAILSNEW = 1;

  private static final int LAYOUT_ACTIVITYBLOCKEDUSERS = 2;

  private static final int LAYOUT_ACTIVITYCREATENEWACCOUNT = 3;

  private static final int LAYOUT_ACTIVITYCUSTOMFIELDS = 4;

  private static final int LAYOUT_ACTIVITYEMAILPHONELOGIN = 5;

  private static final int LAYOUT_ACTIVITYREPORTBLOCK = 6;

  private static final int LAYOUT_BOTTOMSHEETLIBRARYFILTER = 7;

  private static final int LAYOUT_BOTTOMSHEETPICKPLAN = 8;

  private static final int LAYOUT_DIALOGCODEAPPLIED = 9;

  private static final int LAYOUT_DIALOGMARKETINGCONSENT = 10;

  private static final int LAYOUT_DIALOGMEMBERSHIP = 11;

  private static final int LAYOUT_DIALOGREPORTBLOCK = 12;

  private static final int LAYOUT_FRAGMENTALREADYENROLLED = 13;

  private static final int LAYOUT_FRAGMENTBILLINGDETAILS = 14;

  private static final int LAYOUT_FRAGMENTBILLINGDETAILSCHECKOUTV2 = 15;

  private static final int LAYOUT_FRAGMENTPAYMENTDETAILS = 16;

  private static final int LAYOUT_FRAGMENTPAYMENTFAILED = 17;

  private static final int LAYOUT_FRAGMENTPROMOCODES = 18;

  private static final int LAYOUT_ITEMBLOCKEDUSER = 19;

  private static final int LAYOUT_ITEMFIELDDATE = 20;

  private static final int LAYOUT_ITEMFIELDINPUTLAYOUT = 21;

  private static final int LAYOUT_ITEMFIELDINPUTLAYOUTBILLINGDETAILS = 22;

  private static final int LAYOUT_ITEMFIELDLISTPICKER = 23;

  private static final int LAYOUT_ITEMFIELDLISTPICKERBILLINGDETAILS = 24;

  private static final int LAYOUT_ITEMFIELDPHONENUMBER = 25;

  private static final int LAYOUT_ITEMFIELDRADIOBUTTON = 26;

  private static final int LAYOUT_ITEMFIELDRADIOBUTTONBILLINGDETAILS = 27;

  private static final int LAYOUT_ITEMFIELDRADIOGROUP = 28;

  private static final int LAYOUT_ITEMFIELDUPLOADIMAGE = 29;

  private static final int LAYOUT_ITEMMEMBERSHIPCHECKLIST = 30;

  private static final int LAYOUT_LAYOUTPROGRESSLIGHT = 31;

  /**
   * Sized for the 31 entries put in the static block below; it is written only there and is
   * read-only afterwards.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(31);

  static {
    // The key is the resource id and the value is the local index. A layout added here also needs
    // its own constant and its own case in getDataBinder; without the case, getDataBinder finds
    // the index, matches no case and returns null.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_billing_details_new, LAYOUT_ACTIVITYBILLINGDETAILSNEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_blocked_users, LAYOUT_ACTIVITYBLOCKEDUSERS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_create_new_account, LAYOUT_ACTIVITYCREATENEWACCOUNT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_custom_fields, LAYOUT_ACTIVITYCUSTOMFIELDS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_email_phone_login, LAYOUT_ACTIVITYEMAILPHONELOGIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_report_block, LAYOUT_ACTIVITYREPORTBLOCK);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottomsheet_library_filter, LAYOUT_BOTTOMSHEETLIBRARYFILTER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottomsheet_pick_plan, LAYOUT_BOTTOMSHEETPICKPLAN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_code_applied, LAYOUT_DIALOGCODEAPPLIED);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_marketing_consent, LAYOUT_DIALOGMARKETINGCONSENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_membership, LAYOUT_DIALOGMEMBERSHIP);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_report_block, LAYOUT_DIALOGREPORTBLOCK);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_already_enrolled, LAYOUT_FRAGMENTALREADYENROLLED);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_billing_details, LAYOUT_FRAGMENTBILLINGDETAILS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_billing_details_checkout_v2, LAYOUT_FRAGMENTBILLINGDETAILSCHECKOUTV2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_payment_details, LAYOUT_FRAGMENTPAYMENTDETAILS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_payment_failed, LAYOUT_FRAGMENTPAYMENTFAILED);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_promo_codes, LAYOUT_FRAGMENTPROMOCODES);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_blocked_user, LAYOUT_ITEMBLOCKEDUSER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_field_date, LAYOUT_ITEMFIELDDATE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_field_input_layout, LAYOUT_ITEMFIELDINPUTLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_field_input_layout_billing_details, LAYOUT_ITEMFIELDINPUTLAYOUTBILLINGDETAILS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_field_list_picker, LAYOUT_ITEMFIELDLISTPICKER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_field_list_picker_billing_details, LAYOUT_ITEMFIELDLISTPICKERBILLINGDETAILS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_field_phone_number, LAYOUT_ITEMFIELDPHONENUMBER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_field_radio_button, LAYOUT_ITEMFIELDRADIOBUTTON);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_field_radio_button_billing_details, LAYOUT_ITEMFIELDRADIOBUTTONBILLINGDETAILS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_field_radio_group, LAYOUT_ITEMFIELDRADIOGROUP);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_field_upload_image, LAYOUT_ITEMFIELDUPLOADIMAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_membership_checklist, LAYOUT_ITEMMEMBERSHIPCHECKLIST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_progress_light, LAYOUT_LAYOUTPROGRESSLIGHT);
  }

  /**
   * Returns the base adapters' mapper and the mappers of two other modules in a new three-entry
   * list on each call; the data binding runtime merges them with this one so that layouts from
   * those modules resolve too.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.community.DataBinderMapperImpl());
    result.add(new paytm.assist.easypay.easypay.appinvoke.DataBinderMapperImpl());
    return result;
  }

  /**
   * Returns null for any layout id missing from the table, which lets a merged mapper ask the next
   * one. For a mapped id it never returns null: it throws when the tag is absent or wrong.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Unknown ids come back as 0 and skip straight to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is the marker that data binding writes on the root of each processed layout, so a
      // missing tag means the view did not come from a binding layout.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch covers all 31 indexes, so a mapped layout always reaches a case. Each case
      // accepts only the exact string "layout/<name>_0" and otherwise throws with the tag it
      // received; for example, a root tagged "layout/item_field_date_1" fails for item_field_date.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYBILLINGDETAILSNEW: {
          if ("layout/activity_billing_details_new_0".equals(tag)) {
            return new BillingDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_billing_details_new is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYBLOCKEDUSERS: {
          if ("layout/activity_blocked_users_0".equals(tag)) {
            return new BlockedUsersBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_blocked_users is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCREATENEWACCOUNT: {
          if ("layout/activity_create_new_account_0".equals(tag)) {
            return new ActivityCreateNewAccountBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_create_new_account is invalid. Received: " + tag);
        }
        // Layout and class names do not line up here: activity_custom_fields is bound by
        // ProgressDialogBinding, so changes must follow the layout name, not the class name.
        case  LAYOUT_ACTIVITYCUSTOMFIELDS: {
          if ("layout/activity_custom_fields_0".equals(tag)) {
            return new ProgressDialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_custom_fields is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEMAILPHONELOGIN: {
          if ("layout/activity_email_phone_login_0".equals(tag)) {
            return new SignUpFormBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_email_phone_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREPORTBLOCK: {
          if ("layout/activity_report_block_0".equals(tag)) {
            return new ActivityReportBlockBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_report_block is invalid. Received: " + tag);
        }
        case  LAYOUT_BOTTOMSHEETLIBRARYFILTER: {
          if ("layout/bottomsheet_library_filter_0".equals(tag)) {
            return new FilterSheetBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for bottomsheet_library_filter is invalid. Received: " + tag);
        }
        case  LAYOUT_BOTTOMSHEETPICKPLAN: {
          if ("layout/bottomsheet_pick_plan_0".equals(tag)) {
            return new MembershipPlanBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for bottomsheet_pick_plan is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCODEAPPLIED: {
          if ("layout/dialog_code_applied_0".equals(tag)) {
            return new DiscountOfferBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_code_applied is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGMARKETINGCONSENT: {
          if ("layout/dialog_marketing_consent_0".equals(tag)) {
            return new DialogMarketingConsentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_marketing_consent is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGMEMBERSHIP: {
          if ("layout/dialog_membership_0".equals(tag)) {
            return new DialogMembershipBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_membership is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGREPORTBLOCK: {
          if ("layout/dialog_report_block_0".equals(tag)) {
            return new ConfirmDialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_report_block is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTALREADYENROLLED: {
          if ("layout/fragment_already_enrolled_0".equals(tag)) {
            return new TwoButtonDialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_already_enrolled is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBILLINGDETAILS: {
          if ("layout/fragment_billing_details_0".equals(tag)) {
            return new GstFormBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_billing_details is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBILLINGDETAILSCHECKOUTV2: {
          if ("layout/fragment_billing_details_checkout_v2_0".equals(tag)) {
            return new BillingDetailsCheckoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_billing_details_checkout_v2 is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPAYMENTDETAILS: {
          if ("layout/fragment_payment_details_0".equals(tag)) {
            return new FragmentPaymentDetailsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_payment_details is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPAYMENTFAILED: {
          if ("layout/fragment_payment_failed_0".equals(tag)) {
            return new FragmentPaymentFailedBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_payment_failed is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPROMOCODES: {
          if ("layout/fragment_promo_codes_0".equals(tag)) {
            return new PromoCodesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_promo_codes is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMBLOCKEDUSER: {
          if ("layout/item_blocked_user_0".equals(tag)) {
            return new ItemBlockedUserBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_blocked_user is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFIELDDATE: {
          if ("layout/item_field_date_0".equals(tag)) {
            return new DateCardBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_field_date is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFIELDINPUTLAYOUT: {
          if ("layout/item_field_input_layout_0".equals(tag)) {
            return new ItemFieldInputLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_field_input_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFIELDINPUTLAYOUTBILLINGDETAILS: {
          if ("layout/item_field_input_layout_billing_details_0".equals(tag)) {
            return new ItemFieldInputLayoutBillingDetailsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_field_input_layout_billing_details is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFIELDLISTPICKER: {
          if ("layout/item_field_list_picker_0".equals(tag)) {
            return new ItemFieldListPickerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_field_list_picker is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFIELDLISTPICKERBILLINGDETAILS: {
          if ("layout/item_field_list_picker_billing_details_0".equals(tag)) {
            // The billing-details list picker is bound by CouponInputBindingImpl, while the plain
            // list picker above uses ItemFieldListPickerBinding.
            return new CouponInputBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_field_list_picker_billing_details is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFIELDPHONENUMBER: {
          if ("layout/item_field_phone_number_0".equals(tag)) {
            return new ItemFieldPhoneNumberBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_field_phone_number is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFIELDRADIOBUTTON: {
          if ("layout/item_field_radio_button_0".equals(tag)) {
            return new RadioButtonBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_field_radio_button is invalid. Received: " + tag);
        }
        // Both radio button layouts build the same RadioButtonBinding, so that class has to fit
        // the views of either layout.
        case  LAYOUT_ITEMFIELDRADIOBUTTONBILLINGDETAILS: {
          if ("layout/item_field_radio_button_billing_details_0".equals(tag)) {
            return new RadioButtonBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_field_radio_button_billing_details is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFIELDRADIOGROUP: {
          if ("layout/item_field_radio_group_0".equals(tag)) {
            return new ItemFieldRadioGroupBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_field_radio_group is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFIELDUPLOADIMAGE: {
          if ("layout/item_field_upload_image_0".equals(tag)) {
            return new ItemFieldUploadImageBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_field_upload_image is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMEMBERSHIPCHECKLIST: {
          if ("layout/item_membership_checklist_0".equals(tag)) {
            return new ItemMembershipChecklistBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_membership_checklist is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTPROGRESSLIGHT: {
          if ("layout/layout_progress_light_0".equals(tag)) {
            return new LoaderLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_progress_light is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for ids missing from the table, since every index in the table has a case that
    // either returns or throws.
    return null;
  }

  /**
   * Multi-view form of getDataBinder; after the same null and tag checks, the switch matches
   * nothing, so every input that does not throw ends in null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty array returns null before the table is read, so views[0] below always
    // exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; the rest of the array is never read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No case is listed, so a mapped id whose first view has a tag also ends at the null return.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * The layout id for a root tag "layout/<name>_0", when this module maps that layout; else 0.
   */
  @Override
  public int getLayoutId(String tag) {
    // "layout/" is 7 characters long, so the last underscore must sit at index 7 or later; a tag
    // with no underscore gives -1 and returns 0 here. An underscore at exactly index 7 leaves an
    // empty name, whose field lookup throws and is caught below.
    if (tag == null || !tag.startsWith("layout/") || tag.lastIndexOf('_') < 7) {
      return 0;
    }
    try {
      // Worked example: for "layout/item_field_date_0" the last underscore is at index 22, so
      // substring(7, 22) is "item_field_date" and that static field's int value is read.
      int layoutId = R.layout.class.getField(tag.substring(7, tag.lastIndexOf('_'))).getInt(null);
      // The id is returned only when this module's table holds it, so a tag for a layout outside
      // the table yields 0.
      return INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0 ? layoutId : 0;
    } catch (ReflectiveOperationException e) {
      return 0;
    }
  }

  /**
   * These layouts bind no variables, so the only BR id is _all (0).
   */
  @Override
  public String convertBrIdToString(int localId) {
    // Any other id, such as 1, gives null.
    return localId == 0 ? "_all" : null;
  }
}

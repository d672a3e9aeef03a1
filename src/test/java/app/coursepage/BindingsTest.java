/*
 * Checks that data-binding classes inflate the app's layouts into the expected binding types, and
 * that their fields carry the view ids pinned in ViewIds. One inflater, themed with AppTheme,
 * serves every test. Views are inflated with no parent, so each binding's root is the top of its
 * own detached tree. The last test walks a table of 31 layouts, inflating each one two ways,
 * through DataBindingUtil.inflate and through plain inflation followed by bind, and expects the
 * same class both times.
 */
package app.coursepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.view.View;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import app.resources.ViewIds;
import com.mathongo.courses.R;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
    /**
     * Wrapping the application in AppTheme lets theme attributes in the layouts resolve during
     * inflation.
     */
    private final LayoutInflater inflater = LayoutInflater.from(
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

    @Test
    public void courseLandingPageBindsItsViewsByThePinnedIds() {
        CourseLandingPageBinding binding = CourseLandingPageBinding.inflate(inflater);
        assertEquals(ViewIds.add_user_rating_bar, binding.addUserRatingBar.getId());
        assertEquals(ViewIds.testimonial_slider, binding.testimonialSlider.getId());
        assertEquals(ViewIds.txtCartCount, binding.txtCartCount.getId());
        // shimmerLayout is the binding of an included layout, so the pinned id sits on that
        // binding's root view.
        assertEquals(ViewIds.shimmer_layout_vertical, binding.shimmerLayout.getRoot().getId());
    }

    @Test
    public void dataBindingUtilReturnsTheBindingsScreensDeclare() {
        PromoCodesBinding promo = DataBindingUtil.inflate(inflater, R.layout.fragment_promo_codes, null, false);
        assertEquals(ViewIds.edt_promo_code, promo.edtPromoCode.getId());
        // With no parent, getRootView of any child walks up to the binding's root.
        assertSame(promo.getRoot(), promo.txtApply.getRootView());

        GstFormBinding gst = DataBindingUtil.inflate(inflater, R.layout.fragment_billing_details, null, false);
        assertEquals(ViewIds.cb_gst, gst.cbGst.getId());
        // The GST details section starts hidden.
        assertEquals(View.GONE, gst.llGstDetails.getVisibility());
        assertSame(gst.getRoot(), gst.llMain.getRootView());
    }

    @Test
    public void everyMappedLayoutInflatesIntoItsBinding() {
        // A LinkedHashMap keeps the order of the puts, so the layouts are checked in the listed
        // order.
        Map<Integer, Class<?>> mapped = new LinkedHashMap<>();
        mapped.put(R.layout.activity_billing_details_new, BillingDetailsBindingImpl.class);
        mapped.put(R.layout.activity_blocked_users, BlockedUsersBindingImpl.class);
        mapped.put(R.layout.activity_create_new_account, ActivityCreateNewAccountBinding.class);
        mapped.put(R.layout.activity_custom_fields, ProgressDialogBinding.class);
        mapped.put(R.layout.activity_email_phone_login, SignUpFormBinding.class);
        mapped.put(R.layout.activity_report_block, ActivityReportBlockBinding.class);
        mapped.put(R.layout.bottomsheet_library_filter, FilterSheetBinding.class);
        mapped.put(R.layout.bottomsheet_pick_plan, MembershipPlanBinding.class);
        mapped.put(R.layout.dialog_code_applied, DiscountOfferBindingImpl.class);
        mapped.put(R.layout.dialog_marketing_consent, DialogMarketingConsentBinding.class);
        mapped.put(R.layout.dialog_membership, DialogMembershipBinding.class);
        mapped.put(R.layout.dialog_report_block, ConfirmDialogBinding.class);
        mapped.put(R.layout.fragment_already_enrolled, TwoButtonDialogBinding.class);
        mapped.put(R.layout.fragment_billing_details, GstFormBinding.class);
        mapped.put(R.layout.fragment_billing_details_checkout_v2, BillingDetailsCheckoutBinding.class);
        mapped.put(R.layout.fragment_payment_details, FragmentPaymentDetailsBinding.class);
        mapped.put(R.layout.fragment_payment_failed, FragmentPaymentFailedBinding.class);
        mapped.put(R.layout.fragment_promo_codes, PromoCodesBindingImpl.class);
        mapped.put(R.layout.item_blocked_user, ItemBlockedUserBinding.class);
        mapped.put(R.layout.item_field_date, DateCardBinding.class);
        mapped.put(R.layout.item_field_input_layout, ItemFieldInputLayoutBinding.class);
        mapped.put(R.layout.item_field_input_layout_billing_details, ItemFieldInputLayoutBillingDetailsBinding.class);
        mapped.put(R.layout.item_field_list_picker, ItemFieldListPickerBinding.class);
        mapped.put(R.layout.item_field_list_picker_billing_details, CouponInputBindingImpl.class);
        mapped.put(R.layout.item_field_phone_number, ItemFieldPhoneNumberBinding.class);
        mapped.put(R.layout.item_field_radio_button, RadioButtonBinding.class);
        mapped.put(R.layout.item_field_radio_button_billing_details, RadioButtonBinding.class);
        mapped.put(R.layout.item_field_radio_group, ItemFieldRadioGroupBinding.class);
        mapped.put(R.layout.item_field_upload_image, ItemFieldUploadImageBinding.class);
        mapped.put(R.layout.item_membership_checklist, ItemMembershipChecklistBinding.class);
        mapped.put(R.layout.layout_progress_light, LoaderLayoutBindingImpl.class);
        // There are 31 puts with distinct layout keys, so the size is 31. A repeated key would
        // overwrite an entry and lower the count. Two layouts share RadioButtonBinding, which is
        // allowed because only keys must be distinct.
        assertEquals(31, mapped.size());
        mapped.forEach((layout, type) -> {
            ViewDataBinding binding = DataBindingUtil.inflate(inflater, layout, null, false);
            // Compares exact classes, so a binding of a subclass or base class of the expected
            // type fails.
            assertEquals(type, binding.getClass());
            // a root inflated without data binding is found again by its layout tag
            assertEquals(type, DataBindingUtil.bind(inflater.inflate(layout, null)).getClass());
        });
    }
}

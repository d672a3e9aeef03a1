/*
 * Drives the membership plan sheet in Robolectric and checks what it shows and where a chosen plan
 * leads. Each test opens the sheet on a host activity with sheet(), or reaches it through the
 * locked-community button. It then uses loaded() to wait until the sheet's content layout is
 * visible before reading the sheet's data binding. Plan clicks are followed by idle() so that the
 * sheet's dismissal and the next started activity can be read from the host's shadow. The checkout
 * tests follow the started Intent into the billing screen, or into login and back through the
 * pending membership held on PriceFormatter.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.reader.activity.BillingDetailsActivity;
import com.galridex.reader.activity.RazorPayActivity;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.MembershipModel;
import com.galridex.reader.entities.Subscription;
import com.galridex.reader.onboarding.activities.LoginActivity;
import com.mathongo.courses.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.account.AccountTestSupport;
import app.coursepage.MembershipPlanBinding;
import network.ApiError;
import util.SessionUtility;
import utils.AnyFeedRepository;
import utils.ArgumentKeys;
import utils.MembershipDialogHelper;
import utils.PriceFormatter;

@RunWith(RobolectricTestRunner.class)
public class MembershipTest extends AccountTestSupport {

    /** Shows the plan sheet over the host and waits for the stand-in's plans. */
    private MembershipPlanBinding sheet(AppCompatActivity host, String source) throws Exception {
        // The "plans" tag is given only to the fragment manager; sheetOn() finds the sheet by its
        // type, not by this tag.
        MembershipPlanSheet.Companion.newInstance(source, null).show(host.getSupportFragmentManager(), "plans");
        return loaded(host);
    }

    private MembershipPlanBinding loaded(AppCompatActivity host) throws Exception {
        // Two waits are needed. The fragment is added and its view created on later main-loop
        // turns, and the content layout only turns visible once the plans have arrived, so reading
        // the binding earlier would find empty views.
        waitFor(() -> sheetOn(host) != null && sheetOn(host).getView() != null);
        View root = sheetOn(host).requireView();
        waitFor(() -> root.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
        // getBinding returns the binding already attached to this root, so the test reads the
        // sheet's own views and does not inflate new ones.
        return androidx.databinding.DataBindingUtil.getBinding(root);
    }

    /**
     * Returns the first sheet that is still added, or null. A dismissed sheet that the manager
     * still lists is skipped, which lets tests assert that the sheet closed.
     */
    private static MembershipPlanSheet sheetOn(AppCompatActivity host) {
        for (androidx.fragment.app.Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof MembershipPlanSheet && f.isAdded()) return (MembershipPlanSheet) f;
        }
        return null;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void theSheetListsTheEnabledPlansPerMonthWithTheirDiscounts() throws Exception {
        MembershipPlanBinding plans = sheet(host(new androidx.fragment.app.Fragment()), "blog");
        assertEquals("Demo Academy Club", text(plans.membershipTitle));
        assertEquals(3, plans.benefitsList.getAdapter().getItemCount());
        // yearly: 6000 a year is 500 a month, 20% off makes it 400 (4800 billed)
        assertEquals("₹500", text(plans.yearlyPrice));
        assertEquals("20% off", text(plans.yearlyDiscount));
        // The discounted price text ends with a space, so the expected string keeps it.
        assertEquals("₹400 ", text(plans.yearlyDiscountedPrice));
        // The billed amount is printed as a double, hence "4800.0" rather than "4800".
        assertEquals("Billed yearly: ₹4800.0", text(plans.yearlyBilling));
        assertEquals(View.VISIBLE, plans.yearlyRecommended.getVisibility());
        // quarterly: 1800 is 600 a month, no discount shown
        assertEquals("₹600", text(plans.quarterlyPrice));
        // With no discount, the label is removed from the layout (GONE) rather than left blank.
        assertEquals(View.GONE, plans.quarterlyDiscount.getVisibility());
        // the monthly plan is not enabled: its card is hidden
        assertEquals(View.VISIBLE, plans.yearlyCard.getVisibility());
        assertEquals(View.VISIBLE, plans.quarterlyCard.getVisibility());
        assertEquals(View.GONE, plans.monthlyCard.getVisibility());
    }

    @Test
    public void choosingAPlanTakesItToThePayment() throws Exception {
        // Logging in first sends the click straight to checkout; logged out, the same click opens
        // LoginActivity, as the last test shows.
        logIn();
        Host host = host(new androidx.fragment.app.Fragment());
        sheet(host, "blog").yearlyCard.performClick();
        idle();
        // Null here means the sheet dismissed itself on the click.
        assertNull(sheetOn(host));
        Intent checkout = shadowOf(host).getNextStartedActivity();
        assertEquals(BillingDetailsActivity.class.getName(), checkout.getComponent().getClassName());
        // The plan travels as a BookEntity whose price is the yearly total held as a string: 400 a
        // month times 12 gives 4800.0.
        BookEntity item = (BookEntity) checkout.getSerializableExtra("BOOK_ENTITY");
        assertEquals("m1", item.getBookId());
        assertEquals("4800.0", item.getPrice());
        Subscription plan = (Subscription) checkout.getSerializableExtra(ArgumentKeys.subscriptionKey);
        assertEquals("yearly", plan.getSubscriptionRecurPeriod());

        // The billing screen is built from the same Intent, so it receives the same extras.
        BillingDetailsActivity pay = Robolectric.buildActivity(BillingDetailsActivity.class, checkout).setup().get();
        // The address form is given a state before Continue is pressed. The false argument sets
        // the text without filtering the dropdown.
        pay.getBillingAddressFragment().binding.actvGstState.setText("Karnataka", false);
        pay.findViewById(R.id.btn_continue).performClick();
        waitFor(() -> pay.getBillingDetailsFragment() != null && pay.getBillingDetailsFragment().getView() != null);
        pay.getBillingDetailsFragment().requireView().findViewById(R.id.proceed_button).performClick();
        // Either a started activity or the screen finishing ends the wait, so a failed order stops
        // the wait instead of running into the timeout, and the next assertion shows which of the
        // two happened.
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null || pay.isFinishing());
        assertEquals(RazorPayActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        // The order stored on the server carries the same 4800 in TXNAMOUNT. It is compared as a
        // double with a 0.001 tolerance.
        assertEquals(4800.0, server.table("orders").get(0).getAsJsonObject().get("TXNAMOUNT").getAsDouble(), 0.001);
    }

    @Test
    public void aCashfreeGatewayRefusesNewMembershipsUnlessTheOrgAllowsThem() throws Exception {
        SessionUtility session = logIn();
        // put returns the same JSONObject, so org is the session's config with the gateway
        // changed, and it is written back as a string.
        JSONObject org = session.getOrgConfig().put("paymentGateway", "cashfree");
        session.setOrgConfig(org.toString());
        Host host = host(new androidx.fragment.app.Fragment());
        sheet(host, "blog").quarterlyCard.performClick();
        idle();
        // With this gateway set and no allowance flag, the click only shows this toast and starts
        // nothing.
        assertEquals(host.getString(R.string.membership_not_allowed_cashfree), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());

        // The same org object gains the allowance flag, so the gateway setting stays in place.
        session.setOrgConfig(org.put("cashfreeMembershipAllowed", true).toString());
        // The refused sheet is still open; it is dismissed so that the next sheet() call finds
        // only the new sheet.
        sheetOn(host).dismiss();
        idle();
        sheet(host, "blog").quarterlyCard.performClick();
        idle();
        assertEquals(BillingDetailsActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLockedCommunityPromptOpensThePlanSheet() throws Exception {
        // Here the host content is the locked community fragment, whose button opens the sheet
        // itself, so the test calls loaded() rather than sheet().
        Host host = host(CommunityLockedFragment.CommunityLockedFragmentFactory.newInstance());
        TextView button = host.findViewById(R.id.btn_become_member);
        assertEquals(host.getString(R.string.become_a_member), text(button));
        button.performClick();
        assertEquals(View.VISIBLE, loaded(host).yearlyCard.getVisibility());
    }

    @Test
    public void aPlanPickedLoggedOutIsOfferedAgainAndPaidAfterLogin() throws Exception {
        Host host = host(new androidx.fragment.app.Fragment());
        sheet(host, "blog").yearlyCard.performClick();
        idle();
        // Logged out, the yearly click opens login and keeps the chosen plan as the pending
        // membership.
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        Subscription pending = PriceFormatter.getPendingMembership();
        assertEquals("yearly", pending.getSubscriptionRecurPeriod());

        SessionUtility session = logIn();
        // The one-element array lets the anonymous callback store the result. An error fails the
        // test from inside the callback.
        MembershipModel[] membership = new MembershipModel[1];
        AnyFeedRepository.INSTANCE.fetchMembership(new AnyFeedRepository.MembershipCallback() {
            @Override public void onSuccess(MembershipModel m) { membership[0] = m; }
            @Override public void onError(ApiError error) { throw new AssertionError(error.getMessage()); }
        });
        waitFor(() -> membership[0] != null);
        // After login, the pending plan is offered in a dialog built from the session, the plan
        // and the fetched membership.
        MembershipDialogHelper.INSTANCE.showDialog(host, session, pending, membership[0], null);
        View offer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The subtitle shows the total without decimals, while the price passed on to checkout
        // keeps the ".0".
        assertEquals("Your yearly plan: ₹4800", text(offer.findViewById(R.id.txt_sub_title)));
        offer.findViewById(R.id.btn_continue).performClick();
        Intent checkout = shadowOf(host).getNextStartedActivity();
        // Only the classes are compared here, not the objects themselves.
        assertSame(pending.getClass(), checkout.getSerializableExtra(ArgumentKeys.subscriptionKey).getClass());
        assertEquals("4800.0", ((BookEntity) checkout.getSerializableExtra("BOOK_ENTITY")).getPrice());
        // The pending membership is cleared so that later tests do not start with this plan
        // already set.
        PriceFormatter.setPendingMembership(null);
    }
}

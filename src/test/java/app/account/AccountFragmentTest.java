/*
 * Robolectric tests for the account tab fragment. The tests host it in a plain activity, wait for
 * its background loads, then check the profile summary, the page each row opens, the refresh after
 * a login made while the tab is open, and logging out. Started activities are read from the shadow
 * activity's queue of started intents. The wallet row's intent is then launched to check the
 * extras it carries.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galridex.reader.activity.WalletTransactionsActivity;
import com.mathongo.courses.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.billing.AccountFragment;
import util.SessionUtility;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest extends AccountTestSupport {

    /**
     * Reads a TextView's text from the activity by view id; the cast fails if the id belongs to
     * another kind of view.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSummaryWithInitialsAndTheWalletBalance() throws Exception {
        logIn();
        Host a = host(AccountFragment.newInstance());
        // The wallet balance becomes visible only after the background profile request returns, so
        // the text checks below would see empty fields before this wait.
        waitFor(() -> a.findViewById(R.id.my_wallet_balance).getVisibility() == View.VISIBLE);
        assertEquals("Meera Iyer", text(a, R.id.my_profile_name));
        assertEquals("meera@example.com", text(a, R.id.my_profile_email));
        // The initials are two letters, one taken from each word of the signed-in user's name.
        assertEquals("MI", text(a, R.id.txt_initials));
        assertEquals("250 credits", text(a, R.id.my_wallet_balance));
        // The affiliate row is visible because the signed-in user is an affiliate.
        assertEquals(View.VISIBLE, a.findViewById(R.id.txt_affiliate).getVisibility());
    }

    @Test
    public void eachRowOpensItsPage() throws Exception {
        logIn();
        Host a = host(AccountFragment.newInstance());
        waitFor(() -> a.findViewById(R.id.my_wallet_balance).getVisibility() == View.VISIBLE);
        // rows and pages are parallel arrays: the click on rows[i] must start the activity whose
        // class name ends in pages[i].
        int[] rows = {R.id.ib_edit, R.id.txt_affiliate, R.id.redeem_coupon_view, R.id.txt_settings, R.id.my_wallet_view,
                R.id.subscription_view, R.id.refer_and_earn_view, R.id.purchase_history_view, R.id.wishlist_container};
        String[] pages = {"activity.ProfileActivity", "home.activities.AffiliateActivity", "activity.RedeemCouponActivity",
                "home.activities.SettingsActivity", "activity.WalletTransactionsActivity", "activity.MySubscriptionsActivity",
                "fragments.ReferNEarnActivity", "activity.PurchaseHistoryActivity", "activity.MyWishListActivity"};
        Intent wallet = null;
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent from the queue, so each click is checked
            // against its own intent.
            Intent started = shadowOf(a).getNextStartedActivity();
            // Every page sits under the same package prefix, so each entry holds only the rest of
            // the class name.
            assertEquals("com.galridex.reader." + pages[i], started.getComponent().getClassName());
            // The wallet intent is kept so its extras can be checked by launching the page itself.
            if (rows[i] == R.id.my_wallet_view) wallet = started;
        }
        // a plain page shows its title and what its extras carry
        WalletTransactionsActivity page = Robolectric.buildActivity(WalletTransactionsActivity.class, wallet).setup().get();
        assertEquals("Wallet", text(page, R.id.page_title));
        // The wallet page lists its extras as key-value text, so this confirms the row passed the
        // balance of 250 credits.
        assertEquals("USER_CREDITS: 250", text(page, R.id.page_extras));
    }

    @Test
    public void loggingInWhileTheTabIsOpenShowsTheNameAndPhoneOnReturn() throws Exception {
        org.robolectric.android.controller.ActivityController<Host> c = Robolectric.buildActivity(Host.class).setup();
        Host a = host(c.get(), AccountFragment.newInstance());
        // Before the login, the name row is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.my_profile_name).getVisibility());
        logIn();
        // Pausing and resuming runs the fragment's resume path, which picks up the new session;
        // idle then lets the posted work finish.
        c.pause().resume();
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.my_profile_name).getVisibility());
        assertEquals("Meera Iyer", text(a, R.id.my_profile_name));
        assertEquals(View.VISIBLE, a.findViewById(R.id.my_profile_phone).getVisibility());
    }

    @Test
    public void logsOutAndThenOffersLogin() throws Exception {
        logIn();
        Host a = host(AccountFragment.newInstance());
        a.findViewById(R.id.txt_logout).performClick();
        assertFalse(SessionUtility.getInstance(a).isLoggedIn());
        // The login after logout is started from the application context, so the intent is read
        // from the application's queue, not the activity's.
        assertEquals("com.galridex.reader.onboarding.activities.LoginActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        Host loggedOut = host(AccountFragment.newInstance());
        // Logged out, the logout row turns into a Login button and the user block is hidden.
        assertEquals("Login", text(loggedOut, R.id.txt_logout));
        assertEquals(View.GONE, loggedOut.findViewById(R.id.ll_user).getVisibility());
        loggedOut.findViewById(R.id.txt_logout).performClick();
        Intent login = shadowOf(loggedOut).getNextStartedActivity();
        assertEquals("com.galridex.reader.onboarding.activities.LoginActivity", login.getComponent().getClassName());
        // A login from the account tab is not a cart login, so IS_CART_READY is "false".
        assertEquals("false", login.getStringExtra("IS_CART_READY"));
    }
}

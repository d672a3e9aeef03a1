/*
 * Robolectric tests for the account dialogs: the login prompt from LoginGate, the marketing
 * consent sheet and the updated terms dialog. Each test builds a plain Host activity and shows the
 * dialog. It then idles the main looper so the fragment transaction commits, clicks a control, and
 * checks the started intent, the server's stored profile or a local session setting. The server,
 * logIn, idle and waitFor come from AccountTestSupport.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mathongo.courses.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import app.dialogs.MarketingConsentDialog;
import network.HttpClient;
import profile.TermsUpdateDialog;
import util.SessionUtility;
import utils.LoginGate;

@RunWith(RobolectricTestRunner.class)
public class AccountDialogsTest extends AccountTestSupport {

    @Test
    public void askedToLogInGoesToLoginWithTheSource() {
        // No logIn here, so showLoginIfNeeded finds no session and must show the prompt and return
        // true.
        Host a = Robolectric.buildActivity(Host.class).setup().get();
        assertTrue(LoginGate.INSTANCE.showLoginIfNeeded(a, "LIBRARY", "Log in to see your library", "library_tab"));
        // dialog.show commits asynchronously, so findFragmentByTag would return null until the
        // looper runs.
        idle();
        Dialog sheet = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("login_required")).getDialog();
        assertEquals("Log in to see your library", ((TextView) sheet.findViewById(R.id.txt_message)).getText().toString());
        sheet.findViewById(R.id.btn_login).performClick();
        // The login button starts LoginActivity with the GO_TO_TAB and source values that
        // showLoginIfNeeded put in the dialog's arguments.
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals("com.galridex.reader.onboarding.activities.LoginActivity", login.getComponent().getClassName());
        assertEquals("LIBRARY", login.getStringExtra("GO_TO_TAB"));
        assertEquals("library_tab", login.getStringExtra("source"));
        // "false" is the value expected when the login does not come from the cart; CheckoutUtils
        // sets "true" on its path.
        assertEquals("false", login.getStringExtra("IS_CART_READY"));
    }

    @Test
    public void marketingConsentIsSentToTheServer() throws Exception {
        logIn();
        Host a = Robolectric.buildActivity(Host.class).setup().get();
        new MarketingConsentDialog("google", "REF1").show(a.getSupportFragmentManager(), "consent");
        idle();
        Dialog sheet = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("consent")).getDialog();
        ((CheckBox) sheet.findViewById(R.id.cb_consent)).setChecked(true);
        sheet.findViewById(R.id.btn_continue).performClick();
        // The consent is sent by a background request, so the test polls the server's profile. Any
        // failure to read or parse the response counts as not saved yet, and waitFor keeps trying
        // until it times out.
        waitFor(() -> {
            try {
                return new JSONObject(HttpClient.get("users/u3/profile", new HashMap<>()).getBody()).optBoolean("provideMarketingConsent");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void theConsentSheetComesBackAfterARotation() throws Exception {
        logIn();
        org.robolectric.android.controller.ActivityController<Host> c = Robolectric.buildActivity(Host.class).setup();
        new MarketingConsentDialog("google", "REF1").show(c.get().getSupportFragmentManager(), "consent");
        idle();
        // recreate destroys and rebuilds the activity. The assertion checks that the fragment
        // manager restores the consent sheet under its tag as the same dialog class.
        c.recreate();
        idle();
        assertTrue(c.get().getSupportFragmentManager().findFragmentByTag("consent") instanceof MarketingConsentDialog);
    }

    @Test
    public void acceptingUpdatedTermsKeepsTheServersVersion() throws Exception {
        SessionUtility session = logIn();
        Host a = Robolectric.buildActivity(Host.class).setup().get();
        // The dialog is found through ShadowDialog rather than by tag, so an empty tag is enough.
        new TermsUpdateDialog().show(a.getSupportFragmentManager(), "");
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting must store the server's terms version, 1, in the local setting; 0 is what
        // getLocalIntSetting returns when nothing is stored.
        assertEquals(1, session.getLocalIntSetting("termsOfUseVersion", 0));
    }
}

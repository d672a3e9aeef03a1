/*
 * Robolectric tests of signing in, phone verification, the organisation's post-login message, and
 * an authenticated request followed by logout. Each test runs against a PlatformServer whose URL
 * is put in AppConstants.BASE_URL first. logIn fills the email and password of a LoginActivity
 * started with IS_CART_READY "false" and GO_TO_TAB "LIBRARY", then calls submit. submit clicks
 * btn_submit and polls until the button is enabled again. Tests then read the session, the
 * screen's subtitle, the next started activity or the server's users table.
 */
package com.galridex.reader.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.galridex.reader.activity.LoginLogoutWebViewActivity;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;
import com.mathongo.courses.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;

import ei.AppConstants;
import network.HttpClient;
import network.HttpResponse;
import platform.PlatformServer;
import testing.TestSessions;
import util.AppUtils;
import util.SessionUtility;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private PlatformServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks for any free port.
        server = PlatformServer.start(0);
        AppConstants.BASE_URL = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private LoginActivity logIn(String email, String password) throws InterruptedException {
        // GO_TO_TAB is set here so a test can check that it reaches the home screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("IS_CART_READY", "false").putExtra("GO_TO_TAB", "LIBRARY");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.edt_email)).setText(email);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        submit(login);
        return login;
    }

    private static void submit(LoginActivity screen) throws InterruptedException {
        screen.findViewById(R.id.btn_submit).performClick();
        // The button being enabled again marks the end of the request; 500 passes of 10 ms bound
        // the wait to about 5 s, after which the test goes on without failing.
        for (int i = 0; i < 500 && !screen.findViewById(R.id.btn_submit).isEnabled(); i++) {
            Thread.sleep(10);
            // Idling delivers results posted back to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void goodCredentialsStoreTheSessionAndOpenTheAskedTab() throws Exception {
        LoginActivity login = logIn("asha@example.com", "secret123");
        SessionUtility session = SessionUtility.getInstance(login);
        assertTrue(session.isLoggedIn());
        assertEquals("Asha Rao", session.getUserName());
        // The next started activity is the home screen, with the asked-for tab passed on.
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals("com.galridex.reader.home.activities.HomeActivity", home.getComponent().getClassName());
        assertEquals("LIBRARY", home.getStringExtra("GO_TO_TAB"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheScreensMessage() throws Exception {
        LoginActivity login = logIn("asha@example.com", "not-her-password");
        assertFalse(SessionUtility.getInstance(login).isLoggedIn());
        // The refusal text is the core_login_wrong string resource.
        assertEquals(login.getString(R.string.core_login_wrong),
                ((TextView) login.findViewById(R.id.txt_sub_title)).getText().toString());
    }

    @Test
    public void aBlankPhoneNumberIsRefusedAndAGivenOneIsVerified() throws Exception {
        // ravi, user u2, is logged in before the verify screen starts.
        TestSessions.logIn("ravi@example.com", "ravi-pass");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmailPhoneLoginActivity.class)
                .putExtra("IS_VERIFY_PHONE", true);
        EmailPhoneLoginActivity verify = Robolectric.buildActivity(EmailPhoneLoginActivity.class, intent).setup().get();
        // Submitted with the phone field left empty.
        submit(verify);
        assertFalse(verify.isFinishing());
        assertEquals(verify.getString(R.string.core_request_failed),
                ((TextView) verify.findViewById(R.id.txt_sub_title)).getText().toString());
        // The blank submit leaves the server's record unverified.
        assertFalse(server.find("users", "id", "u2").get("phoneVerified").getAsBoolean());

        ((EditText) verify.findViewById(R.id.edt_phone_number)).setText("9000000001");
        // A second submit with a number stores it, marks it verified and finishes the screen.
        submit(verify);
        assertTrue(verify.isFinishing());
        assertEquals("9000000001", server.find("users", "id", "u2").get("phone").getAsString());
        assertTrue(server.find("users", "id", "u2").get("phoneVerified").getAsBoolean());
    }

    @Test
    public void aLoginOpensTheOrganisationsMessageAndTheLibraryAsksForTheEmailCheck() throws Exception {
        LoginActivity login = logIn("tara@example.com", "tara-pass");
        // The home screen is built from the intent the login started, so it carries the same
        // extras.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // Two seconds let the home screen's delayed steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Started activities are read in order: first the welcome page in the web view, then the
        // email check.
        Intent message = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginLogoutWebViewActivity.class.getName(), message.getComponent().getClassName());
        assertEquals("https://academy.example/welcome", message.getStringExtra("URL"));
        Intent verify = shadowOf(home).getNextStartedActivity();
        assertEquals(EmailPhoneLoginActivity.class.getName(), verify.getComponent().getClassName());
        assertTrue(verify.getBooleanExtra("IS_VERIFY_EMAIL", false));
    }

    @Test
    public void anAuthenticatedRequestComesBackParsedAndLogoutEndsTheSession() throws Exception {
        LoginActivity login = logIn("asha@example.com", "secret123");
        // Called after the login with an empty map; the JSON body holds the user's college.
        HttpResponse profile = HttpClient.get("/users/u1/profile", new HashMap<>());
        assertEquals(200, profile.getStatusCode());
        assertEquals("City College", new JSONObject(profile.getBody()).getString("college"));

        AppUtils.logout(login);
        SessionUtility session = SessionUtility.getInstance(login);
        assertFalse(session.isLoggedIn());
        // After logout the user name reads as empty, not null.
        assertEquals("", session.getUserName());
        // Logout starts LoginActivity through the application, so the intent is read from the
        // application's shadow rather than the activity's.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}

package app.account;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import ei.AppConstants;
import platform.PlatformServer;
import testing.TestSessions;
import util.SessionUtility;

/** The server stand-in per test, a signed-in user, a plain host activity, and waiting for background work. */
public abstract class AccountTestSupport {
    protected PlatformServer server;

    /** A plain activity that hosts the fragment under test. */
    public static class Host extends AppCompatActivity {
    }

    @Before
    public void startServer() throws Exception {
        server = PlatformServer.start(0);
        AppConstants.BASE_URL = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in as the seed's affiliate user, Meera, the way the login screen stores it. */
    protected SessionUtility logIn() throws Exception {
        return TestSessions.logIn("meera@example.com", "meera-pass");
    }

    protected <A extends AppCompatActivity> A host(A activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return activity;
    }

    protected Host host(Fragment fragment) {
        return host(Robolectric.buildActivity(Host.class).setup().get(), fragment);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background requests post their results there). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}

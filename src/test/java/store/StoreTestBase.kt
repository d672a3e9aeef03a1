package store

import android.os.Bundle
import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.mathongo.courses.R
import ei.AppConstants
import network.HttpClient
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import platform.PlatformServer
import util.SessionUtility
import testing.TestSessions

/** The server stand-in for each test, the organisation's config in the session, and waiting for the app. */
abstract class StoreTestBase {
    lateinit var server: PlatformServer

    @Before
    fun startServer() {
        server = PlatformServer.start(0)
        AppConstants.BASE_URL = server.url()
        session().setOrgConfig(HttpClient.get("organizations/demo-org/config", HashMap()).body)
    }

    @After
    fun stopServer() = server.stop()

    fun session(): SessionUtility = SessionUtility.getInstance(RuntimeEnvironment.getApplication())

    fun logIn() {
        TestSessions.logIn("asha@example.com", "secret123")
    }

    /** Runs the main looper until the condition holds (the app's calls answer on other threads). */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    fun RecyclerView.texts(id: Int): List<String> = (0 until childCount).map {
        getChildAt(it).findViewById<android.widget.TextView>(id).text.toString()
    }
}

/** A plain host for the store fragments: a frame_container, as on the home screen. */
class StoreHost : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.frame_container })
    }
}

/*
 * Robolectric tests of the home screen's bottom navigation, GO_TO_TAB extra, login-gated tabs,
 * cart footer and offline state. Each test runs against a PlatformServer whose URL is put into
 * AppConstants.BASE_URL first. launch builds HomeActivity from the package's launch intent or a
 * given one and then settles. select changes the bottom tab and settles, and content returns the
 * class of the single visible fragment in frame_container. A test that needs a signed-in user
 * calls TestSessions.logIn before it launches.
 */
package com.galridex.reader.home

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import app.billing.AccountFragment
import app.billing.NoConnectionFragment
import app.billing.ShoppingCartFragment
import app.dialogs.CommunityFragment
import app.dialogs.LibraryFragment
import app.dialogs.LoginRequiredDialog
import app.dialogs.StoreFragment
import com.community.activities.AudioRoomsActivity
import com.galridex.reader.activity.CommunityActivity
import com.galridex.reader.entities.ShoppingCartOrderEntity
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.onboarding.activities.CustomFieldsActivity
import com.mathongo.courses.R
import ei.AppConstants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import platform.PlatformServer
import util.SessionUtility
import java.time.Duration
import testing.TestSessions.logIn

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: PlatformServer

    /**
     * Port 0 lets the system pick a free port; BASE_URL is static, so it is set again for each
     * test.
     */
    @Before fun startServer() { server = PlatformServer.start(0); AppConstants.BASE_URL = server.url() }

    @After fun stopServer() = server.stop()

    /** Lets the screen's timers run (the deep link waits 1 s, the community tab 250 ms). */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!) =
        Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get().also { settle() }

    private fun HomeActivity.select(id: Int) = apply { binding.bottomNavigation.selectedItemId = id; settle() }

    /**
     * single() fails if no fragment, or more than one, is visible in the container, so each call
     * also checks that switching tabs leaves only one showing.
     */
    private fun HomeActivity.content() = supportFragmentManager.fragments.single { it.id == R.id.frame_container && it.isVisible }.javaClass

    @Test
    fun theLauncherOpensHomeOnTheStore() {
        assertEquals(HomeActivity::class.java.name, app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!.className)
        val home = launch()
        assertEquals(R.id.home, home.binding.bottomNavigation.selectedItemId)
        assertEquals(StoreFragment::class.java, home.content())
    }

    @Test
    fun eachTabSwitchesAndTheLibraryAsksForLoginFirst() {
        // A guest who picks the library gets the login dialog and stays on the store.
        val guest = launch().select(R.id.library)
        assertTrue(guest.supportFragmentManager.findFragmentByTag("login_required") is LoginRequiredDialog)
        assertEquals(StoreFragment::class.java, guest.content())

        // A new HomeActivity is launched after the login; the guest screen is not reused.
        logIn("asha@example.com", "secret123")
        val home = launch()
        assertEquals(AccountFragment::class.java, home.select(R.id.account).content())
        assertEquals(LibraryFragment::class.java, home.select(R.id.library).content())
        assertEquals(CommunityFragment::class.java, home.select(R.id.community).content())
        assertEquals(StoreFragment::class.java, home.select(R.id.home).content())
        // Switching tabs for a logged-in user starts no other activity.
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun theCommunityTabOpensAudioRoomsOrTheNewCommunity() {
        // Each pair is a login and the screen its community tab should start: tara goes to
        // AudioRoomsActivity and omar to CommunityActivity.
        for ((login, screen) in listOf(listOf("tara@example.com", "tara-pass") to AudioRoomsActivity::class.java,
                listOf("omar@example.com", "omar-pass") to CommunityActivity::class.java)) {
            // The membership-sync flag is cleared so the wait below can see the sync finish.
            val session = logIn(login[0], login[1]).apply { setMembershipSyncDone(false) }
            val home = launch().select(R.id.community)
            assertEquals(screen.name, shadowOf(home).nextStartedActivity.component!!.className)
            // The home screen's sync (ApplicationLevel.purchase) writes this user's profile off the main thread: it ends before the next login.
            repeat(500) { if (!session.isMembershipSyncDone) Thread.sleep(10) }
        }
    }

    @Test
    fun aGoToTabExtraLandsOnItsTab() {
        logIn("asha@example.com", "secret123")
        // "LIBRARY" selects the library tab and shows its fragment.
        val home = launch(Intent(app, HomeActivity::class.java).putExtra("GO_TO_TAB", "LIBRARY"))
        assertEquals(R.id.library, home.binding.bottomNavigation.selectedItemId)
        assertEquals(LibraryFragment::class.java, home.content())

        // An unknown tab stays on home; a crash in the routing would reach the thread's handler (on a device, the app's end).
        val thread = Thread.currentThread()
        val given = thread.uncaughtExceptionHandler
        var crash: Throwable? = null
        // Any uncaught exception on this thread is stored in crash instead of ending the run.
        thread.setUncaughtExceptionHandler { _, e -> crash = e }
        // The finally block puts the previous handler back, even when an assertion inside fails.
        try {
            val unknown = launch(Intent(app, HomeActivity::class.java).putExtra("GO_TO_TAB", "NO_SUCH_TAB"))
            assertEquals(R.id.home, unknown.binding.bottomNavigation.selectedItemId)
        } finally { thread.uncaughtExceptionHandler = given }
        // Checked after the handler is restored, so a crash during the launch fails the test here.
        assertNull(crash)
    }

    @Test
    fun theLibraryFirstAsksForTheMissingCustomFields() {
        // For ravi, the library tab starts CustomFieldsActivity instead of opening.
        logIn("ravi@example.com", "ravi-pass")
        val home = launch().select(R.id.library)
        assertEquals(CustomFieldsActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun theCartFooterSumsTheCart() {
        logIn("asha@example.com", "secret123")
        val session = SessionUtility.getInstance(app)
        // Two items at 199.5 and 100.25 sum to 299.75, shown as ₹300; after c1 is removed, 100.25
        // shows as ₹100, so the footer shows whole rupees.
        for ((id, price) in listOf("c1" to "199.5", "c2" to "100.25")) {
            // Prices are strings; mrp equals subTotal and discount is "0".
            session.addCartItem(ShoppingCartOrderEntity().apply { itemId = id; itemName = id; subTotal = price; mrp = price; discount = "0" })
        }
        val home = launch()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.rl_cart_footer).visibility)
        assertEquals("2 Items", home.findViewById<TextView>(R.id.txt_cart_title).text.toString())
        assertEquals("₹300", home.findViewById<TextView>(R.id.txt_cart_price).text.toString())

        home.findViewById<View>(R.id.rl_cart_footer).performClick()
        settle()
        val cart = home.supportFragmentManager.findFragmentByTag("cart") as ShoppingCartFragment
        val list = cart.requireView().findViewById<ListView>(R.id.shopping_cart_orders_listview)
        // The delete button belongs to a row view built straight from the list's adapter at
        // position 0, which is c1.
        list.adapter.getView(0, null, list).findViewById<View>(R.id.ib_delete).performClick()
        cart.requireView().findViewById<View>(R.id.ib_close).performClick()
        settle()
        // With one item left, the footer title shows that item's name rather than a count.
        assertEquals("c2", home.findViewById<TextView>(R.id.txt_cart_title).text.toString())
        assertEquals("₹100", home.findViewById<TextView>(R.id.txt_cart_price).text.toString())
    }

    @Test
    fun withoutAConnectionTheHomeTabSaysSo() {
        // A null active network makes the device look offline before the launch.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val home = launch()
        assertEquals(NoConnectionFragment::class.java, home.content())
        // The screen title still reads "Home" while offline.
        assertEquals("Home", home.title.toString())
    }
}

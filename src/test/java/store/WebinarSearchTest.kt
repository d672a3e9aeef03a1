/*
 * Drives the search screen through Robolectric against the server started by StoreTestBase, typing
 * queries and running the main looper until results arrive. One test checks the result headings
 * for one query and the empty state for another. Another checks that a search ended by destroying
 * its screen, or made while the server is stopped, ends without an exception, with the spinner
 * hidden and a toast shown. The last two open the registration sheet of the single "algebra"
 * result: a logged-in user follows the terms link and registers, and a guest gets the
 * login_required fragment.
 */
package store

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.coursepage.LiveSessionItemBinding
import app.dialogs.WebinarRegistrationDialog
import com.galridex.reader.activity.SearchActivity
import com.mathongo.courses.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebinarSearchTest : StoreTestBase() {

    /**
     * Starts a search the way the keyboard's search key does: it sets the text, then sends
     * IME_ACTION_SEARCH to the field.
     */
    private fun search(screen: SearchActivity, query: String) {
        screen.findViewById<EditText>(R.id.search_field).apply { setText(query); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
    }

    @Test
    fun findsWebinarsAndSaysWhenNoneMatch() {
        val screen = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        search(screen, "webinar")
        // Waits for the child views as well as the adapter count, because texts() reads laid-out
        // children. The headings are asserted in the order the rows appear.
        waitFor("results") { list.adapter?.itemCount == 2 && list.childCount == 2 }
        assertEquals(listOf("Physics Doubt Clearing Webinar", "English Grammar Webinar"), list.texts(R.id.heading))
        screen.findViewById<EditText>(R.id.search_field).setText("zzz")
        // The second search goes through the search_go button rather than the keyboard action, so
        // both triggers are exercised.
        screen.findViewById<View>(R.id.search_go).performClick()
        waitFor("empty state") { screen.findViewById<View>(R.id.ll_empty).visibility == View.VISIBLE }
        assertEquals(View.GONE, list.visibility)
    }

    @Test
    fun aSearchLeftOrFailedEndsWithoutACrashOrASpinner() {
        val left = Robolectric.buildActivity(SearchActivity::class.java).setup()
        search(left.get(), "webinar")
        left.pause().stop().destroy()
        // Idles the main looper for about half a second so an answer to the abandoned search can
        // arrive after destroy. Nothing is asserted; the test fails only if that throws.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }

        // With the server stopped, the next search's request fails, and the screen must then hide
        // progress_bar and show a toast.
        server.stop()
        val screen = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        search(screen, "webinar")
        waitFor("the spinner to go") { screen.findViewById<View>(R.id.progress_bar).visibility == View.GONE }
        assertNotNull(ShadowToast.getLatestToast())
    }

    /** Searches "algebra" and opens the registration sheet of its one webinar. */
    private fun registrationSheet(screen: SearchActivity, list: RecyclerView): WebinarRegistrationDialog {
        search(screen, "algebra")
        waitFor("result") { list.childCount == 1 }
        LiveSessionItemBinding.bind(list.getChildAt(0)).joinDiscussion.performClick()
        screen.supportFragmentManager.executePendingTransactions()
        // The cast throws if no fragment is shown under this tag, so a tap that opens nothing
        // fails here.
        return screen.supportFragmentManager.findFragmentByTag("WebinarRegistrationDialog") as WebinarRegistrationDialog
    }

    @Test
    fun registersForAWebinarAfterTheTermsSheet() {
        logIn()
        val screen = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        val sheet = registrationSheet(screen, list)
        val terms = sheet.requireView().findViewById<TextView>(R.id.terms_text).text as Spanned
        // Clicks the first clickable span of the terms text directly, passing the sheet's root
        // view as the clicked view. It must start an ACTION_VIEW intent, which the shadow records
        // instead of opening.
        terms.getSpans(0, terms.length, ClickableSpan::class.java)[0].onClick(terms.let { sheet.requireView() })
        val link = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://academy.example/termsofuse?mobile", link.dataString)

        sheet.requireView().findViewById<View>(R.id.register_button).performClick()
        waitFor("registered") { LiveSessionItemBinding.bind(list.getChildAt(0)).registeredChip.visibility == View.VISIBLE }
        // Exactly one row must reach the server's liveSessionRegistrations table.
        assertEquals(1, server.table("liveSessionRegistrations").size())
    }

    @Test
    fun aGuestsRegisterAsksToLogIn() {
        val screen = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        val sheet = registrationSheet(screen, list)
        sheet.requireView().findViewById<View>(R.id.register_button).performClick()
        waitFor("the login prompt") { screen.supportFragmentManager.findFragmentByTag("login_required") != null }
    }
}

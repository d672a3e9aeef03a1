/*
 * Robolectric tests for StoreFragment's inner content and top bar. They cover course paging, the
 * offers banner, search suggestions and results, full search, notifications behind login, and the
 * profile picture opening HomeActivity's drawer. openStore hosts a new StoreFragment in StoreHost
 * for each check. inner() reads what the store shows in its own child frame_container, which
 * switches between CoursesFragment and SearchResultsFragment. The logged-in state is set with
 * logIn() from StoreTestBase before a store is opened.
 */
package store

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.billing.CoursesFragment
import app.billing.SearchResultsFragment
import app.dialogs.StoreFragment
import app.resources.ViewIds
import com.galridex.reader.activity.NotificationActivity
import com.galridex.reader.activity.SearchActivity
import com.galridex.reader.home.activities.HomeActivity
import com.mathongo.courses.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StoreFragmentTest : StoreTestBase() {

    /**
     * commitNow makes the store's view exist by the time this returns, since callers use
     * requireView straight away.
     */
    private fun openStore(): StoreFragment {
        val host = Robolectric.buildActivity(StoreHost::class.java).setup().get()
        val store = StoreFragment.newInstance()
        host.supportFragmentManager.beginTransaction().replace(R.id.frame_container, store).commitNow()
        return store
    }

    /**
     * Reads the store's child fragment manager, not the host activity's.
     */
    private fun StoreFragment.inner(): Fragment? = childFragmentManager.findFragmentById(R.id.frame_container)

    /**
     * CoursesFragment and SearchResultsFragment both show their list under course_items_list, so
     * this helper serves both.
     */
    private fun StoreFragment.courses() = requireView().findViewById<RecyclerView>(R.id.course_items_list)

    @Test
    fun browsesTheStoresCoursesAndLoadsTheNextPageAtTheEnd() {
        val store = openStore()
        assertTrue(store.inner() is CoursesFragment)
        waitFor("first page") { store.courses().adapter?.itemCount == 12 }
        assertEquals("Physics Course 1", store.courses().texts(R.id.heading)[0])
        // Scrolling to index 11, the last of 12, loads the next page: 12 + 2 = 14.
        store.courses().scrollToPosition(11)
        waitFor("second page") { store.courses().adapter?.itemCount == 14 }
    }

    @Test
    fun aCancelledLoadMoreStillLoadsItsPage() {
        val store = openStore()
        waitFor("first page") { store.courses().adapter?.itemCount == 12 }
        val courses = store.inner() as CoursesFragment
        // Two loadCourses(true) calls in a row cancel the first load. The next page is still added
        // only once, so the list goes from 12 to 14, not 16, and getSkipCount reads 12.
        courses.loadCourses(true)
        courses.loadCourses(true)
        waitFor("the page after the cancelled one") { store.courses().adapter?.itemCount == 14 }
        assertEquals(12, courses.getSkipCount())
    }

    @Test
    fun theOffersBannerShowsItsDotsAndScrollsByItself() {
        val store = openStore()
        val pager = store.requireView().findViewById<ViewPager>(ViewIds.store_offers_pager)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(3, store.requireView().findViewById<LinearLayout>(ViewIds.viewPagerCountDots).childCount)
        // After two idles of 4 simulated seconds each, the pager has moved from item 0 to item 1
        // with no touch.
        repeat(2) { shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)) }
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun searchSuggestsCoursesOpensTheResultsAndResets() {
        val store = openStore()
        val field = store.requireView().findViewById<AppCompatAutoCompleteTextView>(ViewIds.actv_search)
        field.setText("chem")
        // The dropdown shows the last answer's titles that match what is typed (ArrayAdapter's filter).
        waitFor("suggestions") { (field.adapter as android.widget.ArrayAdapter<*>).filter.filter(field.text); field.adapter.count == 4 }
        assertEquals("Chemistry Course 2", field.adapter.getItem(0))
        // Picks the suggestion at position 0, "Chemistry Course 2", with null views.
        field.onItemClickListener.onItemClick(null, null, 0, 0)
        store.childFragmentManager.executePendingTransactions()
        assertTrue(store.inner() is SearchResultsFragment)
        waitFor("results") { store.courses().adapter?.itemCount == 1 }
        // The offers container is hidden while results are shown, and closing the search shows it
        // again.
        assertEquals(View.GONE, store.requireView().findViewById<View>(ViewIds.offer_container).visibility)

        store.requireView().findViewById<View>(ViewIds.ib_close_new).performClick()
        store.childFragmentManager.executePendingTransactions()
        assertTrue(store.inner() is CoursesFragment)
        assertEquals(View.VISIBLE, store.requireView().findViewById<View>(ViewIds.offer_container).visibility)
    }

    @Test
    fun fullSearchOpensTheSearchScreen() {
        val store = openStore()
        store.requireView().findViewById<View>(ViewIds.ib_search).performClick()
        assertEquals(SearchActivity::class.java.name, shadowOf(store.requireActivity()).nextStartedActivity.component!!.className)
    }

    @Test
    fun notificationsNeedALoginAndShowTheUnreadBadge() {
        val loggedOut = openStore()
        // Logged out, the click shows a dialog tagged login_required in the activity's fragment
        // manager and starts no activity.
        loggedOut.requireView().findViewById<View>(ViewIds.ib_notifications).performClick()
        loggedOut.requireActivity().supportFragmentManager.executePendingTransactions()
        assertTrue(loggedOut.requireActivity().supportFragmentManager.findFragmentByTag("login_required") != null)
        assertEquals(null, shadowOf(loggedOut.requireActivity()).nextStartedActivity)

        // After logIn, a newly opened store shows an unread count of 3.
        logIn()
        val store = openStore()
        assertEquals("3", store.requireView().findViewById<AppCompatTextView>(ViewIds.txt_notification_count).text.toString())
        store.requireView().findViewById<View>(ViewIds.ib_notifications).performClick()
        assertEquals(NotificationActivity::class.java.name, shadowOf(store.requireActivity()).nextStartedActivity.component!!.className)
    }

    @Test
    fun theProfilePictureOpensTheSideDrawer() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Two simulated seconds let HomeActivity attach its StoreFragment. single fails unless
        // exactly one is present.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val store = home.supportFragmentManager.fragments.single { it is StoreFragment } as StoreFragment
        val drawer = home.findViewById<DrawerLayout>(ViewIds.drawer_layout)
        store.requireView().findViewById<View>(ViewIds.card_profile_pic).performClick()
        // Twenty 50 ms idles give the drawer one second to slide, and computeScroll is called each
        // step to move the slide forward.
        repeat(20) { shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); drawer.computeScroll() }
        assertTrue(drawer.isDrawerOpen(android.view.Gravity.LEFT))
    }
}

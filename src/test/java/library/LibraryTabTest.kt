/*
 * Robolectric tests of the library tab fragment, built on the shared helpers host, page, rows,
 * tap, texts, waitUntil, dialog and dialogText, with their session and server. They cover the
 * default tabs and the first rows of the courses and eBooks pages, and the header buttons. They
 * also cover a search that lands on the eBooks page, the layout when the left sidebar is
 * configured, and the storage prompt before an offline reading upload. started taps a header
 * button and returns the next started intent, which some tests then build into
 * LibrarySearchActivity or BookmarksActivity.
 */
package library

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.billing.MyBooksFragment
import app.billing.MyCoursesFragment
import app.billing.WebinarSearchFragment
import app.dialogs.LibraryFragment
import com.google.android.material.tabs.TabLayout
import com.mathongo.courses.R
import android.widget.EditText
import app.billing.MyBooksFragment as BooksPage
import com.galridex.reader.activity.LibrarySearchActivity
import com.galridex.reader.fragments.BookmarksActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import utils.ArgumentKeys
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryTabTest : LibraryTestSupport() {

    @Test
    fun theLibraryTabListsMyCoursesAndMyEBooks() {
        val activity = host(LibraryFragment.create())
        val pager = activity.findViewById<ViewPager>(R.id.organizationLibraryViewPager)
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        // Five tabs by default.
        assertEquals(listOf("Courses", "Webinars", "All eBooks", "Downloaded", "Recent"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        val courses = page<MyCoursesFragment>(pager, 0).requireView().findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("my courses") { courses.adapter!!.itemCount > 0 }
        val rows = rows(courses)
        assertEquals(4, rows.size)
        // Rows are compared as strings with their fields separated by " | "; the first course is
        // live.
        assertTrue(rows[0], rows[0].startsWith("Physics for Beginners | by Demo Academy | Valid till 31 Dec 2030 | Live"))
        // The third row holds the package name and a count of 3.
        assertTrue(rows[2], rows[2].contains("JEE Complete Package") && rows[2].contains("3"))
        // The eBooks page is pager index 2, "All eBooks".
        val books = page<MyBooksFragment>(pager, 2).requireView().findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("my eBooks") { books.adapter!!.itemCount > 0 }
        assertEquals("Mechanics Notes | A. Rao | Read | Download", rows(books)[0])
    }

    /**
     * Taps the button and takes the next started intent from the activity's shadow, so each call
     * sees the intent its own tap started.
     */
    private fun started(activity: android.app.Activity, button: Int): android.content.Intent {
        tap(activity.findViewById(button))
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun theHeaderOpensRedeemArchivedCoursesAndBookmarks() {
        val activity = host(LibraryFragment.create())
        assertEquals("com.galridex.reader.activity.RedeemCouponActivity", started(activity, R.id.ib_access_code).component!!.className)
        assertEquals("com.galridex.reader.activity.ArchiveCoursesActivity", started(activity, R.id.ib_archive).component!!.className)
        // The bookmark intent builds a BookmarksActivity that shows only its title and an empty
        // note.
        val bookmarks = Robolectric.buildActivity(BookmarksActivity::class.java, started(activity, R.id.ib_bookmark)).setup().get()
        assertEquals(listOf("Bookmarks", "No bookmarks yet."), texts(bookmarks.window.decorView))
    }

    @Test
    fun aSearchOfTheLibraryListsTheMatchingEBooks() {
        val search = started(host(LibraryFragment.create()), R.id.ib_search)
        // Without the sidebar, the search starts at tab position 0.
        assertEquals(0, search.getIntExtra(ArgumentKeys.TAB_POSITION, -1))
        val activity = Robolectric.buildActivity(LibrarySearchActivity::class.java, search).setup().get()
        activity.findViewById<EditText>(R.id.search_input).setText("practice")
        tap(activity.findViewById(R.id.btn_search))
        val pager = activity.findViewById<ViewPager>(R.id.organizationLibraryViewPager)
        // Searching moves the pager to the eBooks page, index 2.
        assertEquals(2, pager.currentItem)
        val books = page<BooksPage>(pager, 2).requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // "practice" matches ten eBooks, all titled "Practice Set".
        waitUntil("the matching eBooks") { books.adapter!!.itemCount == 10 }
        assertTrue(rows(books).all { it.startsWith("Practice Set") })
    }

    @Test
    fun withTheLeftSidebarTheLibraryPagesCoursesAndWebinarsAndSearchesWebinars() {
        // Turns on leftSidebar in the stored org config's UIConfig before the fragment is hosted.
        session.setOrgConfig(session.orgConfig.put("UIConfig", JSONObject().put("leftSidebar", true)).toString())
        val activity = host(LibraryFragment.create())
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Courses", "Webinars"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        // In this layout frame_container is hidden and the pages sit in library_pager.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.frame_container).visibility)
        val pager = activity.findViewById<ViewPager>(R.id.library_pager)
        val courses = page<MyCoursesFragment>(pager, 0).requireView().findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("my courses") { courses.adapter!!.itemCount == 4 }
        val webinars = page<WebinarSearchFragment>(pager, 1).requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // adapter?. lets the wait pass over the time before the webinars page has an adapter.
        waitUntil("the webinars") { webinars.adapter?.itemCount == 3 }
        val search = started(activity, R.id.ib_search)
        // Here the search starts at position 1, the webinars tab, and its results are webinars.
        assertEquals(1, search.getIntExtra(ArgumentKeys.TAB_POSITION, -1))
        val searching = Robolectric.buildActivity(LibrarySearchActivity::class.java, search).setup().get()
        searching.findViewById<EditText>(R.id.search_input).setText("algebra")
        tap(searching.findViewById(R.id.btn_search))
        val found = searching.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("the matching webinar") { found.adapter?.itemCount == 1 }
        assertTrue(rows(found)[0], rows(found)[0].contains("Algebra Live Class"))
    }

    @Test
    fun theLibraryAsksForStorageAndUploadsOfflineReading() {
        // One pending offline reading record, book b1 from 1 to 2, stored in the session.
        session.setOfflineSession("[{\"bookId\":\"b1\",\"from\":1,\"to\":2}]")
        val activity = host(LibraryFragment.create())
        // The dialog text doubles as the failure message.
        assertTrue(dialogText(), dialogText().startsWith("You don't have storage permission."))
        // button1 is the dialog's positive button, which leads to the storage permission request.
        tap(dialog().findViewById(android.R.id.button1))
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        // The upload empties the session's offline record, and the server keeps the record in
        // readSessions as a data string.
        waitUntil("the upload") { session.offlineSession.isEmpty() }
        assertTrue(server.table("readSessions")[0].asJsonObject["data"].asString.contains("\"bookId\":\"b1\""))
    }
}

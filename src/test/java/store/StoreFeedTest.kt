/*
 * Robolectric tests for the store's home feed and its view-all screens: NewStoreFragment's
 * sections, AnyFeedCourseViewAllActivity opened for a home section or a category, and
 * AllCategoryViewAllActivity. Paging is driven by scrolling a NestedScrollView to its bottom and
 * dispatching the scroll-changed event by hand. The tests then wait on state the activities
 * expose: total, offset, pageSize, loadingMore and loading. One test stops and restarts the server
 * inherited from StoreTestBase to show that a failed page does not block later loads.
 */
package store

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import app.coursepage.CourseSectionBinding
import app.dialogs.NewStoreFragment
import com.galridex.reader.activity.CourseDetailActivity
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.entities.StoreHomeEntity
import com.galridex.reader.home.anyfeed.AllCategoryViewAllActivity
import com.galridex.reader.home.anyfeed.AnyFeedCourseViewAllActivity
import com.mathongo.courses.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import utils.ArgumentKeys

@RunWith(RobolectricTestRunner::class)
class StoreFeedTest : StoreTestBase() {

    /**
     * The single Serializable extra picks the mode: homeEntityKey opens a home section and
     * categoryEntityKey opens a category.
     */
    private fun viewAll(extra: String, value: java.io.Serializable) = Robolectric.buildActivity(AnyFeedCourseViewAllActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), AnyFeedCourseViewAllActivity::class.java).putExtra(extra, value)).setup().get()

    /**
     * Returns 0 while no adapter is attached, so a wait can poll a list before it is set up.
     */
    private fun RecyclerView.count() = adapter?.itemCount ?: 0

    /** Scrolls to the end and hands the scroll to the tree's listeners, as the next frame would. */
    private fun NestedScrollView.scrollToBottom() {
        // Scrolling by the content's full height goes past the last valid position, and
        // NestedScrollView clamps it to the bottom.
        scrollTo(0, getChildAt(0).height)
        // dispatchOnScrollChanged is not part of the public API, so it is reached by reflection
        // with accessibility turned on.
        android.view.ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged")
            .apply { isAccessible = true }.invoke(viewTreeObserver)
    }

    @Test
    fun theNewHomeShowsItsSectionsAndViewAllOpensTheList() {
        val host = Robolectric.buildActivity(StoreHost::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().replace(R.id.frame_container, NewStoreFragment.newInstance()).commitNow()
        val rows = host.findViewById<RecyclerView>(R.id.recycler_view)
        // Three rows are expected. Row 0 holds 3 categories and row 1 holds 6 popular courses.
        waitFor("sections") { rows.count() == 3 }
        val categories = CourseSectionBinding.bind(rows.getChildAt(0))
        val courses = CourseSectionBinding.bind(rows.getChildAt(1))
        waitFor("rows filled") { categories.courseList.count() == 3 && courses.courseList.count() == 6 }
        assertEquals("Popular courses", courses.titleLayout.txtTitle.text.toString())
        // View more passes the section's StoreHomeEntity as a Serializable extra under
        // homeEntityKey, so the list screen receives the section title.
        courses.viewMoreButton.performClick()
        val next = shadowOf(host).nextStartedActivity
        assertEquals(AnyFeedCourseViewAllActivity::class.java.name, next.component!!.className)
        assertEquals("Popular courses", (next.getSerializableExtra(ArgumentKeys.homeEntityKey) as StoreHomeEntity).title)
    }

    @Test
    fun viewAllPagesASectionAndOpensACourse() {
        val section = StoreHomeEntity().apply { title = "Popular courses" }
        val page = viewAll(ArgumentKeys.homeEntityKey, section)
        val books = page.binding.bookRecycler
        // The first page holds 12 of a total of 14 courses, and the loading layout is hidden once
        // that page is in.
        waitFor("first page") { books.count() == 12 && page.total == 14 }
        assertEquals(View.GONE, page.binding.loadingLayout.root.visibility)
        page.binding.scrollView.scrollToBottom()
        // Reaching the bottom loads the remaining 2 courses, 12 + 2 = 14, and loadingMore is
        // cleared when the page arrives.
        waitFor("second page") { books.count() == 14 && !page.loadingMore }
        // The list is scrolled back to the top and the main looper idled, so child 0 is the first
        // course when it is clicked.
        books.scrollToPosition(0)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        books.getChildAt(0).performClick()
        val course = shadowOf(page).nextStartedActivity
        assertEquals(CourseDetailActivity::class.java.name, course.component!!.className)
        assertEquals("course-1", course.getStringExtra("COURSE_WEB_URL"))
    }

    @Test
    fun aCategoryShowsItsCoursesAndNarrowsByItsChips() {
        val science = StoreCategoryEntity().apply { id = "cat-science"; title = "Science" }
        val page = viewAll(ArgumentKeys.categoryEntityKey, science)
        val chips = page.binding.categoryRecycler
        // Science has 3 chips ("All" plus two sub-categories) and 8 courses. Picking Physics
        // narrows the list to 4.
        waitFor("chips and courses") { chips.childCount == 3 && page.bookAdapter!!.books.size == 8 }
        assertEquals(listOf("All", "Physics", "Chemistry"), chips.texts(R.id.chip_text))
        chips.getChildAt(1).performClick()
        waitFor("physics only") { page.bookAdapter!!.books.size == 4 }
        page.bookAdapter!!.books.forEach { assert(it.title.startsWith("Physics")) { it.title } }
        val subChips = page.binding.subCategoryRecycler
        // Choosing a category reveals a second row of chips. Mechanics narrows the list by id to
        // course-1 and course-9, in that order.
        waitFor("sub-category chips") { subChips.childCount == 3 }
        assertEquals(listOf("All", "Mechanics", "Optics"), subChips.texts(R.id.chip_text))
        subChips.getChildAt(1).performClick()
        waitFor("mechanics only") { page.bookAdapter!!.books.map { it.bookId } == listOf("course-1", "course-9") }
        // "All" brings back all 8 courses and hides the sub-category row.
        chips.getChildAt(0).performClick()
        waitFor("science again") { page.bookAdapter!!.books.size == 8 }
        assertEquals(View.GONE, page.binding.subCategoryLayout.visibility)
    }

    @Test
    fun aCategoryPickedWhileAPageLoadsShowsOnlyItsOwnBooks() {
        val page = viewAll(ArgumentKeys.categoryEntityKey, StoreCategoryEntity().apply { id = "cat-science"; title = "Science" })
        val chips = page.binding.categoryRecycler
        waitFor("chips and courses") { chips.childCount == 3 && page.bookAdapter!!.books.size == 8 }
        // pageSize is lowered after the first load, so the "All" reload fetches 4 at a time and
        // leaves offset at 4.
        page.pageSize = 4
        chips.getChildAt(0).performClick()
        waitFor("science's first page") { page.bookAdapter!!.books.size == 4 && page.offset == 4 }
        // The scroll starts Science's next page, and Physics is picked before that page returns.
        page.binding.scrollView.scrollToBottom()
        chips.getChildAt(1).performClick()
        waitFor("physics") { page.bookAdapter!!.books.size >= 4 && page.bookAdapter!!.books.all { it.title.startsWith("Physics") } }
        // The looper is run 50 times with short sleeps so any outstanding response lands before
        // the final checks.
        repeat(50) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(10) }
        // Only Physics's first page of 4 remains, with offset 4 and loadingMore false. A merged
        // Science page would add entries or raise the offset.
        assertEquals(listOf("Physics Course 1", "Physics Course 5", "Physics Course 9", "Physics Course 13"), page.bookAdapter!!.books.map { it.title })
        assertEquals(4, page.offset)
        assertEquals(false, page.loadingMore)
    }

    @Test
    fun aFailedPageLetsTheNextScrollAskAgain() {
        val section = viewAll(ArgumentKeys.homeEntityKey, StoreHomeEntity().apply { title = "Popular courses" })
        // Both screens are open together, so stopping the server makes the next load fail on each.
        val all = Robolectric.buildActivity(AllCategoryViewAllActivity::class.java).setup().get()
        waitFor("first pages") { section.binding.bookRecycler.count() == 12 && all.bookAdapter!!.books.size == 5 }
        server.stop()
        section.binding.scrollView.scrollToBottom()
        all.binding.scrollView.scrollToBottom()
        // After the failed loads, both busy flags must be clear and the counts must be unchanged
        // at 12 and 5.
        waitFor("the failures") { !section.loadingMore && section.binding.bookRecycler.count() == 12 && !all.loading && all.binding.bookRecycler.count() == 5 }
        // After the restart, the same scroll must ask again: 12 + 2 = 14 for the section and 5 + 5
        // = 10 for all categories.
        startServer()
        section.binding.scrollView.scrollToBottom()
        all.binding.scrollView.scrollToBottom()
        waitFor("second pages") { section.binding.bookRecycler.count() == 14 && all.binding.bookRecycler.count() == 10 }
    }

    @Test
    fun allCategoriesShowsTheCategoriesAndPagesAllCourses() {
        val page = Robolectric.buildActivity(AllCategoryViewAllActivity::class.java).setup().get()
        // categoryRecycler holds a single section row. Its one child is awaited before being bound
        // as a CourseSectionBinding.
        val row = CourseSectionBinding.bind(page.binding.categoryRecycler.let { r -> waitFor("row") { r.childCount == 1 }; r.getChildAt(0) })
        waitFor("categories and first page") { row.courseList.count() == 3 && page.bookAdapter!!.books.size == 5 }
        // The category row here shows no view-more button.
        assertEquals(View.GONE, row.viewMoreButton.visibility)
        page.binding.scrollView.scrollToBottom()
        waitFor("second page") { page.bookAdapter!!.books.size == 10 }
        // Clicking a category passes its StoreCategoryEntity under categoryEntityKey, the same
        // extra that viewAll uses for category mode.
        row.courseList.getChildAt(0).performClick()
        val next = shadowOf(page).nextStartedActivity
        assertEquals("Science", (next.getSerializableExtra(ArgumentKeys.categoryEntityKey) as StoreCategoryEntity).title)
    }
}

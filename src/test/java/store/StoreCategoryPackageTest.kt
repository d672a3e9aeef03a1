/*
 * Robolectric tests that walk the store's category and package screens one activity at a time.
 * Each step takes the Intent the current screen started from its shadow and builds the next
 * activity from that Intent. This way every step checks both the extras passed forward and what
 * the next screen renders. Config and session setup come from session() in StoreTestBase. List
 * contents are always checked through waitFor with a labelled condition rather than asserted at
 * once, and titles are read with the texts helper.
 */
package store

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.billing.FilterViewFragment
import app.dialogs.StoreFragment
import com.galridex.reader.activity.CourseDetailActivity
import com.galridex.reader.activity.StoreCategoryActivity
import com.galridex.reader.activity.StorePackageDetailActivity
import com.google.android.material.tabs.TabLayout
import com.mathongo.courses.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StoreCategoryPackageTest : StoreTestBase() {

    @Test
    fun theFilterViewStoreDrillsIntoSubCategories() {
        // The store theme is switched by editing androidOptions.storeTheme in the app config and
        // writing it back as org config. This happens before the host is built, and the assertion
        // below checks that StoreFragment then shows FilterViewFragment.
        val config = session().getAppConfig()
        config.getJSONObject("androidOptions").put("storeTheme", "FilterView")
        session().setOrgConfig(config.toString())
        val host = Robolectric.buildActivity(StoreHost::class.java).setup().get()
        val store = StoreFragment.newInstance()
        host.supportFragmentManager.beginTransaction().replace(R.id.frame_container, store).commitNow()
        // The store puts its inner screen in its own child fragment manager, so those transactions
        // are run before the lookup by frame_container.
        store.childFragmentManager.executePendingTransactions()
        assertTrue(store.childFragmentManager.findFragmentById(R.id.frame_container) is FilterViewFragment)
        val top = store.requireView().findViewById<RecyclerView>(R.id.store_categories_list)
        waitFor("categories") { top.childCount == 3 }
        // Clicking a top-level category starts another activity rather than changing the fragment
        // in place.
        top.getChildAt(0).performClick()
        val science = shadowOf(host).nextStartedActivity
        assertEquals("Science", science.getStringExtra("ITEM_TITLE"))

        // Level 1 is built from the captured Intent itself, so it receives exactly the extras the
        // store sent, including ITEM_TITLE "Science".
        val level1 = Robolectric.buildActivity(StoreCategoryActivity::class.java, science).setup().get()
        waitFor("sub-categories") { level1.findViewById<RecyclerView>(R.id.store_categories_list)?.childCount == 2 }
        val subs = level1.findViewById<RecyclerView>(R.id.store_categories_list)
        assertEquals(listOf("Physics", "Chemistry"), subs.texts(R.id.txt_title))
        // The second sub-category is Chemistry. Picking it finishes level 1 and starts level 2
        // with ITEM_LEVEL 2 and a breadcrumb list holding only the parent, "Science".
        subs.getChildAt(1).performClick()
        assertTrue(level1.isFinishing)
        val chemistry = shadowOf(level1).nextStartedActivity
        assertEquals(2, chemistry.getIntExtra("ITEM_LEVEL", 0))
        assertEquals(arrayListOf("Science"), chemistry.getStringArrayListExtra("BREAD_CRUM"))

        val level2 = Robolectric.buildActivity(StoreCategoryActivity::class.java, chemistry).setup().get()
        // The title joins the breadcrumb and the current title with " › ": ["Science"] plus
        // "Chemistry" gives "Science › Chemistry".
        assertEquals("Science › Chemistry", level2.findViewById<TextView>(R.id.title_text).text.toString())
        val courses = level2.findViewById<RecyclerView>(R.id.book_recycler)
        // The deepest level lists courses in book_recycler. The adapter's itemCount is checked, so
        // items not yet laid out also count.
        waitFor("chemistry courses") { courses.adapter?.itemCount == 4 }
    }

    @Test
    fun aPackageShowsItsAssessmentsCoursesEbooksAndVideos() {
        // ITEM_TYPE "packages" makes the course page treat "pkg-1" in COURSE_WEB_URL as a package,
        // and that value is passed on as PACKAGE_ID.
        val page = Robolectric.buildActivity(CourseDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity::class.java)
                .putExtra("COURSE_WEB_URL", "pkg-1").putExtra("ITEM_TYPE", "packages").putExtra("ITEM_TITLE", "Science Complete Package")).setup().get()
        val root = page.window.decorView
        val found = ArrayList<android.view.View>()
        // The view-contents control is found by its visible string rather than by an id, and the
        // first match is clicked.
        root.findViewsWithText(found, page.getString(R.string.store_view_contents), android.view.View.FIND_VIEWS_WITH_TEXT)
        found[0].performClick()
        val open = shadowOf(page).nextStartedActivity
        assertEquals("pkg-1", open.getStringExtra(StorePackageDetailActivity.PACKAGE_ID))

        val pkg = Robolectric.buildActivity(StorePackageDetailActivity::class.java, open).setup().get()
        assertEquals("Science Complete Package", pkg.findViewById<TextView>(R.id.title_text).text.toString())
        val tabs = pkg.findViewById<TabLayout>(R.id.tabs)
        // The tabs in order are assessments, courses, e-books and videos. The first three reuse
        // the bs_books_gridview id, and only the videos tab uses videos_gridview.
        val expected = listOf(R.id.bs_books_gridview to listOf("Science Mock Test 1", "Science Mock Test 2"),
            R.id.bs_books_gridview to listOf("Physics Course 1", "Chemistry Course 2"),
            R.id.bs_books_gridview to listOf("Physics Formula Book"),
            R.id.videos_gridview to listOf("Newton's Laws Explained"))
        expected.forEachIndexed { tab, (list, titles) ->
            tabs.getTabAt(tab)!!.select()
            // Selecting a tab goes through a fragment transaction, which is run first so the
            // lookup finds the selected tab's grid.
            pkg.supportFragmentManager.executePendingTransactions()
            val grid = pkg.findViewById<RecyclerView>(list)
            waitFor("tab $tab") { grid.childCount == titles.size }
            assertEquals(titles, grid.texts(R.id.heading))
        }
    }

    @Test
    fun aPackagesCourseOpensItsPageWithAddToCart() {
        // The package screen can be opened directly with just PACKAGE_ID, skipping the course
        // page.
        val pkg = Robolectric.buildActivity(StorePackageDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), StorePackageDetailActivity::class.java)
                .putExtra(StorePackageDetailActivity.PACKAGE_ID, "pkg-1")).setup().get()
        // Tab index 1 is the courses tab, which holds Physics Course 1 and Chemistry Course 2 in
        // the test above.
        pkg.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        pkg.supportFragmentManager.executePendingTransactions()
        val grid = pkg.findViewById<RecyclerView>(R.id.bs_books_gridview)
        waitFor("courses") { grid.childCount == 2 }
        grid.getChildAt(0).performClick()
        val page = Robolectric.buildActivity(CourseDetailActivity::class.java, shadowOf(pkg).nextStartedActivity).setup().get()
        val add = ArrayList<android.view.View>()
        // The search runs inside the wait because the button appears only once the page has
        // loaded. findViewsWithText appends to add, so add stays non-empty once a match is found.
        waitFor("Add to cart") {
            page.window.decorView.findViewsWithText(add, page.getString(R.string.store_add_to_cart), android.view.View.FIND_VIEWS_WITH_TEXT)
            add.isNotEmpty()
        }
    }

    @Test
    fun aVideoCategoryPlaysItsVideos() {
        // ITEM_TYPE "videos" with ITEM_LEVEL 3 makes the category screen fill videos_gridview
        // instead of a category list.
        val intent = Intent(RuntimeEnvironment.getApplication(), StoreCategoryActivity::class.java)
            .putExtra("ITEM_TITLE", "Mechanics").putExtra("ITEM_TYPE", "videos").putExtra("ITEM_LEVEL", 3)
        val screen = Robolectric.buildActivity(StoreCategoryActivity::class.java, intent).setup().get()
        waitFor("videos") { screen.findViewById<RecyclerView>(R.id.videos_gridview)?.childCount == 2 }
        val grid = screen.findViewById<RecyclerView>(R.id.videos_gridview)
        assertEquals(listOf("Projectile Motion", "Electric Circuits"), grid.texts(R.id.heading))
        // Clicking the first video starts an Intent that carries its watch URL in url_extra.
        grid.getChildAt(0).performClick()
        assertEquals("https://www.youtube.com/watch?v=pm0001", shadowOf(screen).nextStartedActivity.getStringExtra("url_extra"))
        // Clicking the second video opens the player activity with a data URL. Only the prefix up
        // to "authToken=" is compared.
        grid.getChildAt(1).performClick()
        val play = shadowOf(screen).nextStartedActivity
        assertEquals(com.galridex.reader.activity.ExoPlayerActivity::class.java.name, play.component!!.className)
        assertTrue(play.dataString!!.startsWith("https://videos.example/video-3.mp4?authToken="))
    }
}

package library

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.billing.MyBooksFragment
import app.billing.MyCoursesFragment
import app.dialogs.LibraryFragment
import com.google.android.material.tabs.TabLayout
import com.mathongo.courses.R
import org.junit.Assert.assertEquals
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
        assertEquals(listOf("Courses", "Recent", "All eBooks", "Downloaded"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        val courses = (pager.adapter!!.instantiateItem(pager, 0) as MyCoursesFragment).requireView().findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("my courses") { courses.adapter!!.itemCount > 0 }
        val rows = rows(courses)
        assertEquals(4, rows.size)
        assertTrue(rows[0], rows[0].startsWith("Physics for Beginners | by Demo Academy | Valid till 31 Dec 2030 | Live"))
        assertTrue(rows[2], rows[2].contains("JEE Complete Package") && rows[2].contains("3"))
        pager.currentItem = 2
        val books = (pager.adapter!!.instantiateItem(pager, 2) as MyBooksFragment).requireView().findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("my eBooks") { books.adapter!!.itemCount > 0 }
        assertEquals("Mechanics Notes | A. Rao | Read | Download", rows(books)[0])
    }
}

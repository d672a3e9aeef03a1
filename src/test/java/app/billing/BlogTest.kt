/*
 * Robolectric tests for the blog screens, built on StoreTestBase's setup and its waitFor and texts
 * helpers. Each test builds BlogActivity or BlogsCategoryListActivity and waits for the feed to
 * bind its rows. It then taps a row and reads the Intent that the tap started from the activity's
 * shadow. The tests check that the session parameters are added to a post's link exactly once,
 * that a locked post offers the membership sheet, and that the favourites tab shows favourites or
 * an empty message.
 */
package app.billing

import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.MembershipPlanSheet
import com.galridex.reader.activity.BlogsCategoryListActivity
import com.galridex.reader.activity.NewsDetailActivity
import com.galridex.reader.entities.RSSItem
import com.galridex.reader.home.activities.BlogActivity
import com.mathongo.courses.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import store.StoreTestBase
import testing.TestSessions

@RunWith(RobolectricTestRunner::class)
class BlogTest : StoreTestBase() {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Finds the only fragment of type F and returns its rss_item_list; single throws on none or
     * several, and requireView throws until that fragment's view exists, so callers wait for the
     * view first.
     */
    private inline fun <reified F : Fragment> BlogActivity.list(): RecyclerView =
        supportFragmentManager.fragments.single { it is F }.requireView().findViewById(R.id.rss_item_list)

    /** The category's posts, once the feed has come. */
    private fun openCategory(title: String): Pair<BlogsCategoryListActivity, RecyclerView> {
        val intent = Intent(app, BlogsCategoryListActivity::class.java).putExtra("category", title)
        // setup() takes the activity through create, start and resume, so its fragments start
        // loading at once.
        val page = Robolectric.buildActivity(BlogsCategoryListActivity::class.java, intent).setup().get()
        // The safe call lets the check return false while the list is not yet inflated; every
        // caller opens Study tips, whose feed holds two posts here.
        waitFor("posts") { page.findViewById<RecyclerView>(R.id.rss_item_list)?.childCount == 2 }
        return page to page.findViewById(R.id.rss_item_list)
    }

    @Test
    fun theBlogListsTheFeedsCategoriesAndOpensOne() {
        val blog = Robolectric.buildActivity(BlogActivity::class.java).setup().get()
        // Waits for the categories fragment's view, since list() calls requireView on it.
        waitFor("categories") { blog.supportFragmentManager.fragments.any { it is BlogCategoriesFragment && it.view != null } }
        val categories = blog.list<BlogCategoriesFragment>()
        assertEquals(listOf("Study tips", "News"), categories.texts(R.id.txt_title))
        categories.getChildAt(0).performClick()
        // nextStartedActivity pops the Intent the tap started, so each call returns a newer one or
        // null.
        val next = shadowOf(blog).nextStartedActivity
        assertEquals(BlogsCategoryListActivity::class.java.name, next.component!!.className)
        assertEquals("Study tips", next.getStringExtra("category"))
    }

    @Test
    fun aSubscriberOpensAPostWithTheSessionAddedToItsLink() {
        TestSessions.logIn("kiran@example.com", "kiran-pass")
        val (page, posts) = openCategory("Study tips")
        assertEquals(listOf("Five habits of steady learners", "The club's revision planner"), posts.texts(R.id.txt_title))
        posts.getChildAt(1).performClick()
        val next = shadowOf(page).nextStartedActivity
        val link = (next.getSerializableExtra("ITEM") as RSSItem).link
        // The link had no query, so the session parameters start after a '?'.
        assertEquals("https://academy.example/blog/revision-planner?authToken=${session().authToken}&userId=u4&orgId=demo-org&mobile=mobile", link)
        // The detail screen is built from the very Intent the tap started, so it shows the link
        // with the session added.
        val detail = Robolectric.buildActivity(NewsDetailActivity::class.java, next).setup().get()
        assertEquals("The club's revision planner", detail.findViewById<TextView>(R.id.txt_title).text.toString())
        assertEquals(link, detail.findViewById<TextView>(R.id.txt_link).text.toString())
        posts.getChildAt(1).performClick() // opened again: the session is added once, not twice
        assertEquals(link, (shadowOf(page).nextStartedActivity.getSerializableExtra("ITEM") as RSSItem).link)
        // a link that has a query already takes the session after an '&'
        (page.supportFragmentManager.fragments.single { it is BlogItemsFragment } as BlogItemsFragment)
            .openItem(RSSItem().also { it.title = "Five habits"; it.link = "https://academy.example/blog/five-habits?ref=feed" }, false)
        assertEquals("https://academy.example/blog/five-habits?ref=feed&authToken=${session().authToken}&userId=u4&orgId=demo-org&mobile=mobile",
            (shadowOf(page).nextStartedActivity.getSerializableExtra("ITEM") as RSSItem).link)
    }

    @Test
    fun aLockedPostOffersTheMembershipToANonSubscriber() {
        logIn()
        val (page, posts) = openCategory("Study tips")
        posts.getChildAt(1).performClick()
        waitFor("membership sheet") { page.supportFragmentManager.findFragmentByTag("membership_sheet_tag") is MembershipPlanSheet }
        // Null shows the tap on the locked post raised the sheet instead of opening the post.
        assertNull(shadowOf(page).nextStartedActivity)
    }

    @Test
    fun aFavouritePostShowsInTheFavouritesTab() {
        // No login here; favouriting a post works without a session in this test.
        val (page, posts) = openCategory("Study tips")
        posts.getChildAt(0).performClick()
        // Opens the post's detail screen from the Intent the tap started.
        val detail = Robolectric.buildActivity(NewsDetailActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        detail.findViewById<TextView>(R.id.btn_favourite).performClick()
        assertEquals("Remove from favourites", detail.findViewById<TextView>(R.id.btn_favourite).text.toString())

        // A fresh BlogActivity, whose favourites tab must list the post favourited above.
        val blog = Robolectric.buildActivity(BlogActivity::class.java).setup().get()
        waitFor("favourites") { blog.supportFragmentManager.fragments.any { it is BlogItemsFragment && it.view != null } }
        val favourites = blog.list<BlogItemsFragment>()
        // The favourites arrive after the fragment's view exists, so the row count is awaited
        // separately.
        waitFor("favourite post") { favourites.childCount == 1 }
        assertEquals(listOf("Five habits of steady learners"), favourites.texts(R.id.txt_title))
    }

    @Test
    fun withoutFavouritesTheTabSaysSo() {
        val blog = Robolectric.buildActivity(BlogActivity::class.java).setup().get()
        waitFor("favourites") { blog.supportFragmentManager.fragments.any { it is BlogItemsFragment && it.view != null } }
        // With nothing favourited, the fragment shows its error message over an empty list.
        val empty = blog.supportFragmentManager.fragments.single { it is BlogItemsFragment }.requireView()
        waitFor("empty message") { empty.findViewById<TextView>(R.id.txt_error_message).isShown }
        assertEquals("Blogs aren't available yet", empty.findViewById<TextView>(R.id.txt_error_message).text.toString())
        assertTrue(empty.findViewById<RecyclerView>(R.id.rss_item_list).childCount == 0)
    }
}

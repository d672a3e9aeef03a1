/*
 * Tests what the home screen's community tab shows, depending on organisation and user flags
 * stored on a local server. Each test starts a fresh server, writes the flags into its orgs and
 * users rows, and signs in. It then builds HomeActivity and selects the community item in the
 * bottom navigation, advancing the looper's clock around the switch. It then inspects either the
 * forum inside CommunityFragment, the locked prompt in that same container, or the activity the
 * tab started.
 */
package app.dialogs

import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import app.billing.PublicForumFragment
import com.community.activities.AudioRoomsActivity
import com.community.activities.MessageActivity
import com.galridex.reader.activity.CommunityActivity
import com.galridex.reader.home.activities.HomeActivity
import com.google.android.material.tabs.TabLayout
import com.mathongo.courses.R
import ei.AppConstants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import platform.PlatformServer
import java.time.Duration
import testing.TestSessions

@RunWith(RobolectricTestRunner::class)
class CommunityTabTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: PlatformServer

    /**
     * Pointing BASE_URL at the new server sends the app's requests to it. The flags test calls
     * this again for each case.
     */
    @Before fun startServer() { server = PlatformServer.start(0); AppConstants.BASE_URL = server.url() }

    @After fun stopServer() = server.stop()

    /** Asha logged in, with the server's flags for her organisation and for her as given. */
    private fun logIn(org: Map<String, Boolean> = emptyMap(), user: Map<String, Boolean> = emptyMap()) {
        // Flags are written into the server's rows before login, so the session loads them.
        org.forEach { (k, v) -> server.find("orgs", "id", "demo-org").addProperty(k, v) }
        user.forEach { (k, v) -> server.find("users", "id", "u1").addProperty(k, v) }
        TestSessions.logIn("asha@example.com", "secret123")
    }

    private fun openCommunityTab() = Robolectric.buildActivity(HomeActivity::class.java).setup().get().apply {
        // idleFor advances Robolectric's clock by two seconds and runs the tasks that fall due:
        // once after setup, and again after the tab switch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        binding.bottomNavigation.selectedItemId = R.id.community
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    private fun HomeActivity.forum(): PublicForumFragment {
        // single fails unless exactly one visible fragment sits in frame_container.
        val community = supportFragmentManager.fragments.single { it.id == R.id.frame_container && it.isVisible } as CommunityFragment
        // The forum sits in the community fragment's child manager, in a container with the same
        // id.
        return community.childFragmentManager.findFragmentById(R.id.frame_container) as PublicForumFragment
    }

    /** The authors of the posts on the feed page on show (the pager resumes only that one), once loaded. */
    private fun Fragment.pageAuthors(): List<String> {
        // single fails unless exactly one child page is resumed.
        val list = childFragmentManager.fragments.single { it.isResumed }.view!!.findViewById<LinearLayout>(R.id.discussion_list)
        repeat(500) {
            // Each row is a TextView starting with the author's name and a colon. substringBefore
            // keeps the part before the first colon, or the whole text if there is none.
            if (list.childCount > 0) return list.children.map { (it as TextView).text.toString().substringBefore(":") }.toList()
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Reached after 500 empty checks, at least 5 seconds of sleeping.
        throw AssertionError("the feed did not load")
    }

    @Test
    fun withoutCommunityAccessTheTabShowsThePublicForumsFeeds() {
        logIn(org = mapOf("forumTabsEnabled" to true))
        val home = openCommunityTab()
        val forum = home.forum()
        assertEquals("Public forum", home.title.toString())
        val tabs = forum.view!!.findViewById<TabLayout>(R.id.tabs)
        assertEquals(View.VISIBLE, tabs.visibility)
        // Each tab's label is read from its custom view, not from the tab's own text.
        assertEquals(listOf("All", "Mine", "Trending"), (0 until tabs.tabCount).map { (tabs.getTabAt(it)!!.customView as TextView).text.toString() })
        assertEquals(listOf("Asha Rao", "Meera Iyer", "Asha Rao", "Ravi Kumar"), forum.pageAuthors())
        tabs.getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The second tab keeps only the signed-in member's two posts out of the four.
        assertEquals(listOf("Asha Rao", "Asha Rao"), forum.pageAuthors())
        tabs.getTabAt(2)!!.select()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The third tab shows the same four posts in another order.
        assertEquals(listOf("Asha Rao", "Ravi Kumar", "Meera Iyer", "Asha Rao"), forum.pageAuthors())
    }

    @Test
    fun withForumTabsOffTheForumIsOnePageWithoutATabBar() {
        logIn(org = mapOf("forumTabsEnabled" to false))
        val forum = openCommunityTab().forum()
        assertEquals(View.GONE, forum.view!!.findViewById<TabLayout>(R.id.tabs).visibility)
        // With tabs off, one page holds all four posts.
        assertEquals(4, forum.pageAuthors().size)
    }

    @Test
    fun inTheNewCommunityANonMemberSeesTheMembersPrompt() {
        logIn(org = mapOf("newCommunity" to true))
        val home = openCommunityTab()
        val community = home.supportFragmentManager.fragments.single { it.id == R.id.frame_container && it.isVisible } as CommunityFragment
        val prompt = community.childFragmentManager.findFragmentById(R.id.frame_container) as CommunityLockedFragment
        assertEquals("Become a member", prompt.view!!.findViewById<TextView>(R.id.btn_become_member).text.toString())
    }

    @Test
    fun communityAccessOpensTheScreenTheFlagsChoose() {
        // Each case holds organisation flags, user flags, and the activity the tab should start.
        val cases = listOf(
            Triple(mapOf("audioRooms" to true), mapOf("clubMember" to true), AudioRoomsActivity::class.java),
            Triple(emptyMap(), mapOf("clubMember" to true), MessageActivity::class.java),
            Triple(mapOf("newCommunity" to true), mapOf("communityMember" to true), CommunityActivity::class.java))
        for ((org, user, screen) in cases) {
            // A fresh server per case stops the previous case's flags from carrying over.
            server.stop(); startServer()
            logIn(org, user)
            // These flag combinations make the tab start another activity rather than show a
            // fragment. Only the started intent's class name is compared.
            assertEquals(screen.name, shadowOf(openCommunityTab()).nextStartedActivity.component!!.className)
        }
    }
}

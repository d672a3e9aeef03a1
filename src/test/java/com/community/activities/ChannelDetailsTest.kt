/*
 * Tests the channel details screen opened from the chat's info action: its welcome tab, its files
 * tab, and a failed files load. openDetails() opens the chat and builds ChannelDetailsActivity
 * from the Intent the chat started. It keeps the controller so that close() can tear the screen
 * down after each test. lines() flattens the visible texts of every laid-out list row, and
 * filesTab() selects the second tab.
 */
package com.community.activities

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.models.ChannelModel
import com.google.android.material.tabs.TabLayout
import com.mathongo.courses.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChannelDetailsTest : ChatTest() {
    private lateinit var details: ActivityController<ChannelDetailsActivity>

    @After
    fun close() {
        // The controller is set only once a test builds the screen, so this check avoids touching
        // an uninitialised lateinit.
        if (::details.isInitialized) details.pause().stop().destroy()
    }

    /** The channel's details as the chat's Info action opens them. */
    private fun openDetails(): ChannelDetailsActivity {
        open()
        activity.binding.toolbar.menu.performIdentifierAction(R.id.action_channel_info, 0)
        // The intent started by the info action is taken from the queue here and used to build the
        // details screen.
        details = Robolectric.buildActivity(ChannelDetailsActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        return details.get()
    }

    /**
     * Only child views the RecyclerView has laid out are read.
     */
    private fun lines(list: RecyclerView) = (0 until list.childCount).flatMap { texts(list.getChildAt(it)) }

    private fun filesTab(screen: ChannelDetailsActivity) {
        screen.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        idle()
    }

    @Test
    fun theWelcomeTabShowsTheChannelsItemsThatOpenOnATap() {
        val screen = openDetails()
        idle()
        assertTrue(has(screen.findViewById(R.id.welcome_text), "Welcome to Club chat"))
        val list = screen.findViewById<RecyclerView>(R.id.onboarding_list)
        assertEquals(listOf("+ About this channel", "+ Say hello"), lines(list))
        list.getChildAt(1).performClick()
        idle()
        // Tapping the second item swaps its "+" for "−" and shows its three lines beneath it,
        // while the first item stays collapsed.
        assertEquals(listOf("+ About this channel", "− Say hello", "Hi everyone!", "Which module are you on?", "Any tips for the exam?"), lines(list))
    }

    @Test
    fun theFilesTabListsTheChannelsFilesAndOpensOne() {
        val screen = openDetails()
        filesTab(screen)
        val list = screen.findViewById<RecyclerView>(R.id.files_list)
        waitFor { list.childCount == 2 }
        // Each row shows a name and a detail: the audio's length (1:00) and the PDF's size.
        assertEquals(listOf("session.m4a", "1:00", "syllabus.pdf", "120 KB"), lines(list))
        list.getChildAt(1).performClick()
        val viewer = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        assertEquals("https://files.academy.example/welcome/syllabus.pdf", viewer.dataString)
    }

    @Test
    fun aFailedLoadOfTheFilesSaysSo() {
        // The channel is passed in directly rather than opened through the chat, and its files
        // load fails.
        val intent = Intent(RuntimeEnvironment.getApplication(), ChannelDetailsActivity::class.java)
            .putExtra("CHANNEL", ChannelModel(id = "gone", name = "Gone"))
        details = Robolectric.buildActivity(ChannelDetailsActivity::class.java, intent).setup()
        filesTab(details.get())
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Could not load the files", ShadowToast.getTextOfLatestToast())
        // On failure no adapter is set and the empty view stays hidden, so the toast alone reports
        // the error.
        assertNull(details.get().findViewById<RecyclerView>(R.id.files_list).adapter)
        assertEquals(View.GONE, details.get().findViewById<View>(R.id.empty_view).visibility)
    }
}

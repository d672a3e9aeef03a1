/*
 * Tests the chat's mentions list and message search, both shown in a MentionSearchFragment that is
 * a child of the chat. Each test opens the chat and then opens mentions from the toolbar menu or
 * types a query with search(). It waits for settled() before counting rows. Extra messages go
 * straight into the server's messages table through post(), and scrollToEnd() drives paging. The
 * tests also check that a tapped result opens its thread, that Back returns to the results or the
 * channel, and that paging resumes after a new query or a failed page.
 */
package com.community.activities

import android.view.View
import app.models.ChannelModel
import com.google.gson.JsonObject
import ei.AppConstants
import com.mathongo.courses.R
import mention.ui.MentionSearchFragment
import model.Member
import model.MessageItem
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class MentionSearchTest : ChatTest() {
    /**
     * The results fragment is found in the chat's child fragment manager, under the search_results
     * container.
     */
    private fun results() = chat().childFragmentManager.findFragmentById(R.id.search_results) as MentionSearchFragment

    private fun resultRows(): List<View> = results().binding.recyclerView.let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    private fun menu(id: Int) = activity.binding.toolbar.menu.performIdentifierAction(id, 0)

    /** A request and its follow-ups are over: no loading row, no search progress, and the list shows the adapter's messages (its diff is applied). */
    private fun settled() = results().adapter!!.let { it.messages.none { m -> m.isLoading } && it.itemCount == it.messages.size } && !activity.binding.searchProgress.isShown

    /** Scrolls the results to their end, which asks for the next page. */
    private fun scrollToEnd() {
        val list = results().binding.recyclerView
        // The one-pixel scroll after jumping to position 0 produces the scroll callback that the
        // list's paging reacts to.
        list.scrollToPosition(0)
        idle()
        list.smoothScrollBy(0, 1)
    }

    private fun search(text: String) {
        menu(R.id.action_search)
        idle()
        activity.binding.searchHeader.searchEditText.setText(text)
        // The main looper is advanced 600 ms past the text change, so a delayed search started by
        // that change gets to run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }

    /**
     * Each call adds a message in the club channel from u2 with an ISO-8601 time; the next request
     * to the server sees it.
     */
    private fun post(id: String, content: String, at: Instant) = server.table("messages").add(JsonObject().apply {
        addProperty("id", id); addProperty("channelId", "club"); addProperty("userId", "u2")
        addProperty("content", content); addProperty("createdAt", at.toString())
    })

    @Test
    fun mentionsListTheMessagesNamingTheMemberFollowLiveReactionsAndRefresh() {
        open()
        menu(R.id.action_mentions)
        // At first, exactly one message mentions the signed-in member.
        waitFor { resultRows().isNotEmpty() && settled() }
        assertEquals(1, resultRows().size)
        assertTrue(has(resultRows()[0], "Ravi Kumar mentioned you in"))
        assertTrue(has(resultRows()[0], "voice note from today's session"))

        resultRows()[0].performClick()
        // Tapping a mention opens its thread, which the chat reports through isReplying.
        waitFor { chat().isReplying }
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor { !chat().isReplying && resultRows().isNotEmpty() && settled() }
        assertEquals(1, resultRows().size)

        // A reaction event posted on EventBus updates the shown result without a new request.
        EventBus.getDefault().post(MessageItem(messageId = "m3", emoji = "thumbs_up", type = "1f44d", member = Member(userId = "u2")))
        waitFor { has(resultRows()[0], "👍 1") }

        // A mention added on the server appears only after mentions are asked for again, as the
        // second row.
        post("m9", "@asha the slides are up", Instant.now())
        menu(R.id.action_mentions)
        waitFor { resultRows().size == 2 && settled() }
        assertTrue(has(resultRows()[1], "the slides are up"))
    }

    @Test
    fun aSearchFindsAMessageByItsTextAndOpensItsThread() {
        open()
        search("voice")
        waitFor { resultRows().isNotEmpty() && settled() }
        assertEquals(1, resultRows().size)
        resultRows()[0].performClick()
        waitFor { chat().isReplying && has(chat().binding.threadScroll, "voice note") }
        // While a thread opened from a result is shown, the search header is hidden.
        assertEquals(View.GONE, activity.binding.searchHeader.visibility)
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor { !chat().isReplying && rows().isNotEmpty() }
        // Back from that thread removes the results fragment entirely.
        assertEquals(null, chat().childFragmentManager.findFragmentById(R.id.search_results))
    }

    @Test
    fun aSearchResultOrAMentionTappedInAThreadOpensInTheChannel() {
        open()
        // A thread is opened first through a message's reply count, so the result is tapped from
        // inside a thread.
        row("Welcome to the club").at<View>(R.id.txt_reply_count).performClick()
        waitFor { chat().isReplying }
        search("voice")
        waitFor { resultRows().isNotEmpty() && settled() }
        resultRows()[0].performClick()
        waitFor { has(chat().binding.threadScroll, "voice note") }
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor { !chat().isReplying && rows().isNotEmpty() }

        row("Welcome to the club").at<View>(R.id.txt_reply_count).performClick()
        waitFor { chat().isReplying }
        menu(R.id.action_mentions)
        waitFor { resultRows().isNotEmpty() && settled() }
        resultRows()[0].performClick()
        waitFor { has(chat().binding.threadScroll, "voice note") }
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor { !chat().isReplying }
    }

    @Test
    fun aSearchWithNoMatchSaysNothingWasFound() {
        open()
        search("zebra")
        // With no match, the loading-state view is shown and carries the "Nothing found" text.
        waitFor { results().binding.loadingState.root.isShown }
        assertTrue(resultRows().isEmpty())
        assertTrue(has(results().binding.root, "Nothing found"))
    }

    @Test
    fun pagingStopsAtTheLastPage() {
        val start = Instant.parse("2026-02-01T00:00:00Z")
        // Sixteen matching messages are added, one minute apart, so their order by time is fixed.
        for (i in 1..16) post("e$i", "exam note $i", start.plusSeconds(i * 60L))
        open()
        search("exam")
        // The first page holds 15, so the 16th needs a second page.
        waitFor { results().adapter!!.messages.size == 15 && settled() }
        scrollToEnd()
        waitFor { results().adapter!!.messages.size == 16 && settled() }
        // Index 0 holds the earliest note, the one the second page added.
        assertEquals("exam note 1", results().adapter!!.messages[0].content)
        scrollToEnd() // the empty page: the end
        waitFor { settled() }
        // A further scroll past the end must start no request, so the list stays settled at 16.
        scrollToEnd()
        idle()
        assertTrue(settled())
        assertEquals(16, results().adapter!!.messages.size)
    }

    @Test
    fun aSearchInAChannelWithoutANameSaysNothingWasFound() {
        // This channel has an id and an entity id but no name, and the search must still work on
        // it.
        open(ChannelModel(id = "club", entityId = "demo-community"))
        search("zebra")
        waitFor { results().binding.loadingState.root.isShown }
        assertTrue(resultRows().isEmpty())
        activity.binding.searchHeader.searchEditText.setText("voice")
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        waitFor { resultRows().isNotEmpty() && settled() }
        assertTrue(has(resultRows()[0], "voice note"))
    }

    @Test
    fun pagingGoesOnForANewQueryAndAfterAFailedPage() {
        val start = Instant.parse("2026-02-01T00:00:00Z")
        for (i in 1..16) post("e$i", "exam note $i", start.plusSeconds(i * 60L))
        open()
        search("voice") // one page, then the empty page: the end of that query
        waitFor { results().adapter!!.messages.size == 1 && settled() }
        activity.binding.searchHeader.searchEditText.setText("exam")
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        waitFor { results().adapter!!.messages.size == 15 && settled() }
        val url = AppConstants.BASE_URL
        AppConstants.BASE_URL = "http://127.0.0.1:1/" // the connection is lost
        // The number of lastMessageDate log lines before the scroll shows when the failed page
        // request has been made.
        val asked = ShadowLog.getLogsForTag("lastMessageDate").size
        scrollToEnd()
        waitFor { ShadowLog.getLogsForTag("lastMessageDate").size > asked && settled() }
        AppConstants.BASE_URL = url
        scrollToEnd()
        // With the URL restored, the page is asked for again and brings the 16th message, so the
        // failure did not end paging.
        waitFor { results().adapter!!.messages.size == 16 && settled() }
    }

    @Test
    fun aSearchShownAgainAfterAThreadSearchesOnce() {
        open()
        search("Welcome")
        waitFor { resultRows().isNotEmpty() && settled() }
        // The reply count inside a result row opens that message's thread.
        resultRows()[0].findViewById<View>(R.id.txt_reply_count).performClick()
        waitFor { chat().isReplying }
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor { !chat().isReplying && activity.binding.searchHeader.isShown }
        activity.binding.searchHeader.searchEditText.setText("voice")
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        waitFor { resultRows().isNotEmpty() && settled() }
        // One message, not two, shows that the query typed after returning from the thread did not
        // add a second copy of its result.
        assertEquals(1, results().adapter!!.messages.size)
    }
}

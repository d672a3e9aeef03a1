/*
 * Robolectric tests of reply threads and of the actions reached from a chat row. They cover
 * opening a thread from the reply count or from the long-press sheet, the thread header, the
 * profile sheet that only the creator gets, the course card link, the recording timer and the
 * scroll when the keyboard opens. Each test opens the chat through the ChatTest helpers. Tests
 * that open a thread then read the parent message from the chat fragment's PARENT argument.
 */
package com.community.activities

import android.content.Intent
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cylara.MessageActionsSheet
import app.cylara.MessageFragment
import app.cylara.MessageItemFragment
import app.cylara.UserProfileSheet
import com.google.android.material.chip.ChipGroup
import com.google.gson.JsonObject
import com.mathongo.courses.R
import model.Member
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import testing.TestSessions

@RunWith(RobolectricTestRunner::class)
class ThreadTest : ChatTest() {
    /**
     * Taps the row's reply count and returns once the chat is in reply mode with rows, so later
     * rows() calls read the thread rather than the channel.
     */
    private fun openThread(text: String) {
        row(text).at<View>(R.id.txt_reply_count).performClick()
        waitFor { chat().isReplying && rows().isNotEmpty() }
    }

    @Test
    fun aReplyThreadShowsItsParentWithReactionsAndFilesAndTakesReplies() {
        open()
        openThread("Welcome to the club")
        // The first row is the thread's reply, not the parent.
        assertTrue(has(rows()[0], "Hi Meera! Ravi here"))
        // The parent is drawn by a separate MessageItemFragment placed in the thread_header slot.
        val header = (chat().childFragmentManager.findFragmentById(R.id.thread_header) as MessageItemFragment).view!!
        assertTrue(has(header, "Meera Iyer"))
        assertTrue(has(header.findViewById<ChipGroup>(R.id.flow_reactions)!!, "👍 1"))
        // The attachment is waited for rather than asserted at once, because it can appear after
        // the header is first shown.
        waitFor { has(header, "syllabus.pdf") }
        send("Thanks, on module 1")
        waitFor { rows().any { has(it, "Thanks, on module 1") } }
        val reply = server.table("messages").map { it as JsonObject }.first { it.get("content").asString == "Thanks, on module 1" }
        // A reply sent inside the thread is stored with the parent's id, m1.
        assertEquals("m1", reply.get("parentId").asString)
    }

    @Test
    fun aLongPressOffersTheActionsAndReplyOpensTheThread() {
        open()
        row("voice note").performLongClick()
        idle()
        // The actions sheet is looked up by the tag it is shown under.
        val sheet = chat().childFragmentManager.findFragmentByTag("tag_sheet_transaction_fragment") as MessageActionsSheet
        sheet.view!!.findViewById<View>(R.id.action_reply)!!.performClick()
        // 250 ms of main-looper time lets the delayed step after the tap run before the wait for
        // reply mode.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        waitFor { chat().isReplying }
        // The thread that opens belongs to m3, the long-pressed voice-note message.
        assertEquals("m3", chat().arguments!!.getParcelable<model.MessageModel>("PARENT")!!.id)
    }

    @Test
    fun onlyTheCreatorOpensAProfileAndStartsAnAudioRoomThere() {
        open()
        // Before the creator logs in, tapping a message header opens no profile sheet.
        row("Welcome to the club").at<View>(R.id.message_header).performClick()
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("tag_sheet_transaction_fragment"))
        TestSessions.logIn("creator@example.com", "creator-pass")
        row("Sharing my voice note").at<View>(R.id.message_header).performClick()
        idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("tag_sheet_transaction_fragment") as UserProfileSheet
        sheet.view!!.findViewById<View>(R.id.btn_audio_room)!!.performClick()
        val room = shadowOf(activity).nextStartedActivity
        assertEquals(AudioRoomsActivity::class.java.name, room.component!!.className)
        // The audio room is started for the tapped message's author, ravi, passed as the USER
        // extra.
        assertEquals("ravi", room.getParcelableExtra<Member>("USER")!!.username)
    }

    @Test
    fun theCourseCardOpensItsLink() {
        open()
        row("Welcome to the club").at<View>(R.id.course_card).performClick()
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The card opens its course URL with a plain VIEW intent.
        assertEquals("https://academy.example/courses/exam-prep", view.dataString)
    }

    @Test
    fun theRecordingTimerCountsUntilStopped() {
        open()
        // RECORD_AUDIO is granted so the record button starts recording instead of asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO")
        chat().binding.btnRecord.performClick()
        idle()
        assertEquals(View.VISIBLE, chat().binding.timerText.visibility)
        // 3100 ms of looper time shows "0:03", minutes and two-digit seconds; the extra 100 ms
        // gives the third tick room to run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
        assertEquals("0:03", chat().binding.timerText.text.toString())
        chat().binding.btnRecord.performClick()
        // Stopping hides the timer at once, with no looper time passed.
        assertEquals(View.GONE, chat().binding.timerText.visibility)
    }

    @Test
    fun theNewestMessageComesIntoViewWhenTheKeyboardOpens() {
        // Ten more messages make the list long enough to scroll away from position 0, where the
        // newest message sits.
        for (i in 1..10) server.table("messages").add(JsonObject().apply {
            addProperty("id", "n$i"); addProperty("channelId", "club"); addProperty("userId", "u2")
            addProperty("content", "Message $i"); addProperty("createdAt", "2026-01-07T10:00:00Z")
        })
        open()
        val list = chat().binding.messagesRecycler
        // Position 12 is away from the newest message.
        list.scrollToPosition(12)
        idle()
        // A screen whose lower half the keyboard covers
        val screen = object : View(activity) {
            // The visible frame is 1000 px tall against a 2000 px layout below, so half the height
            // is covered.
            override fun getWindowVisibleDisplayFrame(outRect: Rect) = outRect.set(0, 0, 400, 1000)
        }
        screen.layout(0, 0, 400, 2000)
        // The listener is run by hand, with the stub view standing for the window.
        MessageFragment.KeyboardVisibilityListener(screen, chat()).onGlobalLayout()
        // 150 ms lets the delayed scroll run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        assertEquals(0, (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
    }

    @Test
    fun aRowTappedAfterANewMessageOpensItsOwnThread() {
        open()
        // The new message changes the rows' positions, so the later tap must still open m1's own
        // thread.
        send("Hello from Asha")
        waitFor { rows().any { has(it, "Hello from Asha") } }
        row("Welcome to the club").at<View>(R.id.txt_reply_count).performClick()
        waitFor { chat().isReplying }
        assertEquals("m1", chat().arguments!!.getParcelable<model.MessageModel>("PARENT")!!.id)
    }
}

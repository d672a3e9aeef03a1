package com.community.activities

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.models.ChannelModel
import com.google.gson.JsonObject
import com.mathongo.courses.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReadMessagesTest : ChatTest() {
    @Test
    fun theClubChatShowsTheChannelsMessages() {
        open()
        assertEquals("Club chat", activity.binding.toolbar.title)
        waitFor { rows().size == 3 }
        val welcome = row("Welcome to the club")
        assertTrue(has(welcome, "Meera Iyer"))
        assertEquals(View.VISIBLE, welcome.at<View>(R.id.admin_badge).visibility)
        // markdown is rendered: the stars are gone
        assertTrue(has(welcome, "Welcome to the club, everyone! Introduce yourselves below."))
        assertTrue(has(welcome, "syllabus.pdf"))
        assertTrue(has(welcome, "👍 1"))
        assertTrue(has(welcome, "1 reply"))
        assertTrue(has(welcome, "Exam prep course"))
        assertEquals(1, welcome.at<RecyclerView>(R.id.rv_reply_avatars).adapter!!.itemCount)
        assertTrue(has(row("voice note"), "❤ 1"))
        row("Welcome to Learn's community")
    }

    @Test
    fun olderMessagesLoadUnderTheLoadingRowWhenTheTopIsReached() {
        for (i in 1..20) server.table("messages").add(JsonObject().apply {
            addProperty("id", "old$i"); addProperty("channelId", "club"); addProperty("userId", "u2")
            addProperty("content", "Old message $i"); addProperty("createdAt", "2025-12-01T10:00:00Z")
        })
        open()
        val adapter = chat().getAdapter()!!
        waitFor { adapter.itemCount == 15 }
        // The server holds its answer while the loading row is checked
        synchronized(server) {
            chat().binding.messagesRecycler.scrollToPosition(14)
            waitFor { adapter.messages.last().isLoading }
        }
        waitFor { adapter.itemCount == 23 }
        assertTrue(adapter.messages.none { it.isLoading })
        assertTrue(adapter.messages.last().isWelcome)
    }

    @Test
    fun anEmptyChannelShowsItsWelcomeAndTheEmptyNote() {
        open(ChannelModel(id = "quiet", name = "Quiet corner"))
        assertEquals("Quiet corner", activity.binding.toolbar.title)
        assertEquals(1, rows().size)
        assertTrue(has(rows()[0], "community"))
        assertEquals(View.VISIBLE, chat().binding.emptyText.visibility)
    }
}

/*
 * Robolectric tests of reading a channel's chat. Each test opens the chat screen through the
 * shared ChatTest helpers, waits for rows and checks what the rows, the adapter or a bound view
 * holder show. Where a test needs more messages, it adds them through server.table before open().
 * The message adapter is reached through chat().getAdapter(), so holders can be bound directly for
 * states the list would not reach by itself. A live message arrives through the default EventBus
 * rather than from the server.
 */
package com.community.activities

import android.graphics.drawable.ColorDrawable
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.models.ChannelModel
import com.google.gson.JsonObject
import com.mathongo.courses.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import model.EntityRef
import model.Member
import model.MessageModel
import org.greenrobot.eventbus.EventBus
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReadMessagesTest : ChatTest() {
    @Test
    fun theClubChatShowsTheChannelsMessages() {
        open()
        assertEquals("Club chat", activity.binding.toolbar.title)
        // The default channel gives three rows, and the lookups by text below rely on all three
        // having loaded.
        waitFor { rows().size == 3 }
        val welcome = row("Welcome to the club")
        assertTrue(has(welcome, "Meera Iyer"))
        // The author of the first message carries the admin badge.
        assertEquals(View.VISIBLE, welcome.at<View>(R.id.admin_badge).visibility)
        // markdown is rendered: the stars are gone
        assertTrue(has(welcome, "Welcome to the club, everyone! Introduce yourselves below."))
        assertTrue(has(welcome, "syllabus.pdf"))
        assertTrue(has(welcome, "👍 1"))
        assertTrue(has(welcome, "1 reply"))
        assertTrue(has(welcome, "Exam prep course"))
        // One reply avatar matches the single reply counted above.
        assertEquals(1, welcome.at<RecyclerView>(R.id.rv_reply_avatars).adapter!!.itemCount)
        assertTrue(has(row("voice note"), "❤ 1"))
        // The third row is the channel's own welcome, which is a different row from the first
        // message that also starts with "Welcome".
        row("Welcome to Learn's community")
    }

    @Test
    fun olderMessagesLoadUnderTheLoadingRowWhenTheTopIsReached() {
        // Twenty extra messages in the same channel make it longer than the first page.
        for (i in 1..20) server.table("messages").add(JsonObject().apply {
            addProperty("id", "old$i"); addProperty("channelId", "club"); addProperty("userId", "u2")
            addProperty("content", "Old message $i"); addProperty("createdAt", "2025-12-01T10:00:00Z")
        })
        open()
        val adapter = chat().getAdapter()!!
        // The first page holds 15 items.
        waitFor { adapter.itemCount == 15 }
        // The server holds its answer while the loading row is checked
        synchronized(server) {
            // Position 14 is the last of those 15 items, the end where the older page is asked
            // for.
            chat().binding.messagesRecycler.scrollToPosition(14)
            waitFor { adapter.messages.last().isLoading }
        }
        // 23 is the 20 added messages plus the 3 rows the channel shows without them, with the
        // loading row gone.
        waitFor { adapter.itemCount == 23 }
        assertTrue(adapter.messages.none { it.isLoading })
        // The welcome row stays at the end, past the oldest message.
        assertTrue(adapter.messages.last().isWelcome)
    }

    @Test
    fun anEmptyChannelShowsItsWelcomeAndTheEmptyNote() {
        // A channel with no messages gives a single row, its welcome, and also shows the empty
        // note.
        open(ChannelModel(id = "quiet", name = "Quiet corner"))
        assertEquals("Quiet corner", activity.binding.toolbar.title)
        assertEquals(1, rows().size)
        assertTrue(has(rows()[0], "community"))
        assertEquals(View.VISIBLE, chat().binding.emptyText.visibility)
    }

    @Test
    fun aLiveMessageNamingAMemberWithoutItsMentionListIsDrawnAndItsMentionTapped() {
        open()
        // The member list must have loaded so the "@ravi" in the text can be matched to a member.
        waitFor { chat().mentionsFragment!!.members.isNotEmpty() }
        // The posted message carries no mention list of its own, so the name in its text alone
        // must yield the span; single() fails on zero spans or on two.
        EventBus.getDefault().post(MessageModel(id = "m10", content = "@ravi see you at the session",
            channel = EntityRef(uid = "club"), member = Member(userId = "u1", username = "asha", displayName = "Asha Rao")))
        waitFor { rows().any { has(it, "see you at the session") } }
        val text = row("see you at the session").at<TextView>(R.id.txt_message)
        val mention = (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java).single()
        // Drawing and tapping the span must not throw; nothing else is asserted.
        mention.updateDrawState(TextPaint())
        mention.onClick(text)
    }

    @Test
    fun aMentionedNameWithADollarSignOrBackslashShowsAsItIs() {
        open()
        // The < and > around each mention are dropped and the spaces beside them kept, so "< @sam
        // Sam$ >" becomes " @sam Sam$ ", with the $ and the backslash unchanged.
        val text = chat().getAdapter()!!.buildMentionText(activity, null, MessageModel(), "Thanks < @sam Sam\$ > and < @jo Jo\\ >!")
        assertEquals("Thanks  @sam Sam\$  and  @jo Jo\\ !", text.toString())
    }

    @Test
    fun aHolderLastBoundToABlockedMessageShowsTheWelcomeOrThePrompt() {
        open()
        val adapter = chat().getAdapter()!!
        // Adds a notification prompt row, so both kinds of special row exist.
        adapter.add(MessageModel(isNotificationPrompt = true))
        // One holder is reused for every bind, as the list would recycle it.
        val holder = adapter.createViewHolder(chat().binding.messagesRecycler, 0)
        adapter.messages.first { it.id == "m3" }.isBlocked = true
        for (row in listOf(adapter.messages.indexOfFirst { it.isWelcome }, adapter.messages.indexOfFirst { it.isNotificationPrompt })) {
            // Binding the blocked m3 first and the special row second checks that the second bind
            // shows the message layout again rather than keeping the state left by the first.
            adapter.bindViewHolder(holder, adapter.messages.indexOfFirst { it.id == "m3" })
            adapter.bindViewHolder(holder, row)
            assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.message_layout).visibility)
        }
    }

    @Test
    fun aHighlightedMessageStartsInTheHighlightColour() {
        open()
        val adapter = chat().getAdapter()!!
        val holder = adapter.createViewHolder(chat().binding.messagesRecycler, 0)
        // The flag is set on the adapter's own model before binding, so the bind sees it.
        adapter.messages.first { it.id == "m1" }.isHighlighted = true
        adapter.bindViewHolder(holder, adapter.messages.indexOfFirst { it.id == "m1" })
        val background = holder.itemView.findViewById<View>(R.id.message_layout).background as ColorDrawable
        // The colour is compared as a resolved colour int, not as a resource id.
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary80), background.color)
    }

    @Test
    fun theSearchedMessageIsMarked() {
        open()
        val adapter = chat().getAdapter()!!
        for (id in listOf("m3", "m1")) {
            // Marks two messages in turn, and both must end up marked, so the second search leaves
            // the first mark in place; idle() lets each update run before the next call.
            adapter.setSearchQuery(id, adapter.messages.indexOfFirst { it.id == id })
            idle()
        }
        assertEquals(View.VISIBLE, row("voice note").at<View>(R.id.search_highlight).visibility)
        assertEquals(View.VISIBLE, row("Welcome to the club").at<View>(R.id.search_highlight).visibility)
    }
}

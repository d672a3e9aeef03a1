/*
 * Robolectric tests of writing in the chat: a sent message, a refused send, the @ mention picker,
 * the suggested-message sheet and the notification prompt that follows a first post. Each test
 * opens the chat through the shared ChatTest helpers. It then checks the screen and, through
 * server.table, what the test server stored.
 */
package com.community.activities

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.cylara.MessageSuggestionsSheet
import com.google.gson.JsonObject
import com.mathongo.courses.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SendMessageTest : ChatTest() {
    /**
     * Returns the stored row whose content equals the text, or null when none matches; every row
     * is read as a JsonObject.
     */
    private fun stored(content: String) = server.table("messages").map { it as JsonObject }
        .firstOrNull { it.get("content").asString == content }

    @Test
    fun aSentMessageShowsInTheListAndIsStored() {
        open()
        send("Hello from Asha")
        waitFor { rows().any { has(it, "Hello from Asha") } }
        // The message is stored under u1, and the composer is empty after the send.
        assertEquals("u1", stored("Hello from Asha")!!.get("userId").asString)
        assertEquals("", chat().binding.messageInput.text.toString())
    }

    @Test
    fun aRefusedSendKeepsTheTextAndSaysWhy() {
        open()
        // Removing the channel row from the server makes the send fail, and the toast shows the
        // server's reason after "Message not sent: ".
        server.table("channels").remove(server.find("channels", "id", "club"))
        send("Is anyone here?")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Message not sent: No such channel", ShadowToast.getTextOfLatestToast())
        // The composer keeps the typed text after the failure.
        assertEquals("Is anyone here?", chat().binding.messageInput.text.toString())
    }

    @Test
    fun typingAnAtListsMembersAndAPickPutsTheirHandle() {
        open()
        // The member list must load first, or the @ query would have nothing to match.
        waitFor { chat().mentionsFragment!!.members.isNotEmpty() }
        // "@ra" should match exactly one member, ravi.
        type("Thanks @ra")
        assertEquals(View.VISIBLE, chat().binding.mentionsContainer.visibility)
        val picker = chat().mentionsFragment!!.view as RecyclerView
        // idle() lets the picker lay out its rows before they are counted.
        idle()
        assertEquals(1, picker.childCount)
        picker.getChildAt(0).performClick()
        // The pick replaces the partial "@ra" with the full handle plus a trailing space and
        // closes the picker.
        assertEquals("Thanks @ravi ", chat().binding.messageInput.text.toString())
        assertEquals(View.GONE, chat().binding.mentionsContainer.visibility)
    }

    @Test
    fun aSuggestedMessageFillsTheComposer() {
        open()
        chat().binding.suggestionsChip.performClick()
        idle()
        // The sheet is found by its tag in the chat fragment's child fragment manager.
        val sheet = chat().childFragmentManager.findFragmentByTag("suggestions") as MessageSuggestionsSheet
        val list = sheet.binding.rvSuggestions
        // Three suggestions are served, and the first is "Hi everyone!".
        waitFor { list.childCount == 3 }
        list.getChildAt(0).performClick()
        assertEquals("Hi everyone!", chat().binding.messageInput.text.toString())
        // Picking a suggestion also hides the suggestions strip.
        assertEquals(View.GONE, chat().binding.suggestionsScroll.visibility)
    }

    @Test
    fun afterAFirstMessageThePromptRowEnablesNotifications() {
        open()
        send("First post")
        waitFor { rows().any { has(it, "Enable notifications to never miss a reply") } }
        // The permission is granted before the tap, so enabling can complete and the row can
        // switch to its confirmation text.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS")
        row("Enable notifications to never miss a reply").at<View>(R.id.btn_enable_notifications).performClick()
        waitFor { rows().any { has(it, "You’ve enabled notifications ✅") } }
    }
}

/*
 * Robolectric tests of the live chat screen, run against a local PlatformServer and the "chats"
 * collection in Firestore. Before each test a member is signed in; the test then opens the chat
 * for its own item id. It drives the chat either by writing documents straight to the store or by
 * typing and tapping send on the screen. Every wait goes through waitFor, which idles the main
 * looper between checks so that store callbacks reach the views before the next check. Two tests
 * host ChatFragment in a bare activity, so they can choose the CHAT_TOKEN it signs in with and
 * listen to its state callbacks.
 */
package app.billing

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ChatMessageAdapter
import com.galridex.reader.activity.LiveChatActivity
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.mathongo.courses.R
import ei.AppConstants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import com.google.firebase.auth.FirebaseAuth
import org.robolectric.shadows.ShadowToast
import platform.PlatformServer
import testing.TestSessions

@RunWith(RobolectricTestRunner::class)
class LiveChatTest {
    /**
     * Replaced before every test and stopped after it. Its url becomes AppConstants.BASE_URL.
     */
    private lateinit var server: PlatformServer
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use calls FirebaseFirestore.getInstance() again instead of holding one
     * reference for the whole class.
     */
    private val chats get() = FirebaseFirestore.getInstance().collection("chats")

    @Before
    fun logIn() {
        server = PlatformServer.start(0)
        // Set before TestSessions.logIn, so the login already runs with the base URL pointing at
        // this test's server.
        AppConstants.BASE_URL = server.url()
        TestSessions.logIn("asha@example.com", "secret123")
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Makes up to 800 rounds. Each round idles the main looper, checks the condition on the test
     * thread, and sleeps 10 ms after a miss. That is at least 8 seconds of sleeping before the
     * test fails with a message naming what was awaited. It returns on the first round where the
     * condition holds.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(800) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /** Another member's message, written straight to the chat's store. */
    private fun postAsRavi(item: String, text: String) {
        // The date is a server timestamp, so the message sorts by the store's clock, the same as
        // messages sent from the screen. Uid u2 keeps it apart from the signed-in member, u1.
        chats.document(item).collection("messages").add(mapOf("date" to FieldValue.serverTimestamp(), "txt" to text, "uname" to "Ravi Kumar", "uid" to "u2"))
    }

    /**
     * Orders the item's messages by date and keeps only their txt fields. The get task's result is
     * read at once, without waiting, so this reflects what the local store already holds.
     */
    private fun messages(item: String) = chats.document(item).collection("messages").orderBy("date").get().result.documents.map { it.getData()!!["txt"] }

    /** The chat document's fields, or null while it does not exist. */
    private fun chat(item: String) = chats.get().result.documents.firstOrNull { it.id == item }?.getData()

    /**
     * Returns only the activity. Tests that need to recreate the screen call joining instead, to
     * keep the controller.
     */
    private fun join(item: String) = joining(item).get()

    private fun joining(item: String): ActivityController<LiveChatActivity> {
        // ITEM_TITLE is the value that the first test later finds stored as the chat document's
        // name.
        val intent = Intent(app, LiveChatActivity::class.java).putExtra("ITEM_ID", item).putExtra("ITEM_TITLE", "Live class: Vectors")
        val controller = Robolectric.buildActivity(LiveChatActivity::class.java, intent).setup()
        val chat = controller.get()
        // Every step is a safe call, so the condition is simply false, rather than throwing, until
        // the fragment, its view and the list's adapter all exist.
        waitFor("the chat's listeners") { chat.supportFragmentManager.findFragmentById(R.id.chat_frame)?.view?.findViewById<RecyclerView>(R.id.chat_message_recycler_view)?.adapter != null }
        return controller
    }

    /**
     * Reads the adapter's message list, not the visible rows, so off-screen messages count too.
     * After recreation it must be given the new activity.
     */
    private fun shown(chat: LiveChatActivity) = (chat.findViewById<RecyclerView>(R.id.chat_message_recycler_view).adapter as ChatMessageAdapter).messages.map { it.txt }

    private fun send(chat: LiveChatActivity, text: String) {
        chat.findViewById<TextView>(R.id.input_message).text = text
        // Does not wait. Callers follow it with waitFor or an idle.
        chat.findViewById<TextView>(R.id.send_chat).performClick()
    }

    @Test
    fun joiningShowsTheChatAndASentMessageComesBackThroughTheListener() {
        postAsRavi("item-1", "Hello everyone")
        val chat = join("item-1")
        waitFor("the earlier message") { shown(chat) == listOf("Hello everyone") }
        // Joining creates the chat document, named after the intent's title.
        assertEquals("Live class: Vectors", chat("item-1")?.get("name"))
        send(chat, "Hi Ravi")
        waitFor("my message") { shown(chat) == listOf("Hello everyone", "Hi Ravi") }
        // A message sent from the screen is stored after the earlier one, in the same date order
        // the screen shows.
        assertEquals(listOf("Hello everyone", "Hi Ravi"), messages("item-1"))
        postAsRavi("item-1", "Welcome")
        waitFor("Ravi's reply") { shown(chat).last() == "Welcome" }
    }

    @Test
    fun aBlockedUserCannotSend() {
        val chat = join("item-2")
        // Merge keeps any other fields of the member's user document.
        chats.document("item-2").collection("users").document("u1").set(mapOf("isBlocked" to true), SetOptions.merge())
        waitFor("the block") { !chat.findViewById<TextView>(R.id.send_chat).isEnabled }
        assertEquals(chat.getString(R.string.community_chat_blocked), chat.findViewById<TextView>(R.id.txt_chat_state).text.toString())
        send(chat, "Can anyone hear me?")
        // One idle instead of a wait: nothing is expected to arrive, so the store must still be
        // empty afterwards.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Any>(), messages("item-2"))
    }

    @Test
    fun aDisabledChatTurnsTypingOff() {
        // Written before joining, so the screen starts from a disabled chat instead of receiving a
        // change.
        chats.document("item-3").set(mapOf("chatEnabled" to false), SetOptions.merge())
        val chat = join("item-3")
        waitFor("the chat's state") { !chat.findViewById<TextView>(R.id.input_message).isEnabled }
        assertFalse(chat.findViewById<TextView>(R.id.send_chat).isEnabled)
        assertEquals(chat.getString(R.string.community_chat_disabled), chat.findViewById<TextView>(R.id.txt_chat_state).text.toString())
    }

    @Test
    fun aTokenTheServerDidNotIssueIsRefused() {
        // A bare FragmentActivity hosts the fragment so that its arguments, including the token,
        // come from the test and not from LiveChatActivity.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = ChatFragment()
        fragment.arguments = Bundle().apply {
            putString("ITEM_ID", "item-4"); putString("ITEM_TITLE", "Live class"); putString("FNAME", "Asha"); putString("CHAT_TOKEN", "made-up")
        }
        // commitNow attaches the fragment at once, so its sign-in starts before the wait.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(host.getString(R.string.chat_not_supported), ShadowToast.getTextOfLatestToast())
        // A refused token leaves no chat document behind.
        assertEquals(null, chat("item-4"))
    }

    @Test
    fun aRecreatedChatStillShowsItsMessages() {
        postAsRavi("item-5", "Hello everyone")
        val controller = joining("item-5")
        waitFor("the earlier message") { shown(controller.get()) == listOf("Hello everyone") }
        // recreate destroys and rebuilds the activity, so controller.get() returns the new
        // instance. The messages must load again, and new ones must still arrive through its
        // listeners.
        controller.recreate()
        waitFor("the messages again") { shown(controller.get()) == listOf("Hello everyone") }
        postAsRavi("item-5", "Welcome back")
        waitFor("Ravi's reply") { shown(controller.get()) == listOf("Hello everyone", "Welcome back") }
    }

    @Test
    fun aMessageSentWhileSigningInLeavesOneListenerPerDocument() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = ChatFragment()
        fragment.arguments = Bundle().apply {
            putString("ITEM_ID", "item-6"); putString("ITEM_TITLE", "Live class"); putString("FNAME", "Asha"); putString("CHAT_TOKEN", FirebaseAuth.createCustomToken("u1"))
        }
        // Records every onBlockedChanged value, in order.
        val blocks = ArrayList<Boolean>()
        fragment.setChatListener(object : ChatFragment.ChatStateListener {
            override fun onBlockedChanged(isBlocked: Boolean) { blocks += isBlocked }
            override fun onChatEnabledChanged(chatEnabled: Boolean) {}
        })
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fragment.sendMessage("Hello?") // the sign-in has not finished
        waitFor("the chat") { fragment.view!!.findViewById<RecyclerView>(R.id.chat_message_recycler_view).adapter != null }
        // Drains the callbacks left over from attaching. The clear on the next line then discards
        // the values they reported, so only the block below is counted.
        shadowOf(Looper.getMainLooper()).idle()
        blocks.clear()
        chats.document("item-6").collection("users").document("u1").set(mapOf("isBlocked" to true), SetOptions.merge())
        waitFor("the block") { blocks.isNotEmpty() }
        // Exactly one true. A second listener on the same user document would report the block
        // twice, giving [true, true].
        assertEquals(listOf(true), blocks)
    }
}

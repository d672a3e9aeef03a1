package com.community.activities

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cylara.MessageFragment
import app.models.ChannelModel
import com.mathongo.courses.R
import ei.AppConstants
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import platform.PlatformServer
import java.time.Duration
import testing.TestSessions

@Config(qualifiers = "w400dp-h2000dp")
/** The chat against the server stand-in, signed in as Asha (a member of the club). */
abstract class ChatTest {
    lateinit var server: PlatformServer
    lateinit var controller: ActivityController<MessageActivity>
    val activity get() = controller.get()

    @Before
    fun signIn() {
        server = PlatformServer.start(0)
        AppConstants.BASE_URL = server.url()
        TestSessions.logIn("asha@example.com", "secret123")
    }

    @After
    fun stop() {
        if (::controller.isInitialized) controller.pause().stop().destroy()
        server.stop()
    }

    /** Opens the chat as HomeActivity does (the club channel), or on the given channel. */
    fun open(channel: ChannelModel? = null): MessageActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MessageActivity::class.java)
        if (channel != null) intent.putExtra("CHANNEL", channel)
        controller = Robolectric.buildActivity(MessageActivity::class.java, intent).setup()
        // The club channel is fetched first, so the chat comes a moment later
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.message_container) != null && rows().isNotEmpty() }
        return activity
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))

    /** Runs the main thread until the condition holds (the server answers on other threads). */
    fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 2000) {
            idle()
            if (runCatching(condition).getOrDefault(false)) return
            Thread.sleep(5)
        }
        assertTrue("timed out", condition())
    }

    fun chat() = activity.supportFragmentManager.findFragmentById(R.id.message_container) as MessageFragment

    fun rows(): List<View> {
        val list = chat().binding.messagesRecycler
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The list row that shows this text. */
    fun row(text: String): View = rows().first { texts(it).any { t -> t.contains(text) } }

    fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun type(text: String) = text.forEach { chat().binding.messageInput.append(it.toString()) }

    /** Types into the composer and sends, as a member does. */
    fun send(text: String) {
        type(text)
        chat().binding.btnSend.performClick()
    }

    fun has(view: View, text: String) = texts(view).any { it.contains(text) }

    fun <T : View> View.at(id: Int): T = findViewById<T>(id)!!
}

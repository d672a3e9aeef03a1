/*
 * Wires the send button to the ChatFragment in chat_frame and listens for that fragment's blocked
 * and enabled changes. On a fresh start it fetches the chat token through ChannelApi.async, then
 * adds ChatFragment with the item, title, user name and token; if the fetch fails, it shows the
 * not-supported message instead. After recreation, the restored fragment is looked up and given
 * this activity as its listener, with no new fetch. Both flags feed one update that enables the
 * input and sets the state line.
 */
package com.galridex.reader.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.billing.ChatFragment
import app.channel.ChannelApi
import com.mathongo.courses.R
import network.HttpClient
import org.json.JSONObject
import util.SessionUtility

/**
 * An item's live chat (extras ITEM_ID, ITEM_TITLE), the host of ChatFragment: it asks the
 * server for the chat's sign-in token, shows ChatFragment with it, and sends what is typed through
 * it. Typing is off while the user is blocked or the chat is turned off.
 */
class LiveChatActivity : AppCompatActivity(), ChatFragment.ChatStateListener {
    /**
     * Both flags start by allowing input until the fragment reports otherwise.
     */
    private var blocked = false
    private var enabled = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_chat)
        val itemId = intent.getStringExtra("ITEM_ID")
        title = intent.getStringExtra("ITEM_TITLE")
        val input = findViewById<EditText>(R.id.input_message)
        findViewById<Button>(R.id.send_chat).setOnClickListener {
            // Before the fragment exists, a tap sends nothing but still clears the box.
            chat()?.sendMessage(input.text.toString())
            input.setText("")
        }
        if (savedInstanceState != null) {
            // The restored fragment is given this new activity as its listener, and no new token
            // is fetched.
            chat()?.setChatListener(this)
            return
        }
        // The first lambda makes the request and reads the token, and a reply without a token key
        // throws. The second receives the outcome as a result.
        ChannelApi.async({ JSONObject(HttpClient.get("chats/$itemId/token", null).body).getString("token") }) { result ->
            if (isFinishing) return@async
            // On failure the state line says chat is not supported, and no fragment is added.
            val token = result.getOrElse { return@async showState(getString(R.string.chat_not_supported)) }
            val fragment = ChatFragment()
            fragment.arguments = Bundle().apply {
                putString("ITEM_ID", itemId)
                putString("ITEM_TITLE", intent.getStringExtra("ITEM_TITLE"))
                putString("FNAME", SessionUtility.getInstance(this@LiveChatActivity).userName)
                putString("CHAT_TOKEN", token)
            }
            fragment.setChatListener(this)
            supportFragmentManager.beginTransaction().add(R.id.chat_frame, fragment).commit()
        }
    }

    /**
     * Null until the token has arrived and the fragment has been committed.
     */
    private fun chat() = supportFragmentManager.findFragmentById(R.id.chat_frame) as ChatFragment?

    override fun onBlockedChanged(isBlocked: Boolean) {
        blocked = isBlocked
        update()
    }

    override fun onChatEnabledChanged(chatEnabled: Boolean) {
        enabled = chatEnabled
        update()
    }

    private fun update() {
        // Typing and sending are allowed only when the user is not blocked and the chat is
        // enabled.
        findViewById<View>(R.id.input_message).isEnabled = !blocked && enabled
        findViewById<View>(R.id.send_chat).isEnabled = !blocked && enabled
        // Blocked takes precedence when both flags apply; with neither, the state line is hidden.
        showState(when {
            blocked -> getString(R.string.community_chat_blocked)
            !enabled -> getString(R.string.community_chat_disabled)
            else -> null
        })
    }

    private fun showState(text: String?) {
        val state = findViewById<TextView>(R.id.txt_chat_state)
        state.text = text
        // A null text hides the line, so it takes no space.
        state.visibility = if (text == null) View.GONE else View.VISIBLE
    }
}

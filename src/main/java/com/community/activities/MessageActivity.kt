package com.community.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.channel.ChannelApi
import app.community.databinding.ActivityMessageBinding
import app.cylara.MessageFragment
import app.models.ChannelModel
import com.mathongo.courses.R
import mention.ui.MentionSearchFragment
import model.MarkUnread
import model.MessageModel
import socket.SocketManager
import utils.FragmentType

/**
 * The community chat: the channel given as the "CHANNEL" extra, or else the community's club
 * channel (the first the server lists), in a MessageFragment.
 */
class MessageActivity : AppCompatActivity() {
    lateinit var binding: ActivityMessageBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMessageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setTitle(R.string.club_chat)
        binding.toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material)
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }
        binding.toolbar.inflateMenu(R.menu.message_actions)
        binding.toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_search -> openMentionSearch(FragmentType.SEARCH)
                R.id.action_mentions -> openMentionSearch(FragmentType.MENTIONS)
                else -> chat()?.channel?.let { startActivity(Intent(this, ChannelDetailsActivity::class.java).putExtra("CHANNEL", it)) }
            }
            true
        }
        // The search bar belongs to an open search list
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
                if (f is MentionSearchFragment && f.fragmentType == FragmentType.SEARCH) {
                    setSearchInputFocus(false)
                    binding.searchHeader.visibility = View.GONE
                }
            }
        }, true)
        SocketManager.connect()
        val channel = intent.getParcelableExtra<ChannelModel>("CHANNEL")
        when {
            savedInstanceState != null -> chat()?.getChannelId()?.let { binding.toolbar.title = chat()?.channel?.name }
            channel != null -> show(channel)
            else -> ChannelApi.async({ ChannelApi.channels().first() }) { result ->
                result.fold({ if (!isFinishing) show(it) }, { binding.statusText.visibility = View.VISIBLE })
            }
        }
    }

    override fun onDestroy() {
        SocketManager.disconnect()
        super.onDestroy()
    }

    private fun show(channel: ChannelModel) {
        binding.toolbar.title = channel.name
        supportFragmentManager.beginTransaction()
            .replace(R.id.message_container, MessageFragment.newInstance(channel)).commitAllowingStateLoss()
    }

    /** The chat on screen: the channel, or a reply thread opened from it. */
    private fun chat() = supportFragmentManager.findFragmentById(R.id.message_container) as? MessageFragment

    /**
     * Shows the user's mentions, or a search of this channel, over the chat (back closes it); asked
     * for again, an open mentions list refreshes.
     */
    private fun openMentionSearch(type: FragmentType) {
        val chat = chat() ?: return
        val open = chat.childFragmentManager.findFragmentById(R.id.search_results) as? MentionSearchFragment
        if (open?.fragmentType == FragmentType.MENTIONS && type == FragmentType.MENTIONS) return open.forceRefresh()
        chat.childFragmentManager.popBackStackImmediate()
        binding.searchHeader.searchEditText.text.clear()
        // Back then closes the list through the chat's own fragments
        supportFragmentManager.beginTransaction().setPrimaryNavigationFragment(chat).commitNow()
        chat.childFragmentManager.beginTransaction().replace(R.id.search_results,
            MentionSearchFragment.newInstance(type, chat.channel?.id, chat.channel?.entityId, chat.channel?.name))
            .addToBackStack(null).commit()
    }

    fun setSearchLoading(loading: Boolean) {
        binding.searchProgress.visibility = if (loading) View.VISIBLE else View.GONE
    }

    /** Shows the search bar and puts the keyboard on it, or takes the keyboard away. */
    fun setSearchInputFocus(focus: Boolean) {
        val input = binding.searchHeader.searchEditText
        val keyboard = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (focus) {
            binding.searchHeader.visibility = View.VISIBLE
            input.requestFocus()
            keyboard.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
        } else {
            input.clearFocus()
            keyboard.hideSoftInputFromWindow(input.windowToken, 0)
        }
    }

    /** A message was marked read or unread on the server: the chat's row follows. */
    fun applyMarkUnread(message: MessageModel, markUnread: MarkUnread) {
        val adapter = chat()?.getAdapter() ?: return
        val position = adapter.messages.indexOfFirst { it.id == message.id }
        if (position >= 0) {
            adapter.messages[position].isUnread = markUnread.unread
            adapter.notifyItemChanged(position)
        }
    }

    /** Opens a message found in a search: its reply thread (the search closes). */
    fun openMessage(message: MessageModel) {
        chat()?.childFragmentManager?.popBackStackImmediate()
        chat()?.openReplyThread(message, "search", true)
    }
}

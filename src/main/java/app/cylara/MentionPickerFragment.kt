package app.cylara

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import model.Member
import util.FormatUtils

/**
 * The chat's @-mention picker: while a mention is typed (from startIndex, the "@"), the channel's
 * members matching the query are listed, and a tap puts the member's handle into the message.
 */
class MentionPickerFragment : Fragment() {
    var members: List<Member> = emptyList()
    var startIndex = 0
    var isSearching = false
        set(value) {
            field = value
            if (!value) show(emptyList())
        }
    var query: String? = null
        set(value) {
            field = value
            val term = value?.removePrefix("@") ?: ""
            show(members.filter {
                it.username?.startsWith(term, true) == true || it.displayName?.startsWith(term, true) == true
            })
        }
    private val matches = ArrayList<Member>()
    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(TextView(parent.context).apply { setPadding(32, 24, 32, 24) }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val member = matches[position]
            (holder.itemView as TextView).text = "${FormatUtils.displayName(member)} @${member.username}"
            holder.itemView.setOnClickListener { (parentFragment as? MessageFragment)?.insertMention(member) }
        }

        override fun getItemCount() = matches.size
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@MentionPickerFragment.adapter
        }

    private fun show(list: List<Member>) {
        matches.clear()
        matches.addAll(list)
        adapter.notifyDataSetChanged()
        (parentFragment as? MessageFragment)?.binding?.mentionsContainer?.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
    }

    /** Text was removed: the mention ends when the cursor goes back before its "@". */
    fun updateCursor(position: Int) {
        if (isSearching && position <= startIndex) isSearching = false
    }

    /** Whether the text holds a mention of a channel member ("@handle"). */
    fun isMentioned(text: String?) = !text.isNullOrEmpty() &&
        members.any { !it.username.isNullOrEmpty() && text.contains("@" + it.username) }

    /** Joins the message's words again, undoing the space put before each line break. */
    fun prepareMentionText(words: ArrayList<String>) = words.joinToString(" ").replace(" \n", "\n")
}

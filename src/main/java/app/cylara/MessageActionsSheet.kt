/*
 * Shows the actions for one chat message in a bottom sheet. The message comes from the sheet's
 * arguments, and the chat is reached through the parent fragment. Most actions do their work and
 * dismiss at once. The reply action also sets a flag that onDismiss reports to the listener.
 * Marking read or unread runs asynchronously through MemberSelector, and its result goes to the
 * callback set with updateOnMarkUnread.
 */
package app.cylara

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.cylara.selector.MemberSelector
import app.util.ReportFlow
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.mathongo.courses.R
import model.MarkUnread
import model.MessageModel
import util.FormatUtils
import util.SessionManager
import utils.FragmentType

/** A message's long-press actions: react, reply in its thread, copy its text, mark it read or unread, report it, block its author. */
class MessageActionsSheet : BottomSheetDialogFragment() {
    interface DismissListener {
        fun onDismiss(dismissed: Boolean)
    }

    /**
     * The listener lives only in memory, not in the arguments, so it is null on a sheet the system
     * recreates, and onDismiss then reports to no one.
     */
    private var listener: DismissListener? = null
    private var onMarkUnread: ((MarkUnread?) -> Unit)? = null
    /**
     * Only the reply action sets this, so every other way of closing reports false.
     */
    private var acted = false

    companion object {
        /** The quick reactions: label and hex code. */
        val REACTIONS = listOf("thumbs_up" to "1f44d", "heart" to "2764", "joy" to "1f602", "tada" to "1f389",
            "open_mouth" to "1f62e", "pray" to "1f64f")

        /**
         * The message and list type travel in the arguments bundle under MESSAGE and LIST_TYPE;
         * only MESSAGE is read back here.
         */
        fun newInstance(message: MessageModel, listener: DismissListener, listType: FragmentType?) = MessageActionsSheet().apply {
            arguments = Bundle().apply {
                putParcelable("MESSAGE", message)
                putParcelable("LIST_TYPE", listType)
            }
            this.listener = listener
        }
    }

    /**
     * Set this before mark read/unread is tapped. It receives the new state on success and null on
     * failure.
     */
    fun updateOnMarkUnread(callback: (MarkUnread?) -> Unit) {
        onMarkUnread = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_message_actions, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val message = requireArguments().getParcelable<MessageModel>("MESSAGE")!!
        val chat = parentFragment as? MessageFragment
        val row = view.findViewById<LinearLayout>(R.id.reactions_row)!!
        for ((label, hex) in REACTIONS) row.addView(TextView(requireContext()).apply {
            // Each hex code is parsed as a base-16 code point and turned into its characters. For
            // example, 1f44d is code point 128077, which toChars returns as a surrogate pair of
            // two chars.
            text = String(Character.toChars(hex.toInt(16)))
            textSize = 24f
            setPadding(16, 8, 16, 8)
            setOnClickListener {
                // The chat gets both the label and the hex code. Without a chat parent, the tap
                // only dismisses.
                chat?.toggleReaction(message, label, hex)
                dismiss()
            }
        })
        view.findViewById<View>(R.id.action_reply)!!.apply {
            // Hidden when there is no chat to take the request, or when that chat is already
            // replying.
            visibility = if (chat == null || chat.isReplying) View.GONE else View.VISIBLE
            setOnClickListener {
                chat?.replyRequested = message.id
                acted = true
                dismiss()
            }
        }
        view.findViewById<View>(R.id.action_copy)!!.setOnClickListener {
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // A null content is copied as an empty string.
            clipboard.setPrimaryClip(ClipData.newPlainText("message", message.content ?: ""))
            FormatUtils.showToast(requireContext(), getString(R.string.copied))
            dismiss()
        }
        val entity = message.entity?.uid
        val channel = message.channel?.uid
        view.findViewById<TextView>(R.id.action_mark_unread)!!.apply {
            // Hidden unless the entity, channel and message ids are all known, which is what lets
            // the click handler use !! on them.
            visibility = if (entity == null || channel == null || message.id == null) View.GONE else View.VISIBLE
            // The label offers the opposite of the current state; a null isUnread counts as read.
            setText(if (message.isUnread == true) R.string.mark_read else R.string.mark_unread)
            setOnClickListener {
                // Sends the inverted state: an unread message gets MarkUnread(false), and any
                // other message gets MarkUnread(true).
                MemberSelector.updateMarkUnread(entity!!, channel!!, message.id!!, MarkUnread(message.isUnread != true),
                    object : MemberSelector.Callback {
                        override fun onMarkUnread(markUnread: MarkUnread) {
                            onMarkUnread?.invoke(markUnread)
                            // The answer can arrive after the sheet's state has been saved, so
                            // dismissing allows state loss.
                            dismissAllowingStateLoss()
                        }

                        // On failure the sheet stays open and the callback gets null.
                        override fun onCancel() {
                            onMarkUnread?.invoke(null)
                        }
                    })
            }
        }
        view.findViewById<View>(R.id.action_report)!!.setOnClickListener {
            ReportFlow.reportMessage(requireActivity(), message)
            dismiss()
        }
        view.findViewById<TextView>(R.id.action_block)!!.apply {
            val author = message.member?.userId
            // Hidden for messages with no known author and for the current user's own messages.
            visibility = if (author == null || author == SessionManager.getCurrentUserId()) View.GONE else View.VISIBLE
            text = getString(R.string.block_user_, FormatUtils.displayName(message.member))
            setOnClickListener {
                // The block confirmation is shown through the activity's fragment manager, so it
                // outlives this sheet, which is dismissed right after.
                BlockUserBottomSheet.newInstance(message, true, false).show(requireActivity().supportFragmentManager, "block_user")
                dismiss()
            }
        }
    }

    /**
     * Runs however the sheet closes, whether by an action, a swipe or back, and tells the listener
     * whether a reply was requested.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss(acted)
    }
}

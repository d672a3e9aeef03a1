/*
 * Binds the chat screen's layout, used for a channel or for a single reply thread. inflate creates
 * the view tree through PlainDataBinding.inflate, and the constructor then resolves each view by
 * id once and keeps it in a read-only property. The properties cover the scrolling thread header
 * and message list, the empty and loading states, the mentions and suggestions areas, the list of
 * pending attachments, the recording timer, and the input row with its attach, record and send
 * buttons.
 */
package app.community.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.mathongo.courses.R

/** fragment_message: the chat screen (a channel, or one reply thread). */
class FragmentMessageBinding(private val rootView: View) : ViewBinding {
    override fun getRoot() = rootView

    /**
     * The !! throws NullPointerException when the layout lacks the id, so a missing view fails
     * when the binding is constructed rather than when it is first used.
     */
    private fun <T : View> find(id: Int): T = rootView.findViewById<T>(id)!!
    val threadScroll: NestedScrollView = find(R.id.thread_scroll)
    val threadHeader: FrameLayout = find(R.id.thread_header)
    val messagesRecycler: RecyclerView = find(R.id.messages_recycler)
    val emptyText: TextView = find(R.id.empty_text)
    val loadingView: View = find(R.id.loading_view)
    val mentionsContainer: FrameLayout = find(R.id.mentions_container)
    val suggestionsScroll: View = find(R.id.suggestions_scroll)
    val suggestionsChip: View = find(R.id.suggestions_chip)
    val attachmentsList: RecyclerView = find(R.id.attachments_list)
    val timerText: TextView = find(R.id.timer_text)
    val btnAttach: Button = find(R.id.btn_attach)
    val btnRecord: Button = find(R.id.btn_record)
    val messageInput: EditText = find(R.id.message_input)
    val inputActions: View = find(R.id.input_actions)
    val btnSend: Button = find(R.id.btn_send)

    companion object {
        // PlainDataBinding.inflate always inflates the layout detached and adds it to parent only
        // when attachToParent is true and parent is non-null. The root passed in is therefore
        // always the layout's own root, never the parent.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentMessageBinding(PlainDataBinding.inflate(inflater, R.layout.fragment_message, parent, attachToParent))
    }
}

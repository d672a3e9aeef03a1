/*
 * Shows a list of suggestion strings as tappable rows. Tapping one closes the suggestions sheet,
 * copies the string into the message fragment's input field and hides that fragment's suggestions
 * scroll view. The adapter reads freeSessionList only by position and size, so callers must notify
 * it after changing that list.
 */
package adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.cylara.MessageFragment
import app.cylara.MessageSuggestionsSheet
import databinding.SessionItemBinding

class AnyFeedLiveUpcomingAdapter(
    private val activity: AppCompatActivity,
    private val messageFragment: MessageFragment,
    private val dialogFragment: MessageSuggestionsSheet,
    private val freeSessionList: ArrayList<String>
) :
    RecyclerView.Adapter<AnyFeedLiveUpcomingAdapter.SessionViewHolder>() {
    private val tag = "AnyFeedLiveUpcomingAdapter"

    class SessionViewHolder(itemBinding: SessionItemBinding) :
        RecyclerView.ViewHolder(itemBinding.getRoot()) {
        val binding: SessionItemBinding

        init {
            binding = itemBinding
        }
    }

    override fun onBindViewHolder(holder: SessionViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val session = freeSessionList.get(position)
        holder.binding.sessionName.text = session

        // The listener captures this bind's string, so a recycled holder gets a fresh listener on
        // each bind and never sends an older row's text.
        holder.binding.sessionName.setOnClickListener { view->onSessionClicked(session = session, view) }

    }

    private fun onSessionClicked(session: String,  view: View){
        // The sheet is dismissed before the text is written; the view argument is not used.
        dialogFragment.dismiss()
        messageFragment.binding.messageInput.setText(session)

        messageFragment.binding.suggestionsScroll.visibility = View.GONE


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnyFeedLiveUpcomingAdapter.SessionViewHolder {
        // With attachToRoot false, RecyclerView attaches the row itself, and passing the parent
        // still gives the row its layout params.
        val binding = SessionItemBinding.inflate(
            LayoutInflater.from(activity), parent,
            false
        )

        return SessionViewHolder(binding);
    }

    override fun getItemCount(): Int {
        return freeSessionList.size
    }
}

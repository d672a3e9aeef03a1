/*
 * Looks up the list, the container and the error view once. The included empty and loading layouts
 * are wrapped in Part so each exposes its root. A missing id fails while the binding is built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.mathongo.courses.R

/** fragment_mention_search: the mentions or search results list and its states. */
class FragmentMentionSearchBinding(private val rootView: View) : ViewBinding {
    /** An included part of the layout. */
    class Part(private val rootView: View) : ViewBinding {
        override fun getRoot() = rootView
    }

    override fun getRoot() = rootView

    val recyclerView: RecyclerView = rootView.findViewById(R.id.recycler_view)!!
    val emptyState = Part(rootView.findViewById(R.id.empty_state)!!)
    val loadingState = Part(rootView.findViewById(R.id.loading_state)!!)
    val mentionsContainer: View = rootView.findViewById(R.id.mentions_container)!!
    val errorState: View = rootView.findViewById(R.id.error_state)!!

    companion object {
        /**
         * Inflated with no parent, so the root's XML layout params are not applied and the caller
         * attaches the root itself.
         */
        fun inflate(inflater: LayoutInflater) =
            FragmentMentionSearchBinding(inflater.inflate(R.layout.fragment_mention_search, null))
    }
}

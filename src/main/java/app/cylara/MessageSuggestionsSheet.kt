/*
 * Shows a list of message suggestions in a bottom sheet. newInstance stores the strings under
 * "MESSAGE_SUGGESTIONS". onViewCreated reads them back and hands them to an
 * AnyFeedLiveUpcomingAdapter, together with the parent MessageFragment and this sheet.
 */
package app.cylara

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import app.R
import adapter.AnyFeedLiveUpcomingAdapter
import app.databinding.MessageSuggestionsBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.ArrayList

class MessageSuggestionsSheet : BottomSheetDialogFragment() {

    internal lateinit var binding: MessageSuggestionsBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        binding =
            DataBindingUtil.inflate(inflater, R.layout.dialog_message_suggestions, container, false)
        return binding.root
    }

    companion object {
        fun newInstance(suggestions: ArrayList<String>?): MessageSuggestionsSheet {
            val fragment = MessageSuggestionsSheet()
            val args = Bundle()
            args.putStringArrayList("MESSAGE_SUGGESTIONS", suggestions)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val suggestions = arguments?.getStringArrayList("MESSAGE_SUGGESTIONS")
        // A null or empty list leaves the RecyclerView without an adapter, so the sheet shows no
        // rows. Otherwise the parent fragment must be a MessageFragment, because the cast throws
        // for any other parent.
        if (!suggestions.isNullOrEmpty())
            binding.rvSuggestions.adapter = AnyFeedLiveUpcomingAdapter(requireActivity() as AppCompatActivity, parentFragment as MessageFragment, this, arguments?.getStringArrayList("MESSAGE_SUGGESTIONS") as ArrayList<String>)
    }
}

/*
 * Shows the reactions to a message, passed as an argument list together with a title. For the
 * title "All", the reactions are first collapsed into one entry per emoji and type. Each entry
 * carries a comma-joined string of the names of the members who reacted. For any other title, the
 * list is shown as given, and either way the result goes to ReactionsAdapter.
 */
package app.cylara

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import adapter.ReactionsAdapter
import app.databinding.MembersBinding
import util.FormatUtils
import model.MessageItem
import com.mathongo.courses.R

class MembersFragment : Fragment() {
    lateinit var binding: MembersBinding
    private var reactions: List<MessageItem>? = null
    private var title: String? = ""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_members, container, false)
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        title = arguments?.getString("EXTRA_TITLE")
        reactions = arguments?.getParcelableArrayList("REACTIONS_LIST")
        // equals on a nullable String makes a null title simply not match.
        if (title.equals("All")) {


            val list = mutableListOf<MessageItem>()
            val map = hashMapOf<String, ArrayList<MessageItem>>()
            // Group reactions by emoji and type
            reactions?.forEach { item ->
                val key = item.emoji!!.plus("^^^")
                    .plus(item.type)

                val list = map[key] ?: arrayListOf()
                list.add(item)
                map[key] = list
            }

            // Entries come out in HashMap order, not in the order the reactions arrived.
            map.forEach { (key, value) ->
                val item = MessageItem()
                item.key = key
                value.forEach {
                    if (it.member != null) {
                        val memberNames = FormatUtils.getMemberName(it.member!!)

                        // Names accumulate as "A", then "A, B"; items without a member add
                        // nothing.
                        item.names = if (item.names.isNullOrEmpty()) memberNames else "" + item.names + ", " + memberNames
                    }
                }
                list.add(item)
            }
            reactions = list
        }

        // When the argument list is missing, no adapter is set.
        reactions?.let {
            binding.membersList.adapter = ReactionsAdapter(requireActivity() as AppCompatActivity, it as ArrayList<MessageItem>)
        }
    }

    companion object {
        fun newInstance(title: String?, list: ArrayList<MessageItem>?): MembersFragment {
            val fragment = MembersFragment()
            val args = Bundle().apply {
                putString("EXTRA_TITLE", title)
                putParcelableArrayList("REACTIONS_LIST", list)
            }
            fragment.arguments = args
            return fragment
        }
    }
}

/*
 * Shows every reaction on a message in a bottom-aligned dialog, with one pager tab per reaction
 * group. onViewCreated groups the message's items by title and type and adds an "All" group
 * holding every item. It hands the resulting map to a SessionPagerAdapter, wrapped in a
 * WrappedPagerAdapter, which backs the view pager and the tab layout.
 */
package app.cylara

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import app.R
import adapter.SessionPagerAdapter
import model.MessageItem
import model.MessageModel
import app.databinding.ReactionsDialogBinding
import app.pager.WrappedPagerAdapter
import java.util.ArrayList
import java.util.HashMap

class ReactionsDialogFragment : DialogFragment() {

    internal lateinit var binding: ReactionsDialogBinding
    private lateinit var pagerAdapter: SessionPagerAdapter
    private lateinit var wrappedAdapter: WrappedPagerAdapter

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // requestFeature has to run before the dialog gets its content, which is why it is called
        // here rather than in onStart.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        // Tapping outside or pressing back closes the dialog, and the gravity pins it to the
        // bottom of the screen.
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.window?.attributes?.gravity = Gravity.BOTTOM

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding =
            DataBindingUtil.inflate(inflater, R.layout.dialog_all_reactions, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // Size and background are applied again when the dialog starts, so the window keeps
            // full width, wrapped height and a transparent background while it is shown.
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        }
    }

    companion object {

        fun newInstance(messageModel: MessageModel): ReactionsDialogFragment {
            val fragment = ReactionsDialogFragment()
            val args = Bundle()
            args.putParcelable("MESSAGE", messageModel)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val message = arguments?.getParcelable<MessageModel>("MESSAGE")
        val reactionGroups: HashMap<String, ArrayList<MessageItem>> = hashMapOf()
        // Group items by title and type, and also collect every item under "All"
        message?.items?.let {
            for (data in it) {
                // Keys join title and type with "^^^", so items titled "Like" with types "a" and
                // "b" fall into two groups. For three items where two share a title and type, the
                // map holds groups of 2 and 1 plus "All" with 3. Each item's title must be
                // non-null, because !! throws otherwise.
                var key = "${data.title!!}^^^${data.type}"
                var group: ArrayList<MessageItem>? = reactionGroups[key]
                val value = group ?: ArrayList()
                value.add(data)
                reactionGroups.put(key, value)

                key = "All"
                group = reactionGroups[key]
                // "All" receives every item in the loop, so it lists the items in their original
                // order. A message with no items leaves the map empty, without even an "All" key.
                val all = if (group.isNullOrEmpty()) ArrayList() else group
                all.add(data)
                reactionGroups.put(key, all)
            }
        }
        pagerAdapter = SessionPagerAdapter(childFragmentManager)
        wrappedAdapter = WrappedPagerAdapter(pagerAdapter)
        wrappedAdapter.configure(1)
        binding.viewPager.adapter = wrappedAdapter
        // The groups are set only after the wrapped adapter is attached to the pager. The refresh
        // and the tab linking come after that.
        pagerAdapter.setItems(reactionGroups)

        wrappedAdapter.refresh()
        binding.tabLayout.setUpWithViewPager(binding.viewPager)
        // The jump to offsetAmount happens only on first creation, so a restored dialog keeps the
        // page the pager brings back.
        if (savedInstanceState == null)
            binding.tabLayout.setCurrentItem(binding.viewPager.offsetAmount, false)

    }
}

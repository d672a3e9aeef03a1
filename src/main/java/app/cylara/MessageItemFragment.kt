/*
 * Renders one message as a standalone fragment. It reuses the parent MessageFragment's
 * messageAdapter to prepare the message and bind its text, and the parent's renderReactions for
 * the reaction row. The message arrives through the "MESSAGE" argument set by newInstance.
 * onViewCreated then fills in the name, avatar, description, reactions and assets, and hides the
 * three hidden-preview views.
 */
package app.cylara

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import app.R
import app.community.messages.adapters.AssetAdapter
import model.AssetModel
import model.MessageModel
import app.community.databinding.MessageItemBinding
import util.CropSettings
import util.FormatUtils

class MessageItemFragment : Fragment() {

    internal lateinit var binding: MessageItemBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding =
            DataBindingUtil.inflate(inflater, R.layout.item_message, container, false)
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    companion object {

        fun newInstance(message: MessageModel?): MessageItemFragment {
            val fragment = MessageItemFragment()
            val args = Bundle()
            args.putParcelable("MESSAGE", message)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val message = arguments?.getParcelable<MessageModel>("MESSAGE")
        // The fragment must be a child of MessageFragment and must be given a non-null message.
        // The cast and the !! assertion throw otherwise.
        val parentFragment = (getParentFragment() as MessageFragment)
        val msg = parentFragment.messageAdapter?.prepareMessage(message!!)
        val memberCount = msg?.member?.count ?: 0

        // A member count of exactly 1 pads the display name with one space on each side and gives
        // it a yellow background. Any other count, including the 0 used when msg or its member is
        // null, shows the plain name on a transparent background.
        if (memberCount == 1) {
            binding.txtName.text = " ${msg?.let { if (it.member != null) FormatUtils.displayName(it.member!!) else null }} "
            binding.txtName.setBackgroundColor(Color.parseColor("#F8D372"))
        } else {
            binding.txtName.text = msg?.let { if (it.member != null) FormatUtils.displayName(it.member!!) else null }
            binding.txtName.setBackgroundColor(Color.TRANSPARENT)
        }

        parentFragment.messageAdapter?.bindMessageText(activity as AppCompatActivity, msg, binding.txtMessage)

        CropSettings.loadAvatar(binding.imgAvatar, msg?.member?.avatar, binding.txtInitials, FormatUtils.displayName(msg?.member), msg?.member?.thumbnail)
        binding.txtDescription.text = msg?.let { if (it.description != null) FormatUtils.formatText(it.description!!) else null }

        // Reactions and assets are bound only when the adapter returned a message. The asset list
        // is shown only when the embeds hold at least one asset, and is hidden otherwise.
        if (msg != null) {
            binding.flowReactions.visibility = View.VISIBLE
            parentFragment.renderReactions(msg, binding.flowReactions)
            if (!msg.embeds?.assets.isNullOrEmpty()) {
                binding.rvAssets.visibility = View.VISIBLE
                binding.rvAssets.adapter = AssetAdapter(requireActivity() as AppCompatActivity, parentFragment, msg, msg.embeds?.assets
                    as ArrayList<AssetModel>)
            } else {
                binding.rvAssets.visibility = View.GONE
            }
        }

        // These three preview views are hidden in every case, whatever the message holds.
        binding.previewHiddenStart.visibility = View.GONE
        binding.previewHiddenMiddle.visibility = View.GONE
        binding.previewHiddenEnd.visibility = View.GONE
    }
}

/*
 * Shows a bottom-sheet confirmation for blocking or unblocking the author of one message.
 * newInstance packs the message and the mode flags into arguments, onCreate reads them back into
 * fields, and onViewCreated fills the icon, title, message and button text for the chosen mode.
 * When the dialog is shown, the sheet's peek height is set to the content height. Tapping the
 * button calls MemberSelector, shows a toast, posts a MessageBlockEvent on the default EventBus
 * and dismisses the sheet.
 */
package app.cylara

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import app.R
import app.collections.MessageBlockEvent
import model.MessageModel
import app.databinding.BlockUserBinding
import app.cylara.selector.MemberSelector
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.greenrobot.eventbus.EventBus

class BlockUserBottomSheet : BottomSheetDialogFragment() {

    internal lateinit var binding: BlockUserBinding

    /**
     * onViewCreated and onActionClick both check blockUser first, so the block branch wins if both
     * flags are true. If neither is true, the sheet shows default texts and the button does
     * nothing.
     */
    private var unblockUser = false
    private var blockUser = false
    private var fromComments = false
    private var userId: String? = null
    private var userName: String? = null
    private var messageModel: MessageModel? = null

    override fun getTheme(): Int = R.style.CustomBottomSheetDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Name and id come from the message's member. With no message or no member, both stay
        // null.
        if (arguments != null) {
            blockUser = arguments?.getBoolean("is_block_user") ?: false
            unblockUser = arguments?.getBoolean("is_unblock_user") ?: false
            fromComments = arguments?.getBoolean("is_from_comments") ?: false
            messageModel = arguments?.getParcelable("message_modal")
            userName = messageModel?.member?.name
            userId = messageModel?.member?.userId
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheetDialog: Dialog = super.onCreateDialog(savedInstanceState)
        // The listener runs only once the dialog is shown, after onCreateView has set binding,
        // which expandBottomSheet reads.
        bottomSheetDialog.setOnShowListener(DialogInterface.OnShowListener { dialog ->
            expandBottomSheet(this, dialog)
        })
        return bottomSheetDialog
    }

    companion object {

        fun newInstance(messageModel: MessageModel, isBlockUser: Boolean, isFromComments: Boolean): BlockUserBottomSheet {
            val fragment = BlockUserBottomSheet()
            val args = Bundle()
            args.putParcelable("message_modal", messageModel)
            args.putBoolean("is_block_user", isBlockUser)
            // The unblock flag is always stored as the negation of isBlockUser, so a sheet built
            // here has exactly one mode set.
            args.putBoolean("is_unblock_user", !isBlockUser)
            args.putBoolean("is_from_comments", isFromComments)
            fragment.arguments = args
            return fragment
        }

        private fun expandBottomSheet(fragment: BlockUserBottomSheet, dialogInterface: DialogInterface) {
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            // The Material sheet container is looked up by its library id. Its peek height is set
            // to the height of layoutContent, so the collapsed sheet shows the whole content
            // rather than a fixed part of it.
            val bottomSheet = bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout
            val behavior: BottomSheetBehavior<FrameLayout> = BottomSheetBehavior.from(bottomSheet)
            behavior.peekHeight = fragment.binding.layoutContent.height
        }

        /**
         * Both branches follow the same order: change the block state, show a toast, post an event
         * carrying the message and the new isBlocked value, then dismiss. The member's userId must
         * be non-null here, because the !! assertion throws otherwise.
         */
        private fun onActionClick(fragment: BlockUserBottomSheet, v: View) {
            if (fragment.blockUser) {
                MemberSelector.block(fragment.userId!!)
                Toast.makeText(fragment.requireActivity(), fragment.getString(R.string.blocked_success), Toast.LENGTH_LONG).show()
                val messageBlockEvent = MessageBlockEvent()
                messageBlockEvent.message = fragment.messageModel
                messageBlockEvent.isBlocked = true
                EventBus.getDefault().post(messageBlockEvent)
                fragment.dismiss()
            } else if (fragment.unblockUser) {
                MemberSelector.unblock(fragment.userId!!)
                Toast.makeText(fragment.requireActivity(), fragment.getString(R.string.unblocked_success), Toast.LENGTH_LONG).show()
                val messageBlockEvent = MessageBlockEvent()
                messageBlockEvent.message = fragment.messageModel
                messageBlockEvent.isBlocked = false
                EventBus.getDefault().post(messageBlockEvent)
                fragment.dismiss()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_block_user_bottom_sheet, container, false)
        // The view returned by super is ignored, and the bound root is what the sheet displays.
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (blockUser) {
            binding.imgIcon.setImageResource(R.drawable.ic_block_new)
            binding.btnAction.text = getString(R.string.yes_block_them)
            // Only the first space-separated word of the name goes into the message and button. A
            // name "A B" gives "A", and a null name gives an empty string. The title uses the full
            // name.
            binding.txtMessage.text = getString(R.string.block_user_message, userName?.split(" ")?.get(0) ?: "")
            binding.txtTitle.text = getString(R.string.block_user_, userName)
            binding.btnAction.text = getString(R.string.block_user_, userName?.split(" ")?.get(0) ?: "")
        } else if (unblockUser) {
            binding.imgIcon.setImageResource(R.drawable.ic_unblock_new)
            binding.btnAction.text = getString(R.string.yes_unblock_them)
            binding.txtMessage.text = getString(R.string.unblock_user_message)
            binding.txtTitle.text = getString(R.string.un_block_user_, userName)
            binding.btnAction.text = getString(R.string.un_block_user_, userName?.split(" ")?.get(0) ?: "")
        }

        binding.btnAction.setOnClickListener { v ->
            onActionClick(this, v)
        }
    }
}

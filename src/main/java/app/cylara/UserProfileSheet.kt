/*
 * Fills a profile bottom sheet from the member in its arguments, then decides which actions to
 * show. The audio room button needs the chat in the activity's message container to be showing the
 * channel the sheet was opened for. Report and block appear for anyone but the current user. Each
 * action dismisses the sheet after starting its flow.
 */
package app.cylara

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.util.ReportFlow
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.mathongo.courses.R
import model.Member
import util.FormatUtils
import util.ImageLoader
import util.SessionManager

/** A member's profile, for the community's creator, who can start an audio room with them, report or block them from here. */
class UserProfileSheet : BottomSheetDialogFragment() {
    companion object {
        /**
         * channelId and handle may be null. A null channel id hides the audio room unless the
         * chat's own id is also null.
         */
        fun newInstance(member: Member, channelId: String?, handle: String?) = UserProfileSheet().apply {
            arguments = Bundle().apply {
                putParcelable("MEMBER", member)
                putString("CHANNEL_ID", channelId)
                putString("HANDLE", handle)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_user_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val member = requireArguments().getParcelable<Member>("MEMBER")!!
        // A handle passed in the arguments wins over the member's username. The handle line shows
        // it after an @, or stays empty when both are null.
        val handle = requireArguments().getString("HANDLE") ?: member.username
        ImageLoader.loadAvatar(view.findViewById<ImageView>(R.id.profile_avatar)!!, member.avatarUrl,
            view.findViewById(R.id.profile_initials)!!, FormatUtils.displayName(member), member.thumbnail)
        view.findViewById<TextView>(R.id.profile_name)!!.text = FormatUtils.displayName(member)
        view.findViewById<TextView>(R.id.profile_handle)!!.text = handle?.let { "@$it" }
        view.findViewById<TextView>(R.id.profile_role)!!.text = member.role
        // The chat on screen in the channel the sheet was opened from
        val chat = requireActivity().supportFragmentManager.findFragmentById(R.id.message_container) as? MessageFragment
        view.findViewById<View>(R.id.btn_audio_room)!!.apply {
            // Compares the chat's channel id with the CHANNEL_ID argument. Two nulls count as
            // equal, so the button then shows.
            visibility = if (chat == null || chat.getChannelId() != requireArguments().getString("CHANNEL_ID")) View.GONE else View.VISIBLE
            setOnClickListener {
                // chat is non-null here, since the button is gone whenever it is null.
                MessageFragment.CylaRaLauncher(chat!!).onMemberSelected(member)
                dismiss()
            }
        }
        // Report and block share one visibility, which is gone on the current user's own profile.
        val others = if (member.userId == SessionManager.getCurrentUserId()) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.btn_report_member)!!.apply {
            visibility = others
            setOnClickListener { ReportFlow.reportMember(requireActivity(), member).also { dismiss() } }
        }
        view.findViewById<View>(R.id.btn_block_member)!!.apply {
            visibility = others
            setOnClickListener { ReportFlow.blockMember(requireActivity(), member).also { dismiss() } }
        }
    }
}

/*
 * Fills a locked community screen. onCreateView inflates its layout, then onViewCreated writes the
 * localized title, subtitle and button text through the cached view lookup. A tap on the button
 * opens the membership plan sheet and logs an analytics event. Views are looked up only from
 * onViewCreated onward, since findCachedView reads the fragment's view, which is null before
 * inflation.
 */
package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import app.resources.ViewIds
import app.utils.AnalyticsTracker
import com.google.android.material.button.MaterialButton
import com.mathongo.courses.R

/**
 * Locked community fragment
 * Shows "Become Member" button that opens the membership sheet
 */
class CommunityLockedFragment : BaseSessionFragment() {

    companion object CommunityLockedFragmentFactory {
        fun newInstance(): CommunityLockedFragment = CommunityLockedFragment()
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_community_locked, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupLockedContent()
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
    }
    
    /**
     * Each cast assumes the inflated layout holds a view with that id and that type. A missing id
     * makes findCachedView return null, and the cast then throws. The button is looked up twice;
     * the second lookup is served from the cache.
     */
    private fun setupLockedContent() {
        // Set title and description
        (findCachedView(ViewIds.txt_title) as AppCompatTextView).setText(applicationLevel.getLocalizedString(R.string.want_to_participate_in_this_conversation, "want_to_participate_in_this_conversation"))
        (findCachedView(ViewIds.txt_sub_title) as AppCompatTextView).setText(applicationLevel.getLocalizedString(R.string.join_any_community_to_chat_or_ask_your_questions, "join_any_community_to_chat_or_ask_your_questions"))
        
        // Set up Become Member button
        (findCachedView(ViewIds.btn_become_member) as MaterialButton).setText(applicationLevel.getLocalizedString(R.string.become_a_member, "become_a_member"))
        (findCachedView(ViewIds.btn_become_member) as MaterialButton).setOnClickListener { view ->
            onBecomeMemberClicked(view)
        }
    }
    
    /**
     * The sheet is shown on the activity's fragment manager rather than childFragmentManager, so
     * the activity owns it. The same source string, "community_dashboard", goes to the sheet and
     * to the tracked event.
     */
    private fun onBecomeMemberClicked(view: View) {
        val membershipSheet = MembershipPlanSheet.newInstance("community_dashboard")
        membershipSheet.show(requireActivity().supportFragmentManager, membershipSheet.tag)
        AnalyticsTracker.trackEvent("community_dashboard")
    }
}

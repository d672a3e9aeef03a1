package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import app.billing.PublicForumFragment
import app.resources.ViewIds
import com.mathongo.courses.R

/**
 * Community fragment that hosts PublicForumFragment
 */
class CommunityFragment : BaseSessionFragment() {

    
    companion object CommunityFragmentFactory {
        fun create(): CommunityFragment = CommunityFragment()
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_community, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupCommunityContent()
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
    }
    
    /**
     * The cast throws if txt_title is missing, since findCachedView then returns null.
     */
    private fun setupCommunityContent() {
        (findCachedView(ViewIds.txt_title) as AppCompatTextView).setText(applicationLevel.getLocalizedString(R.string.community, "community"))
        // Runs from onViewCreated because frame_container lives in this fragment's layout; replace
        // drops any forum fragment already in it. In the new community, HomeActivity opens this only
        // for a user without access: the members' prompt takes the forum's place.
        childFragmentManager.beginTransaction()
            .replace(R.id.frame_container, if (sessionUtility.isNewCommunity()) CommunityLockedFragment.newInstance() else PublicForumFragment())
            .commit()
    }
}

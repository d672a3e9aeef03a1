/*
 * Builds the library tab in one of two forms, chosen by a config flag: a ViewPager with Courses
 * and Webinars tabs, or a frame holding CourseSyncState plus a row of action buttons.
 * onViewCreated sets the title, picks the form by switching the visibility of the pager container
 * and the frame, and then wires four action buttons that each start an activity. All view access
 * goes through findCachedView, so it needs the view from onCreateView and a layout that holds
 * every id used, whichever form is shown.
 */
package app.dialogs

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewpager.widget.ViewPager
import app.billing.CourseSyncState
import adapter.LibraryPagerAdapter
import app.resources.ViewIds
import utils.ArgumentKeys
import com.google.android.material.tabs.TabLayout
import com.mathongo.courses.R
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.ArchiveCoursesActivity
import com.galridex.reader.activity.LibrarySearchActivity
import com.galridex.reader.activity.RedeemCouponActivity
import com.galridex.reader.fragments.BookmarksActivity

/**
 * Library fragment showing either a tabbed pager or CourseSyncState with library actions
 */
class LibraryFragment : BaseSessionFragment() {

    
    companion object LibraryFragmentFactory {
        fun create(): LibraryFragment = LibraryFragment()
    }
    
    /**
     * Assigned in onViewCreated from the cached lookup. Reading either one before the first
     * onViewCreated throws UninitializedPropertyAccessException.
     */
    lateinit var searchButton: AppCompatImageButton
    lateinit var accessCodeButton: AppCompatImageButton
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_library, container, false)
    }
    
    /**
     * The flag defaults to false, so the CourseSyncState form is shown when no UIConfig
     * leftSidebar value is set. Click listeners are set after either branch, so the action buttons
     * respond in both forms.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (findCachedView(ViewIds.txt_title) as AppCompatTextView).setText(applicationLevel.getLocalizedString(R.string.library, "library"))
        searchButton = findCachedView(ViewIds.ib_search) as AppCompatImageButton
        accessCodeButton = findCachedView(ViewIds.ib_access_code) as AppCompatImageButton
        
        // Check UI config to determine which layout to show
        if (sessionUtility.getConfigFlag("UIConfig", "leftSidebar", false)) {
            // Show library pager with ViewPager and setup tabs
            (findCachedView(ViewIds.pager_container) as LinearLayoutCompat).visibility = View.VISIBLE
            (findCachedView(ViewIds.frame_container) as FrameLayout).visibility = View.GONE
            
            // Titles are in pager order, so tab position 0 is Courses and 1 is Webinars.
            // openLibrarySearch forwards that position.
            val tabTitles = arrayListOf("Courses", "Webinars")
            // The adapter is built on childFragmentManager, so its pages belong to this fragment.
            // setupWithViewPager then creates one tab per adapter page, using the adapter's
            // titles.
            val mAdapter = LibraryPagerAdapter(childFragmentManager, tabTitles)
            (findCachedView(ViewIds.library_pager) as ViewPager).adapter = mAdapter
            (findCachedView(ViewIds.tabs) as TabLayout).setupWithViewPager(findCachedView(ViewIds.library_pager) as ViewPager)
        } else {
            // Show simple library fragment with action buttons
            (findCachedView(ViewIds.pager_container) as LinearLayoutCompat).visibility = View.GONE
            (findCachedView(ViewIds.frame_container) as FrameLayout).visibility = View.VISIBLE
            
            // Setup library content
            setupLibraryContent()
        }
        
        // Set up click listeners for library action buttons
        setupClickListeners()
    }
    
    /**
     * super clears the view cache, so views from a destroyed layout are not returned once the view
     * is recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Sets the title again with the library icon at its start, hides the close button and shows
     * the action row. It then puts a fresh CourseSyncState in frame_container; replace removes any
     * fragment the container already held.
     */
    private fun setupLibraryContent() {
        (findCachedView(ViewIds.txt_title) as AppCompatTextView).setText(ApplicationLevel.getInstance().getLocalizedString(R.string.library, "library"))
        (findCachedView(ViewIds.txt_title) as AppCompatTextView).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_bottom_library, 0, 0, 0)
        (findCachedView(ViewIds.ib_close) as AppCompatImageButton).visibility = View.GONE
        (findCachedView(ViewIds.ll_library_actions) as LinearLayoutCompat).visibility = View.VISIBLE
        // Load CourseSyncState in frame container
        childFragmentManager.beginTransaction()
            .replace(R.id.frame_container, CourseSyncState())
            .commit()
    }
    
    /**
     * ib_bookmark is cast to AppCompatImageView, while the other three are image buttons. Each
     * cast throws if the id is missing or the view is of another type.
     */
    private fun setupClickListeners() {
        // Access Code button click listener
        (findCachedView(ViewIds.ib_access_code) as AppCompatImageButton).setOnClickListener { view ->
            openRedeemCoupon(view)
        }
        
        // Archived button click listener  
        (findCachedView(ViewIds.ib_archive) as AppCompatImageButton).setOnClickListener { view ->
            openArchiveCourses(view)
        }
        
        // Search button click listener
        (findCachedView(ViewIds.ib_search) as AppCompatImageButton).setOnClickListener { view ->
            openLibrarySearch(view)
        }
        
        // Bookmarks button click listener
        (findCachedView(ViewIds.ib_bookmark) as AppCompatImageView).setOnClickListener { view ->
            openBookmarks(view)
        }
    }

    private fun openRedeemCoupon(view: View) {
        val intent = Intent(requireActivity(), RedeemCouponActivity::class.java)
        startActivity(intent)
    }
    
    private fun openArchiveCourses(view: View) {
        val intent = Intent(requireActivity(), ArchiveCoursesActivity::class.java)
        startActivity(intent)
    }
    
    /**
     * Passes the tab selected in the pager form, for example 1 when Webinars is showing. TabLayout
     * reports -1 when no tab is selected.
     */
    private fun openLibrarySearch(view: View) {
        val intent = Intent(requireActivity(), LibrarySearchActivity::class.java)
            .putExtra(ArgumentKeys.TAB_POSITION, (findCachedView(ViewIds.tabs) as TabLayout).selectedTabPosition)
        startActivity(intent)
    }
    
    private fun openBookmarks(view: View) {
        val intent = Intent(requireActivity(), BookmarksActivity::class.java)
        startActivity(intent)
    }
}

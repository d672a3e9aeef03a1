/*
 * Shows the header and tab pager under the video in ExoPlayerActivity. The tabs are a course
 * discussion page and a description page. onCreateView inflates the binding, keeps the host
 * activity and calls readIntentExtras. That method copies the activity's intent extras into the
 * fields and then decides whether to attach the pager. TabsPagerAdapter reads allowDiscussion,
 * sample, itemId, courseId and itemDownloaded when each page is built, and passes them on as page
 * arguments. updateViewVisibility can only run after the binding exists.
 */
package app.billing

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.coursepage.CourseTabsBinding
import app.dialogs.BaseSessionFragment
import app.utils.AppConfig
import com.mathongo.courses.R
import com.galridex.reader.activity.ExoPlayerActivity

class CourseTabsFragment  : BaseSessionFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): CourseTabsFragment = CourseTabsFragment().apply {
            // An empty Bundle is set so that arguments is not null. onCreate's arguments block
            // does nothing with it.
            arguments = Bundle()
        }
    }

    /**
     * Stays true unless the intent carries ALLOW_DISCUSSION. It controls both the page count and
     * the page mapping in TabsPagerAdapter.
     */
    var allowDiscussion = true
        private set
    lateinit var binding: CourseTabsBinding
    private var itemTitle: String? = ""
    var itemId: String = ""
        private set
    var courseId: String = ""
        private set
    var sample = false
        private set
    /**
     * Set from whether the intent has COURSE_ID. Without it, neither the pager nor the tabs are
     * shown.
     */
    private var hasCourseId: Boolean = false
    var itemDownloaded: Boolean = false // Flag to track if item is downloaded
        private set

    lateinit var exoPlayerActivity: ExoPlayerActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding =
            CourseTabsBinding.inflate(inflater, container, false)
        val root: View = binding.root
        // The cast throws if the fragment is hosted by any other activity. The intent is read only
        // after the binding exists, because readIntentExtras writes into it.
        exoPlayerActivity = activity as ExoPlayerActivity
        readIntentExtras()
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun readIntentExtras() {
        val intent = exoPlayerActivity.intent
        // Only the course branch reads IS_SAMPLE, COURSE_ID and ALLOW_DISCUSSION. Otherwise
        // courseId stays empty and sample stays false.
        if (intent.hasExtra("COURSE_ID")) {
            hasCourseId = true
            sample = intent.getBooleanExtra("IS_SAMPLE", false)
            itemId = intent.getStringExtra("ITEM_ID") ?: ""
            courseId = intent.getStringExtra("COURSE_ID") ?: ""
            itemTitle = intent.getStringExtra("ITEM_TITLE")
            if (intent.hasExtra("ALLOW_DISCUSSION")) {
                allowDiscussion = intent.getBooleanExtra("ALLOW_DISCUSSION", true)
            }
        } else {
            hasCourseId = false
            itemId = intent.getStringExtra("ITEM_ID") ?: ""
            itemTitle = intent.getStringExtra("ITEM_TITLE")

        }

       binding.titleText.text = itemTitle

        if (hasCourseId) {
            // A pager is attached when discussion is allowed, or when discussion is disabled
            // app-wide. For example, allowDiscussion false with discussion disabled in AppConfig
            // gives a one-page pager showing only the description. allowDiscussion false with
            // discussion enabled gets no adapter, only the white background.
            if (allowDiscussion || !AppConfig.getInstance().isCourseDiscussionEnabled()) {
                setupViewPager()
            } else {
                binding.contentLayout.setBackgroundColor(resources.getColor(R.color.white_bg))
                binding.viewPager.setBackgroundColor(resources.getColor(R.color.white_bg))
            }
        } else {
            binding.contentLayout.setBackgroundColor(resources.getColor(R.color.white_bg))
            binding.viewPager.setBackgroundColor(resources.getColor(R.color.white_bg))
        }
    }

    /**
     * In portrait, the title is shown, and the tabs and pager are shown only for a course. In
     * landscape all three are hidden, leaving the video to fill the screen.
     */
    fun updateViewVisibility() {
        if (this.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (hasCourseId) {
                binding.tabLayout.visibility = View.VISIBLE
                binding.viewPager.visibility = View.VISIBLE
            } else {
                binding.viewPager.visibility = View.GONE
                binding.tabLayout.visibility = View.GONE
            }
            binding.titleText.visibility = View.VISIBLE
        } else {
            binding.viewPager.visibility = View.GONE
            binding.tabLayout.visibility = View.GONE
            binding.titleText.visibility = View.GONE
        }
    }

    fun setupViewPager() {
        val pagerAdapter = TabsPagerAdapter(childFragmentManager)
        binding.viewPager.setAdapter(pagerAdapter)
        binding.tabLayout.setupWithViewPager(binding.viewPager)
    }

    /**
     * With discussion allowed, position 0 is discussion and 1 is description. Otherwise the single
     * position 0 is remapped to the description.
     */
    inner class TabsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        private val titles = arrayOf(
            mApp.getSpString(R.string.coursediscussion, "coursediscussion"),
            mApp.getSpString(R.string.coursedescription, "coursedescription")
        )

        override fun getCount(): Int {
            // Matches the remap in getItem and getPageTitle. The single page must be the
            // description, not titles[0].
            return if (allowDiscussion) 2 else 1
        }

        override fun getItem(position: Int): Fragment {
            var fragment: Fragment? = null
            var pos = position
            if (!allowDiscussion) {
                // Because getCount is at most 2 and this remap applies, pos is always 0 or 1. That
                // is why the non-null assertion on fragment below holds.
                pos = 1
            }

            when (pos) {
                0 -> {
                    fragment = CourseDiscussionFragment()
                    val bundle = Bundle()
                    bundle.putString("FEED_TYPE", "All")
                    bundle.putBoolean("FROM_COURSE_TAB", true)
                    bundle.putBoolean("IS_SAMPLE", sample)
                    bundle.putString("CIRCLE_ID", "")
                    bundle.putString("ITEM_ID", itemId)
                    bundle.putString("COURSE_ID", courseId)
                    bundle.putString("DISCUSSION_TYPE", "")
                    // The discussion page is always told the item is a video and not downloaded.
                    // The description page gets the itemDownloaded field instead.
                    bundle.putBoolean("IS_DOWNLOADED", false)
                    bundle.putBoolean("IS_VIDEO", true)
                    fragment.arguments = bundle
                }

                1 -> {
                    fragment = CourseDescriptionFragment()
                    val bundle = Bundle()
                    bundle.putString("ITEM_ID", itemId)
                    bundle.putString("COURSE_ID", courseId)
                    bundle.putBoolean("IS_SAMPLE", sample)
                    bundle.putBoolean("IS_ITEM_DOWNLOADED", itemDownloaded)
                    fragment.arguments = bundle
                }
            }
            return fragment!!
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return if (allowDiscussion) {
                titles[position]
            } else {
                titles[1] // Return the second title if discussion is not allowed
            }
        }
    }


}

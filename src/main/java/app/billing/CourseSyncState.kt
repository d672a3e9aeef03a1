package app.billing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.mathongo.courses.R

/**
 * The library's content on the home tab: the tab bar that the library pager (LibraryFragment) drives,
 * over my courses and my eBooks. syncInProgress is set while a course is imported from storage.
 */
class CourseSyncState : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_course_sync_state, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().replace(R.id.library_container, libraryPager("")).commit()
        }
    }

    companion object {
        @JvmField
        var syncInProgress = false

        /** The library pager for the LIBRARY tab; a search query opens it at "All eBooks". */
        @JvmStatic
        fun libraryPager(searchQuery: String) = LibraryFragment().apply {
            arguments = Bundle().apply {
                putString("TAB_TITLE", "LIBRARY")
                putString("SUB_TAB_TITLE", "")
                putString("SEARCH_QUERY", searchQuery)
            }
        }
    }
}

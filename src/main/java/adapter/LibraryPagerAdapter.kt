package adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.billing.MyBooksFragment
import app.billing.MyCoursesFragment
import app.billing.WebinarSearchFragment

/**
 * The library's pages by title: "Courses" is my courses, "Webinars" the webinars, and the eBook
 * titles ("Recent", "All eBooks", "Downloaded") my eBooks.
 */
class LibraryPagerAdapter private constructor(fm: FragmentManager, private val titles: List<String>, private val searchQuery: String) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /** The home tab's pager, one page per title. */
    constructor(fm: FragmentManager, titles: ArrayList<String>) : this(fm, titles, "")

    /**
     * The pager of an app tab: for LIBRARY the home pages (courses, webinars) and then the eBook
     * lists, "All eBooks" third. Positions 0 and 1 mean the same in both pagers (search reads them).
     */
    constructor(fm: FragmentManager, tabTitle: String, searchQuery: String) :
        this(fm, if (tabTitle == "LIBRARY") listOf("Courses", "Webinars", "All eBooks", "Downloaded", "Recent") else listOf("Courses", "Webinars"), searchQuery)

    override fun getCount() = titles.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]

    override fun getItem(position: Int): Fragment = when (val title = titles[position]) {
        "Courses" -> MyCoursesFragment.newInstance(false, searchQuery)
        "Webinars" -> WebinarSearchFragment().also { page ->
            // The webinar list is the search with no words, run once the page has its view.
            page.viewLifecycleOwnerLiveData.observeForever { owner -> if (owner != null) page.search(searchQuery) }
        }
        else -> MyBooksFragment.newInstance(title, searchQuery)
    }
}

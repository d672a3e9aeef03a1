/*
 * Runs a search with the trimmed text each time the button is tapped. For the webinars tab it
 * reuses the WebinarSearchFragment already in the container, or puts a new one in and searches it
 * at once. Otherwise it replaces the container with a fresh library pager built for the query.
 */
package com.galridex.reader.activity

import android.os.Bundle
import android.widget.EditText
import app.billing.CourseSyncState
import app.billing.WebinarSearchFragment
import com.galridex.reader.home.activities.BaseActivity
import com.mathongo.courses.R
import utils.ArgumentKeys

/**
 * Searches the library: from the Webinars tab (TAB_POSITION 1) the webinars, else my courses and
 * eBooks, shown in the library pager opened at "All eBooks".
 */
class LibrarySearchActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_library_search)
        findViewById<android.view.View>(R.id.btn_search).setOnClickListener {
            search(findViewById<EditText>(R.id.search_input).text.toString().trim())
        }
    }

    private fun search(query: String) {
        // Without a tab extra the value is -1, so the library branch runs.
        if (intent.getIntExtra(ArgumentKeys.TAB_POSITION, -1) == 1) {
            val current = supportFragmentManager.findFragmentById(R.id.frame_container) as? WebinarSearchFragment
            if (current != null) return current.search(query)
            val page = WebinarSearchFragment()
            // commitNow attaches the fragment synchronously, before search is called on it.
            supportFragmentManager.beginTransaction().replace(R.id.frame_container, page).commitNow()
            page.search(query)
        } else {
            // Every search builds a new pager that replaces the previous one.
            supportFragmentManager.beginTransaction().replace(R.id.frame_container, CourseSyncState.libraryPager(query)).commit()
        }
    }
}

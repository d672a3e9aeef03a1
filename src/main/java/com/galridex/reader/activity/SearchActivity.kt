package com.galridex.reader.activity

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import app.billing.WebinarSearchFragment
import com.galridex.reader.home.activities.BaseActivity
import com.mathongo.courses.R

/** Full search: a query field over the webinar and live-session results (WebinarSearchFragment). */
class SearchActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_search)
        val results = supportFragmentManager.findFragmentById(R.id.frame_container) as? WebinarSearchFragment
            ?: WebinarSearchFragment().also {
                supportFragmentManager.beginTransaction().replace(R.id.frame_container, it).commitNow()
            }
        val field = findViewById<EditText>(R.id.search_field)
        field.setOnEditorActionListener { v, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEARCH).also { if (it) results.search(v.text.toString()) }
        }
        findViewById<View>(R.id.search_go).setOnClickListener { results.search(field.text.toString()) }
        findViewById<View>(R.id.clear_search).setOnClickListener {
            field.setText("")
            results.clearSearchResults()
        }
        findViewById<View>(R.id.back_button).setOnClickListener { onBackPressed() }
    }
}

/*
 * Two buttons and a search field each replace the fragment in frame_container with a new
 * AffiliateLinksFragment built from the current mode and an optional query. isLink is the shared
 * state: the buttons set it and show reads it for every new fragment.
 */
package com.galridex.reader.home.activities

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.billing.AffiliateLinksFragment
import com.mathongo.courses.R

/**
 * The affiliate dashboard, opened from the account tab and HomeActivity: hosts
 * AffiliateLinksFragment for the user's links or codes, with a title search.
 */
class AffiliateActivity : AppCompatActivity() {

    /**
     * Starts true, so the first fragment lists links.
     */
    private var isLink = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_affiliate)
        // Switching mode drops any typed search, because show gets null.
        findViewById<TextView>(R.id.btn_affiliate_links).setOnClickListener { isLink = true; show(null) }
        findViewById<TextView>(R.id.btn_affiliate_codes).setOnClickListener { isLink = false; show(null) }
        val search = findViewById<EditText>(R.id.et_affiliate_search)
        // A blank query becomes null, so the fragment gets no SEARCH_QUERY and lists everything.
        search.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) show(v.text.toString().trim().ifEmpty { null })
            // Returning true only for the search action consumes it and leaves other editor
            // actions to their default handling.
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
        // After a recreation the fragment manager puts back the previous fragment, so showing one
        // again here would replace it.
        if (savedInstanceState == null) show(null)
    }

    private fun show(query: String?) {
        val args = Bundle()
        args.putBoolean("IS_LINK", isLink)
        if (query != null) args.putString("SEARCH_QUERY", query)
        val fragment = AffiliateLinksFragment()
        fragment.arguments = args
        // replace, not add, keeps a single fragment in the container.
        supportFragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit()
    }

    override fun onTitleChanged(title: CharSequence?, color: Int) {
        super.onTitleChanged(title, color)
        // If the layout has no page_title, the ?. skips the update.
        findViewById<TextView>(R.id.page_title)?.text = title
    }
}

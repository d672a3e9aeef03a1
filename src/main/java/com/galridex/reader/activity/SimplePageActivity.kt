package com.galridex.reader.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.mathongo.courses.R

/**
 * A page opened by an Intent that shows its title (the manifest label) and what its extras carry;
 * back returns.
 */
open class SimplePageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_page)
        findViewById<TextView>(R.id.page_title).text = title
        val extras = intent.extras
        findViewById<TextView>(R.id.page_extras).text =
            extras?.keySet()?.sorted()?.joinToString("\n") { "$it: ${extras.get(it)}" } ?: ""
    }
}

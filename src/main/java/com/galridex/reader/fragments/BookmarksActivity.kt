package com.galridex.reader.fragments

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.mathongo.courses.R

/** The bookmarks screen: its title and, until bookmarks are kept, the empty text. */
class BookmarksActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_library_text)
        findViewById<TextView>(R.id.txt_title).setText(R.string.library_bookmarks)
        findViewById<TextView>(R.id.txt_content).setText(R.string.library_no_bookmarks)
    }
}

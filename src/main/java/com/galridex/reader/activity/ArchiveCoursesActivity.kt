/*
 * Fills the whole window with MyCoursesFragment, created with true and an empty string, and adds
 * nothing else.
 */
package com.galridex.reader.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.billing.MyCoursesFragment

/** My archived courses, where a course can be unhidden. */
class ArchiveCoursesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start: after recreation the fragment manager restores the fragment, and
        // replacing it again would rebuild it needlessly.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, MyCoursesFragment.newInstance(true, "")).commit()
        }
    }
}

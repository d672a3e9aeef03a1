package com.galridex.reader.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.mathongo.courses.R

/**
 * A store item's page in its plainest form (title and extras: COURSE_WEB_URL, ITEM_TYPE). A
 * package's page leads to its contents (StorePackageDetailActivity).
 */
class CourseDetailActivity : SimplePageActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getStringExtra("ITEM_TYPE") != "packages") return
        val contents = Button(this)
        contents.setText(R.string.store_view_contents)
        contents.setOnClickListener {
            startActivity(Intent(this, StorePackageDetailActivity::class.java)
                .putExtra(StorePackageDetailActivity.PACKAGE_ID, intent.getStringExtra("COURSE_WEB_URL")))
        }
        (findViewById<View>(R.id.page_extras).parent as ViewGroup).addView(contents)
    }
}

/*
 * A horizontal row holding a single-line search field, which takes all spare width, and a cancel
 * icon at its end. Tapping the icon empties the field. The icon starts hidden, and callers show or
 * hide it through setShowCancelIcon.
 */
package com.community.customeview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.mathongo.courses.R

/** The chat's search bar: the query field and a cancel icon that clears it. */
class UnSearchAndMentionHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    val searchEditText = EditText(context).apply {
        hint = context.getString(R.string.search_messages)
        setSingleLine()
    }
    val cancelBtn = ImageView(context).apply {
        setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        contentDescription = context.getString(android.R.string.cancel)
        setOnClickListener { searchEditText.text.clear() }
    }

    init {
        gravity = Gravity.CENTER_VERTICAL
        // Zero width with weight 1 lets the field fill whatever width the icon leaves.
        addView(searchEditText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(cancelBtn)
        // GONE rather than INVISIBLE, so the field also takes the icon's width while it is hidden.
        setShowCancelIcon(false)
    }

    fun setShowCancelIcon(show: Boolean) {
        cancelBtn.visibility = if (show) VISIBLE else GONE
    }
}

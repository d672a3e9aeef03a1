/*
 * The row's only view is the TextView itself, so sessionName and getRoot return the same view.
 * inflate casts PlainDataBinding's result to TextView and fails on any other root.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import app.community.databinding.PlainDataBinding
import com.mathongo.courses.R

/** session_item: one suggested message. */
class SessionItemBinding(val sessionName: TextView) : ViewBinding {
    override fun getRoot() = sessionName

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            SessionItemBinding(PlainDataBinding.inflate(inflater, R.layout.session_item, parent, attachToParent) as TextView)
    }
}

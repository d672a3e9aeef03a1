package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import app.community.databinding.PlainDataBinding
import com.mathongo.courses.R

/** expandable_item: a row of an expandable list (a group's title or one of its lines). */
class ExpandableItemBinding(private val rootView: TextView) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ExpandableItemBinding(PlainDataBinding.inflate(inflater, R.layout.expandable_item, parent, attachToParent) as TextView)
    }
}

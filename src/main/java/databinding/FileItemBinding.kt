/*
 * Finds each view of a recent-file row by id once, when the binding is built, so an adapter can
 * fill the icon, preview, title and details directly. inflate goes through PlainDataBinding and
 * wraps the view it returns.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import app.community.databinding.PlainDataBinding
import com.mathongo.courses.R

/** file_item: a row of a channel's recent files. */
class FileItemBinding(private val rootView: View) : ViewBinding {
    override fun getRoot() = rootView

    /**
     * Each lookup is non-null asserted, so a layout missing one of these ids fails when the
     * binding is created, not when the row is filled.
     */
    val iconImage: ImageView = rootView.findViewById(R.id.icon_image)!!
    val previewImage: ImageView = rootView.findViewById(R.id.preview_image)!!
    val titleText: TextView = rootView.findViewById(R.id.title_text)!!
    val detailsText: TextView = rootView.findViewById(R.id.details_text)!!

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FileItemBinding(PlainDataBinding.inflate(inflater, R.layout.file_item, parent, attachToParent))
    }
}

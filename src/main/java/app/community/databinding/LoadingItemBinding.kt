package app.community.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.mathongo.courses.R

/** loading_item: the spinner row of a message list while a page loads. */
class LoadingItemBinding(private val rootView: View) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            LoadingItemBinding(PlainDataBinding.inflate(inflater, R.layout.loading_item, parent, attachToParent))
    }
}

package app.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import app.community.databinding.PlainDataBinding
import com.mathongo.courses.R

/** fragment_recent_files: a channel's recent files, or the line saying there are none. */
class RecentFilesBinding(root: View) : PlainDataBinding(root) {
    constructor(component: DataBindingComponent?, root: View) : this(root)

    @JvmField val filesList: RecyclerView = find(R.id.files_list)
    @JvmField val emptyView: View = find(R.id.empty_view)
}

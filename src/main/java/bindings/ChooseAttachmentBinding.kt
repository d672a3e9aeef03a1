package bindings

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import app.community.databinding.PlainDataBinding
import com.mathongo.courses.R

/** dialog_choose_attachment, under the short generated names the dialog reads. */
class ChooseAttachmentBinding(root: View) : PlainDataBinding(root) {
    constructor(component: DataBindingComponent?, root: View) : this(root)

    @JvmField val A: View = find(R.id.option_gallery)
    @JvmField val B: View = find(R.id.option_camera)
    @JvmField val C: RecyclerView = find(R.id.recent_list)
    @JvmField val D: View = find(R.id.recent_header)
    @JvmField val y: View = find(R.id.btn_send_recent)
    @JvmField val z: View = find(R.id.option_file)
}

/*
 * Binds the attachment chooser's views by id from the root view when the binding is built.
 */
package bindings

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import app.community.databinding.PlainDataBinding
import com.mathongo.courses.R

/** dialog_choose_attachment: the camera, gallery and file options and the recent images. */
class ChooseAttachmentBinding(root: View) : PlainDataBinding(root) {
    /**
     * The data-binding component is ignored; this form lets the mapper build it like the other
     * bindings.
     */
    constructor(component: DataBindingComponent?, root: View) : this(root)

    @JvmField val optionGallery: View = find(R.id.option_gallery)
    @JvmField val optionCamera: View = find(R.id.option_camera)
    @JvmField val recentList: RecyclerView = find(R.id.recent_list)
    @JvmField val recentHeader: View = find(R.id.recent_header)
    @JvmField val btnSendRecent: View = find(R.id.btn_send_recent)
    @JvmField val optionFile: View = find(R.id.option_file)
}

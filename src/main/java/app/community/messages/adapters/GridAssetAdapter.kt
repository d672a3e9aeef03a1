/*
 * Shows a message's images as a grid of thumbnails loaded through ImageLoader. A tap hands the
 * tapped image, the full image list and the message to SharedFiles.openFile, and a long press goes
 * to MessageFragment's attachment listener.
 */
package app.community.messages.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.cylara.MessageFragment
import com.mathongo.courses.R
import model.AssetModel
import model.MessageModel
import util.SharedFiles
import util.ImageLoader

/** A message's pictures as a grid; a tap opens the picture. */
class GridAssetAdapter(
    private val activity: AppCompatActivity,
    private val fragment: MessageFragment,
    private val message: MessageModel,
    private val images: ArrayList<AssetModel>,
) : RecyclerView.Adapter<GridAssetAdapter.Holder>() {
    /**
     * The image view is found once per holder; the !! makes a layout without that id fail when the
     * holder is created.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.attachment_image)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(activity).inflate(R.layout.item_attachment, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        ImageLoader.loadImage(holder.image, images[position].url)
        // Each tap passes the whole images list along with the chosen image, the same arguments
        // AssetAdapter passes for its file rows.
        holder.itemView.setOnClickListener { SharedFiles.openFile(activity, fragment, images[position], message, images, "message") }
        holder.itemView.setOnLongClickListener(MessageFragment.AttachmentLongClickListener(message, fragment))
    }

    override fun getItemCount() = images.size
}

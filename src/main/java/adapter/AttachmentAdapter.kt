/*
 * Binds a caller-owned list of media items to thumbnail rows and changes that same list in place
 * when rows are tapped. Selection is a flag stored on each MediaItem, so it survives rebinding and
 * getSelectedItems can read it back at any time. Removal in the composer strip deletes the item
 * from the shared list itself, so the caller sees the shorter list at once.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.cylara.ChooseAttachmentDialog
import com.bumptech.glide.Glide
import com.mathongo.courses.R
import models.MediaItem
import java.io.File

/**
 * Media as thumbnails. In the attachment picker (dialog set) a tap selects or unselects an item;
 * in the composer's strip a tap removes it and a long press hands it to onLongPress.
 */
class AttachmentAdapter(
    private val activity: AppCompatActivity,
    private val items: ArrayList<MediaItem>,
    private val dialog: ChooseAttachmentDialog?,
) : RecyclerView.Adapter<AttachmentAdapter.Holder>() {
    /**
     * Invoked only after the item is gone from the list and the rows are refreshed, so the
     * listener already sees the new size.
     */
    var onRemoved: (() -> Unit)? = null
    var onLongPress: ((MediaItem) -> Unit)? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.attachment_image)!!
        val name: TextView = view.findViewById(R.id.attachment_name)!!
        val selected: View = view.findViewById(R.id.attachment_selected)!!
    }

    /**
     * Only picker mode toggles isSelected, so in the strip this returns whatever flags the items
     * already carried.
     */
    fun getSelectedItems(): List<MediaItem> = items.filter { it.isSelected }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(activity).inflate(R.layout.item_attachment, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // Images load from their local file path; every other type gets the generic file icon.
        if (item.type == "image") Glide.with(holder.image).load(item.path?.let { File(it) }).placeholder(R.drawable.ic_file).into(holder.image)
        else holder.image.setImageResource(R.drawable.ic_file)
        // Shows the last path segment, e.g. "/storage/DCIM/a.jpg" becomes "a.jpg"; a null path
        // leaves the text null.
        holder.name.text = item.path?.substringAfterLast('/')
        holder.selected.visibility = if (dialog != null && item.isSelected) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            if (dialog != null) {
                item.isSelected = !item.isSelected
                // The row's current position is read at tap time, because the bound position may
                // be stale after earlier changes.
                notifyItemChanged(holder.bindingAdapterPosition)
            } else {
                // Removes by the item itself rather than by index, so a shifted position cannot
                // delete the wrong row.
                items.remove(item)
                notifyDataSetChanged()
                onRemoved?.invoke()
            }
        }
        // The long press is consumed only when a handler is set, so without one the view's default
        // handling continues.
        holder.itemView.setOnLongClickListener { onLongPress?.invoke(item); onLongPress != null }
    }

    override fun getItemCount() = items.size
}

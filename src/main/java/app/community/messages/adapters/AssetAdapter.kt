/*
 * Lists a message's attached files in a RecyclerView. Each bind loads image files through
 * ImageLoader and shows other kinds as an icon that SharedFiles picks from the MIME type. It then
 * titles the row and wires a tap to SharedFiles.openFile, passing the file, the whole list and the
 * message, and a long press to MessageFragment's attachment listener. The adapter keeps the
 * caller's list reference and reads it by position, so the owner must notify it after changing
 * that list.
 */
package app.community.messages.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.cylara.MessageFragment
import com.mathongo.courses.R
import model.AssetModel
import model.MessageModel
import util.SharedFiles
import util.ImageLoader

/** A message's files as rows: a preview or the kind's icon, and the title; a tap opens the file. */
class AssetAdapter(
    private val activity: AppCompatActivity,
    private val fragment: MessageFragment,
    private val message: MessageModel,
    private val assets: ArrayList<AssetModel>,
) : RecyclerView.Adapter<AssetAdapter.Holder>() {
    /**
     * Both views are looked up once per holder, so a rebind only resets their contents.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.asset_icon)!!
        val title: TextView = view.findViewById(R.id.asset_title)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(activity).inflate(R.layout.item_asset, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val asset = assets[position]
        if (SharedFiles.isImage(asset.mimeType)) ImageLoader.loadImage(holder.icon, asset.url)
        else holder.icon.setImageResource(SharedFiles.iconFor(asset.mimeType))
        // A null title falls back to the text after the last slash of the URL, so
        // ".../files/notes.pdf" shows "notes.pdf". A URL with no slash is shown whole, and with
        // both values null the text is set to null and shows empty.
        holder.title.text = asset.title ?: asset.url?.substringAfterLast('/')
        // The lambda captures this asset rather than the position. Each bind replaces the
        // listener, so a recycled holder opens its current row's file.
        holder.itemView.setOnClickListener { SharedFiles.openFile(activity, fragment, asset, message, assets, "message") }
        holder.itemView.setOnLongClickListener(MessageFragment.AttachmentLongClickListener(message, fragment))
    }

    override fun getItemCount() = assets.size
}

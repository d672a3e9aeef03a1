/*
 * Lists AssetModel entries as rows that show either a loaded preview image or a type icon, plus a
 * formatted title and details text. Tapping a row passes that item and the whole filesList to
 * SharedFiles.openFile. filesList is public and is read directly by position and size, so any
 * change to it needs a matching notify call.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import databinding.FileItemBinding
import model.AssetModel
import util.SharedFiles
import util.CropSettings
import util.FormatUtils

class FileListAdapter(private val activity: AppCompatActivity,   val filesList: ArrayList<AssetModel>) :
    RecyclerView.Adapter<FileListAdapter.FileViewHolder>() {
    private val tag = "FreeSessionAdapter"

    class FileViewHolder(itemBinding: FileItemBinding): RecyclerView.ViewHolder(itemBinding.getRoot()){
        val binding: FileItemBinding

        init {
            binding = itemBinding
        }
    }

    override fun onBindViewHolder(holder: FileListAdapter.FileViewHolder, position: Int) {
        val fileItem = filesList[position]


        // Each branch sets both views' visibility because holders are recycled. Leaving one view
        // untouched could show a previous row's image or icon.
        if (SharedFiles.isImage(fileItem.type) ){
            holder.binding.iconImage.visibility = View.GONE
            holder.binding.previewImage.visibility = View.VISIBLE
            CropSettings.loadImage(holder.binding.previewImage,fileItem.url);
        }else{
            holder.binding.iconImage.visibility = View.VISIBLE
            holder.binding.previewImage.visibility = View.GONE
            holder.binding.iconImage.setImageResource(SharedFiles.iconFor(fileItem.type))

        }
        holder.binding.titleText.text = FormatUtils.formatTitle(fileItem.title)

        holder.binding.detailsText.text = fileItem.details
        holder.itemView.setOnClickListener {
            openFileDetails(fileItem, it)
        }

    }

    private fun openFileDetails(fileItem: AssetModel,  it: View?) {
        // The tapped view is unused. The two nulls and "channel_details" are passed to
        // SharedFiles.openFile as they stand.
        SharedFiles.openFile(activity, null, fileItem, null, filesList, "channel_details");

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileListAdapter.FileViewHolder {
        val binding = FileItemBinding.inflate(
            LayoutInflater.from(activity), parent,
            false
        )

        return FileViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return filesList.size
    }

}

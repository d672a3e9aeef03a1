/*
 * Shows a bottom sheet of attachment choices (camera, gallery, file, and recent media) for the
 * MessageFragment that hosts it. When the view is created, the option buttons are wired up and
 * MediaStore is queried for the newest images and videos, which go into an AttachmentAdapter. The
 * send button passes the chosen paths back to the parent. Every click handler casts parentFragment
 * to MessageFragment, so this dialog must be shown as that fragment's child or the cast throws.
 */
package app.cylara

import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.loader.content.CursorLoader
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import models.MediaItem
import java.io.File
import com.mathongo.courses.R
import adapter.AttachmentAdapter
import bindings.ChooseAttachmentBinding
import utils.CommunityTracker
import util.SharedFiles
import util.CropSettings
import util.FormatUtils

class ChooseAttachmentDialog : BottomSheetDialogFragment() {

    private val logTag = "ChooseAttachmentDialogF"
    lateinit var binding: ChooseAttachmentBinding
    private var adapter: AttachmentAdapter? = null

    companion object {
        fun newInstance(
            isFromProfile: Boolean? = null,
        ) = ChooseAttachmentDialog().apply {
            arguments = Bundle().apply {
                // The flag is stored only when it is non-null. getBoolean returns false for a
                // missing key, so passing null behaves the same as passing false.
                isFromProfile?.let {
                    putBoolean("IS_FROM_PROFILE", it)
                }
            }
        }
    }

    override fun getTheme(): Int {
        return R.style.CustomBottomSheetDialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_choose_attachment, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val isFromProfile = arguments?.getBoolean("IS_FROM_PROFILE")
        // The comparison uses == true because arguments, and therefore the result, can be null.
        if (isFromProfile == true){
            binding.optionFile.visibility = View.GONE
        }
        binding.optionCamera.setOnClickListener { onCameraClick(it) }
        binding.optionFile.setOnClickListener { onFileClick(it) }
        binding.optionGallery.setOnClickListener { onGalleryClick(it) }
        binding.btnSendRecent.setOnClickListener { onSendClick(it) }
        loadRecentImages()
    }

    private fun onCameraClick(view: View?) {
        val fragment = parentFragment as MessageFragment
        CropSettings.start(fragment, CropSettings.getCameraSource())
        dismiss()
    }

    private fun onFileClick(view: View?) {
        val fragment = parentFragment as MessageFragment
        fragment.requestStoragePermission(false)
        dismiss()
    }

    private fun onGalleryClick(view: View?) {
        val fragment = parentFragment as MessageFragment
        CropSettings.start(fragment, CropSettings.getGallerySource())
        dismiss()
    }

    private fun onSendClick(view: View?) {
        // Items from getSelectedItems are filtered on isSelected again, so only items whose flag
        // is set are sent.
        val selected = adapter?.getSelectedItems()?.filter { it.isSelected }

        selected?.forEach { item ->
            val file = File(item.path)
            // File.length returns 0 when the path does not exist, so a missing file is tracked
            // with size 0.
            val fileSize = file.length()
            val fileType = SharedFiles.getFileType(item.path)
            CommunityTracker.track(fileType, fileSize)
            // A path counts as already added when it matches an item in the parent's attachment
            // adapter. If that adapter is null, alreadyAdded is null and the item is added.
            val alreadyAdded = (parentFragment as MessageFragment).getAttachmentAdapter()
                ?.getSelectedItems()?.firstOrNull { it.path == item.path  }
            if (alreadyAdded == null) {
                (parentFragment as MessageFragment).addAttachment(item.path)
            } else {
                // Tracking has already run above, so duplicates are counted too. dismiss is called
                // only in this duplicate branch.
                FormatUtils.showToast(requireActivity() , "Image already added")

                dismiss()
            }
        }
    }

    fun loadRecentImages() {
        try {
            //Declaring A ArrayList
            val imgls = ArrayList<MediaItem>()

            //Image URI will help us to fetch images
            val PROJECTION = arrayOf(
                MediaStore.Files.FileColumns.DATA
            )
            val images = MediaStore.Files.getContentUri("external")

            //Filter for fetching images and videos
            val selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE +
                    " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO

            //Sort Images According to Date Added
            val order = MediaStore.Files.FileColumns.DATE_ADDED + " DESC"
            // loadInBackground runs the query synchronously on the calling thread and returns the
            // cursor directly.
            val cursor = CursorLoader(
                requireContext(), images, PROJECTION, selection, null,
                order
            ).loadInBackground()
            // A null cursor gives a null count, which is not 0, so it takes the else branch. The
            // loop then stops at once, the headers stay visible, and the adapter gets an empty
            // list.
            if (cursor?.count == 0) {
                binding.recentList.visibility = View.GONE
                binding.recentHeader.visibility = View.GONE
            } else {
                //Looping Images Till CursorReaches the End, at most 20 items
                while (cursor != null && cursor.moveToNext() && imgls.size < 20) {
                    val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
                    val absolutePathOfImage: String? = cursor.getString(columnIndex)
                    // For "/a/b/c.jpg" this gives "c.jpg". A path with no slash gives lastIndexOf
                    // -1, so the substring starts at 0 and the whole string is kept. The name is
                    // used only for logging.
                    val fileName = absolutePathOfImage?.substring(
                        absolutePathOfImage.lastIndexOf("/") + 1,
                        absolutePathOfImage.length
                    )
                    Log.d(logTag, "getRecentImages: $fileName")
                    // Video rows are also tagged "image".
                    imgls.add(MediaItem(absolutePathOfImage, "image"))
                }
            }

            //Take Above Image Urls Into Our RecyclerView List
            adapter = AttachmentAdapter(requireActivity() as AppCompatActivity, imgls,this)
            binding.recentList.adapter = adapter

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

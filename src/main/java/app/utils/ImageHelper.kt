package app.utils

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.galridex.reader.activity.BillingDetailsActivity
import java.io.File

/** Picking an image for an upload field (camera or gallery, then cropped), and showing one. */
object ImageHelper {
    private var cameraUri: Uri? = null

    @JvmStatic fun cameraRequestCode(): Int = 1
    @JvmStatic fun galleryRequestCode(): Int = 2

    /** The cropped image is written here; a null before any pick. */
    @JvmStatic fun getCameraUri(): Uri? = cameraUri

    @JvmStatic
    fun loadImage(view: ImageView?, path: String?) {
        if (view != null) Glide.with(view).load(path).into(view)
    }

    /** Opens the cropper from the chosen source; its result goes to the billing form's crop launcher. */
    @JvmStatic
    fun startImagePicker(activity: Activity, source: Int) {
        cameraUri = Uri.fromFile(File(activity.cacheDir, "upload_${System.currentTimeMillis()}.png"))
        val options = CropImageOptions(
            imageSourceIncludeCamera = source == cameraRequestCode(),
            imageSourceIncludeGallery = source == galleryRequestCode(),
            customOutputUri = cameraUri
        )
        (activity as? BillingDetailsActivity)?.getBillingAddressFragment()?.cropLauncher
            ?.launch(CropImageContractOptions(null, options))
    }

    @JvmStatic
    fun getRealPathFromUri(context: Context, uri: Uri): String? {
        if (uri.scheme == "file") return uri.path
        context.contentResolver.query(uri, arrayOf("_data"), null, null, null)?.use {
            if (it.moveToFirst() && it.getColumnIndex("_data") >= 0) return it.getString(it.getColumnIndex("_data"))
        }
        return null
    }
}

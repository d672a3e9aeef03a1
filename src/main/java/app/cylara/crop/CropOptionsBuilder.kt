package app.cylara.crop

import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView

/** Sets up a crop and starts it on the cropper's launcher. */
class CropOptionsBuilder(private val launcher: ActivityResultLauncher<CropImageContractOptions>) {
    private var shape = CropImageView.CropShape.RECTANGLE
    private var ratio = 0
    private var uri: Uri? = null

    fun setCropShape(shape: CropImageView.CropShape) = apply { this.shape = shape }

    fun setImageUri(uri: Uri) = apply { this.uri = uri }

    /** A fixed width:height of ratio:1 (0 leaves the crop free). */
    fun setAspectRatio(ratio: Int) = apply { this.ratio = ratio }

    /** Crops the picture data, or the one set before when data is null. */
    fun start(data: Uri?) = start(CropImageOptions(), data ?: uri)

    /** Crops the picture set before (none: the user takes or picks one) with these options. */
    fun start(options: CropImageOptions) = start(options, uri)

    private fun start(options: CropImageOptions, image: Uri?) = launcher.launch(CropImageContractOptions(image, options.apply {
        cropShape = shape
        if (ratio > 0) {
            fixAspectRatio = true
            aspectRatioX = ratio
            aspectRatioY = 1
        }
    }))
}

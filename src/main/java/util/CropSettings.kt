package util

import android.view.View
import android.widget.ImageView
import app.cylara.MessageFragment
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView

/** Where the picture to crop comes from, and the crop and image helpers of the chat. */
object CropSettings {
    enum class Source { CAMERA, GALLERY }

    fun getCameraSource() = Source.CAMERA

    fun getGallerySource() = Source.GALLERY

    /** A square, rectangular crop. */
    fun defaultOptions() = CropImageOptions().apply {
        cropShape = CropImageView.CropShape.RECTANGLE
        fixAspectRatio = true
        aspectRatioX = 1
        aspectRatioY = 1
    }

    /** Lets the user take or pick a picture, crops it and hands the file to the fragment's attachments. */
    fun start(fragment: MessageFragment, source: Source) = fragment.cropImage(defaultOptions().apply {
        imageSourceIncludeCamera = source == Source.CAMERA
        imageSourceIncludeGallery = source == Source.GALLERY
    })

    fun loadImage(view: ImageView, url: String?) = ImageLoader.loadImage(view, url)

    fun loadAvatar(view: ImageView, url: String?, placeholder: View, name: String?, fallback: String?) =
        ImageLoader.loadAvatar(view, url, placeholder, name, fallback)
}

/*
 * Sorts a file into one of four kinds by MIME type or extension and uses that kind to pick an icon
 * or a way to open it. openFile sends audio to the chat's player dialog when a fragment is given,
 * hands anything else to an app that views it, and records each of those view openings with
 * CommunityTracker.
 */
package util

import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.appcompat.app.AppCompatActivity
import app.cylara.AudioPlayerDialogFragment
import app.cylara.MessageFragment
import com.mathongo.courses.R
import model.AssetModel
import model.MessageModel
import utils.CommunityTracker

/** Kinds of shared files, and opening one. */
object SharedFiles {
    /** "image", "video", "audio" or "file", from the path's extension or a MIME type. */
    fun getFileType(path: String?): String {
        val mime = if (path?.contains('/') == true && !path.contains('.')) path
        else MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path ?: "").lowercase())
        // An unknown extension gives a null MIME type and so "file".
        return listOf("image", "video", "audio").firstOrNull { mime?.startsWith("$it/") == true } ?: "file"
    }

    /**
     * Accepts both the kind "image" and a full image MIME type.
     */
    fun isImage(type: String?) = type == "image" || type?.startsWith("image/") == true

    fun iconFor(type: String?): Int = when {
        isImage(type) -> R.drawable.ic_file_image
        type?.startsWith("audio") == true -> R.drawable.ic_n_play_big
        else -> R.drawable.ic_file
    }

    /** Audio plays in the chat's player; anything else opens in the app that views its kind. */
    fun openFile(activity: AppCompatActivity, fragment: MessageFragment?, file: AssetModel, message: MessageModel?,
                 files: ArrayList<AssetModel>, source: String) {
        val kind = getFileType(file.mimeType ?: file.type ?: file.url)
        // Without a fragment, audio falls through to the view intent.
        if (kind == "audio" && fragment != null) {
            // An empty MessageModel is used when no message is given.
            AudioPlayerDialogFragment.newInstance(message ?: MessageModel(), file).show(fragment.childFragmentManager, "audio")
            return
        }
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(file.url), file.mimeType ?: "*/*"))
        } catch (e: Exception) {
            FormatUtils.showToast(activity, "No app can open this file")
        }
        // Recorded even when no app could open the file; audio shown in the player returns earlier
        // and is not recorded.
        CommunityTracker.trackEvent(source, "open $kind")
    }
}

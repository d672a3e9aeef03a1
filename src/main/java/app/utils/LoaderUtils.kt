package app.utils

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar

/** One modal progress spinner at a time, over the activity that asked for it. */
object LoaderUtils {
    private var loader: Dialog? = null

    @JvmStatic
    fun showLoader(activity: Activity) {
        hideLoader()
        loader = Dialog(activity).apply {
            setContentView(ProgressBar(activity))
            setCancelable(false)
            show()
        }
    }

    @JvmStatic
    fun hideLoader() {
        loader?.takeIf { it.isShowing }?.dismiss()
        loader = null
    }
}

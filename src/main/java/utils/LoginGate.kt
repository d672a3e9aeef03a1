package utils

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import util.SessionUtility
import kotlin.math.roundToInt

/** Keeps signed-in-only parts behind the login prompt; also the sizes those screens lay out. */
object LoginGate {

    /**
     * With no one signed in, shows the login prompt with the message and returns true: the caller
     * stops. After a login, the home screen goes to source (a LoginSource name). The prompt is
     * app.dialogs.LoginRequiredDialog, made through the fragment factory by its name.
     */
    fun showLoginIfNeeded(activity: FragmentActivity, source: String, message: String, sourceName: String? = null): Boolean {
        if (SessionUtility.getInstance(activity).isLoggedIn()) return false
        val fm = activity.supportFragmentManager
        val dialog = fm.fragmentFactory.instantiate(activity.classLoader, "app.dialogs.LoginRequiredDialog") as DialogFragment
        dialog.arguments = Bundle().apply {
            putString("MESSAGE", message); putString("GO_TO_TAB", source); putString("source", sourceName)
        }
        dialog.show(fm, "login_required")
        return true
    }

    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

    fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density).roundToInt()

    fun screenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun roundToInt(value: Number): Int = value.toDouble().roundToInt()
}

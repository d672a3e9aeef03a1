/*
 * request checks which permissions are missing. With none missing, it delivers success on a later
 * turn of the main loop; otherwise it adds an AskFragment that shows the system prompt and
 * delivers the refused ones. Since both paths deliver later, onDenied can be chained onto the
 * returned Request before any result arrives.
 */
package permissions

import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.cylara.event.PermissionResult

/** Asks for runtime permissions; onResult runs when all are granted, onDenied's block otherwise. */
object PermissionRequester {
    class Request internal constructor(internal val onResult: (PermissionResult) -> Unit) {
        internal var denied: ((PermissionResult) -> Unit)? = null

        fun onDenied(block: (PermissionResult) -> Unit): Request = apply { denied = block }

        /**
         * An empty missing list calls onResult. Otherwise only the denied block runs, and nothing
         * runs when onDenied was never set.
         */
        internal fun deliver(missing: List<String>) =
            if (missing.isEmpty()) onResult(PermissionResult(true)) else denied?.invoke(PermissionResult(false, missing))
    }

    fun request(activity: AppCompatActivity, permissions: Array<String>, onResult: (PermissionResult) -> Unit): Request {
        val request = Request(onResult)
        val missing = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) Handler(Looper.getMainLooper()).post { request.deliver(missing) }
        else activity.supportFragmentManager.beginTransaction().add(AskFragment(request, missing.toTypedArray()), null).commit()
        return request
    }

    /** A view-less fragment that owns the system's permission request. */
    class AskFragment(private val request: Request? = null, private val permissions: Array<String> = emptyArray()) : Fragment() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The launcher must be registered before the fragment starts, so it is done in
            // onCreate. A fragment the system recreates gets the default arguments and has no
            // request, so its answer reaches no one.
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
                request?.deliver(granted.filterValues { !it }.keys.toList())
                parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            }.launch(permissions)
        }
    }
}

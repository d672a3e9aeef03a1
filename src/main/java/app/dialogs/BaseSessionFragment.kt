package app.dialogs

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import util.SessionUtility
import com.galridex.applicationlevel.ApplicationLevel

/**
 * Base fragment that provides SessionUtility and ApplicationLevel access
 * and caches looked-up views until the view is destroyed
 */
open class BaseSessionFragment : Fragment() {

    // View references storage
    val viewCache = mutableMapOf<Int, View>()

    // Core services
    lateinit var sessionUtility: SessionUtility
    val applicationLevel: ApplicationLevel = ApplicationLevel.getInstance()

    // The same services under the names some subclasses read them by
    val mSessionUtility: SessionUtility get() = sessionUtility
    val mApp: ApplicationLevel get() = applicationLevel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set once the fragment is attached; reading sessionUtility before onCreate throws.
        sessionUtility = SessionUtility.getInstance(requireActivity())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so the next view needs fresh lookups.
        clearViewCache()
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

    // Returns the view with the given id, caching it after the first lookup
    fun findCachedView(id: Int): View? {
        viewCache[id]?.let { return it }
        // Returns null when there is no view or the id is unknown; misses are not cached, so they
        // are retried.
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }
}

/*
 * Shows a bottom sheet that asks the user for marketing consent and records that it was shown as
 * soon as its view is built. Pressing continue reads the consent checkbox, logs it to analytics
 * with the constructor's user fields, and enqueues an update request. The sheet then dismisses
 * without waiting for that request. Views are found through a per-id cache that onDestroyView
 * empties.
 */
package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import di.ApiClientHolder
import di.ApiService
import app.resources.ViewIds
import app.utils.AnalyticsTracker
import util.SessionUtility
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.mathongo.courses.R
import com.galridex.applicationlevel.ApplicationLevel
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The consent flag sent to the server is keyed by ApplicationLevel's current user id, not userId;
 * userId and userName only go to analytics. The defaults give the no-argument constructor that
 * the system recreates the sheet with; a recreated sheet sends them as null.
 */
class MarketingConsentDialog(private var userId : String? = null, private var userName : String? = null) : BottomSheetDialogFragment() {

    /**  Override methods */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_marketing_consent, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This runs when the view is created, not on continue, so the sheet counts as shown even
        // if the user closes it without pressing the button.
        SessionUtility.getInstance(requireActivity()).setMarketingConsentShown(true)

        with(findCachedView(ViewIds.btn_continue) as MaterialButton) {
            this.setOnClickListener {
                onContinueClicked(it)
            }
        }
    }

    /** Other private methods */

    private fun onContinueClicked(view:View){
        // Analytics and submitConsent each read the checkbox again; both reads finish before
        // dismiss() tears the view down.
        AnalyticsTracker.trackMarketingConsent(userId,userName,(findCachedView(ViewIds.cb_consent) as AppCompatCheckBox).isChecked)
        submitConsent()
        // The request is already enqueued and runs on its own; ConsentCallback is a nested, not
        // inner, class, so it keeps no reference to this dismissed fragment.
        dismiss()
    }

    private fun submitConsent(){
        val apiService = ApiClientHolder.getClient().create(ApiService::class.java)
        val requestBody = JSONObject()
        // The body is a one-field JSON object sent as a string, e.g. a ticked box gives
        // {"provideMarketingConsent":true}.
        requestBody.put("provideMarketingConsent", (findCachedView(ViewIds.cb_consent) as AppCompatCheckBox).isChecked)

        apiService.updateMarketingConsent(ApplicationLevel.getInstance().currentUserId,requestBody.toString()).enqueue(ConsentCallback())

    }

    // The consent update is fire-and-forget; its result is ignored.
    class ConsentCallback : Callback<Void> {
        override fun onFailure(call: Call<Void>, t: Throwable) {

        }

        override fun onResponse(call: Call<Void>, response: Response<Void>) {

        }
    }

    /**
     * Cached views belong to one view hierarchy, so onDestroyView clears the map so that a
     * recreated view never gets stale entries.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    fun clearViews() {
        viewCache.clear()
    }

    open fun findCachedView(id: Int): View? {
        // The first lookup of an id searches the view and stores the hit; later lookups skip the
        // search. A null result is not stored, so a missing id is searched again on each call.
        return viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }
    }
}

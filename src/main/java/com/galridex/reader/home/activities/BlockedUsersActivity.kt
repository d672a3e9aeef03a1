/*
 * Shows the blocked accounts. onCreate styles the status bar and sets localized title and
 * empty-state text. It then shows a loader and starts a background fetch. The fetch callback hides
 * the loader, binds the result to the recycler view and reveals the empty-state view when the list
 * is null or empty.
 */
package com.galridex.reader.home.activities

import app.adapter.BlockedUsersAdapter
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.mathongo.courses.R
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.models.BlockedUsersList
import app.resources.ViewIds
import util.BlockedUsersFetchTask
import app.utils.LoaderUtils

class BlockedUsersActivity : BaseActivity() {

    /**
     * Returns the stored view, or looks it up and stores it. When findViewById gives null, the
     * return inside the lambda leaves the method before anything is stored, so the lookup is tried
     * again on the next call.
     */
    fun getCachedView(id: Int): View? {
        return views.getOrPut(id) { findViewById(id) ?: return null }
    }

    @JvmField
    val views: MutableMap<Int, View> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The light status bar flag exists only from API 23, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary99)
        setContentView(R.layout.activity_blocked_users)

        // The !! throws if the layout lacks this view.
        getCachedView(ViewIds.ll_empty)!!.also {
            it.findViewById<AppCompatTextView>(ViewIds.txt_error_message).text =
                    ApplicationLevel.getInstance().getLocalizedString(R.string.you_have_not_blocked_any_user_yet, "you_have_not_blocked_any_user_yet")

        }

        (getCachedView(ViewIds.txt_title) as AppCompatTextView).text =
                ApplicationLevel.getInstance().getLocalizedString(R.string.blocked_accounts, "blocked_accounts")

        (getCachedView(ViewIds.back) as AppCompatImageView).setOnClickListener {
           finish()
        }

        LoaderUtils.showLoader(this)
        BlockedUsersFetchTask(this) { usersList: BlockedUsersList? ->
            LoaderUtils.hideLoader()

            (getCachedView(ViewIds.rv_blocked_users) as RecyclerView).adapter = BlockedUsersAdapter(this, usersList)

            // The adapter is set even for a null list. The empty view is made visible only here
            // and is never hidden again.
            if (usersList == null || usersList.isEmpty()) {
                getCachedView(ViewIds.ll_empty)!!.visibility = View.VISIBLE

            }

        }
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

}

/*
 * Binds the community chat screen's layout. inflate builds the view tree with no parent, and the
 * constructor then looks up the toolbar, search header, search progress and status text once each;
 * the !! makes a missing id fail while the binding is built.
 */
package app.community.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.community.customeview.UnSearchAndMentionHeader
import com.google.android.material.appbar.MaterialToolbar
import com.mathongo.courses.R

/** activity_message: the community chat's screen. */
class ActivityMessageBinding(private val rootView: View) : ViewBinding {
    override fun getRoot() = rootView

    val toolbar: MaterialToolbar = rootView.findViewById(R.id.toolbar)!!
    val searchHeader: UnSearchAndMentionHeader = rootView.findViewById(R.id.search_header)!!
    val searchProgress: View = rootView.findViewById(R.id.search_progress)!!
    val statusText: TextView = rootView.findViewById(R.id.status_text)!!

    companion object {
        /**
         * A null parent leaves the root detached and without layout params from a parent, so the
         * caller must attach it.
         */
        fun inflate(inflater: LayoutInflater) = ActivityMessageBinding(inflater.inflate(R.layout.activity_message, null))
    }
}

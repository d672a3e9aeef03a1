/*
 * Finds each view of the webinar terms sheet once, when the binding is built, and keeps it as a
 * read-only property. getRoot hands back the inflated view.
 */
package app.coursepage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.mathongo.courses.R

/** Views of dialog_webinar_terms: the webinar registration sheet with its terms text. */
class TermsDialogBinding private constructor(private val rootView: View) : ViewBinding {
    val sheetContent: View = rootView.findViewById(R.id.sheet_content)
    val titleText: TextView = rootView.findViewById(R.id.title_text)
    val paymentPageView: View = rootView.findViewById(R.id.payment_page_view)
    val termsText: TextView = rootView.findViewById(R.id.terms_text)
    val laterButton: View = rootView.findViewById(R.id.later_button)
    val registerButton: View = rootView.findViewById(R.id.register_button)

    override fun getRoot() = rootView

    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            TermsDialogBinding(inflater.inflate(R.layout.dialog_webinar_terms, parent, attach))
    }
}

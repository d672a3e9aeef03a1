package profile

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.mathongo.courses.R
import util.SessionUtility

/**
 * Shown by HomeActivity when the server's terms-of-use version is ahead of the one this device
 * accepted. Accepting stores the server's version as the accepted one; it cannot be dismissed
 * otherwise.
 */
class TermsUpdateDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.terms_updated_title)
            .setMessage(R.string.terms_updated_message)
            .setPositiveButton(R.string.accept) { _, _ -> accept() }
            .create()
    }

    private fun accept() {
        val session = SessionUtility.getInstance(requireContext())
        // The same key HomeActivity compares: admins have a version of their own.
        val key = if (session.getUserProperty("role") == "course-admin") "graphyTermsOfUseVersion" else "termsOfUseVersion"
        session.setLocalIntSetting(key, session.getIntSetting(key, 0))
    }
}

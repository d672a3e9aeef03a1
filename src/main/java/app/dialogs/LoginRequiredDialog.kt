/*
 * Shows a bottom sheet saying that login is needed, with a message passed in through the
 * fragment's arguments. "Later" only dismisses the sheet. "Login" dismisses it and opens
 * LoginActivity, carrying the caller's source and navigation arguments so the login screen knows
 * where the request came from.
 */
package app.dialogs

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import app.resources.ViewIds
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.mathongo.courses.R
import com.galridex.reader.onboarding.activities.LoginActivity

class LoginRequiredDialog : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_login_required, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MaterialButton>(ViewIds.btn_login)
            .setOnClickListener { v: View -> onLoginClick(v) }
        requireView().findViewById<AppCompatTextView>(ViewIds.txt_login_later)
            .setOnClickListener { v: View -> onLaterClick(v) }
        // If there are no arguments or no "MESSAGE" key, the text is set to null and the message
        // view shows nothing.
        requireView().findViewById<AppCompatTextView>(ViewIds.txt_message).text = arguments?.getString("MESSAGE")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun onLaterClick(view: View) {
        dismiss()
    }

    private fun onLoginClick(view: View) {
        // Open Login screen
        dismiss()
        val intent = Intent(activity, LoginActivity::class.java)
        // This is put as the String "false", not a Boolean, so the receiver has to read it with
        // getString.
        intent.putExtra("IS_CART_READY", "false")
        // Each forwarded key missing from the arguments is put as a null extra rather than being
        // left out.
        intent.putExtra("source", arguments?.getString("source"))
        intent.putExtra("sourceId", arguments?.getString("sourceId"))
        intent.putExtra("COURSE_WEB_URL", arguments?.getString("COURSE_WEB_URL"))
        intent.putExtra("GO_TO_TAB", arguments?.getString("GO_TO_TAB"))
        requireActivity().startActivity(intent)
    }

}

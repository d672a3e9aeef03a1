/*
 * Bottom sheet that offers webinar registration or, when opened from the payment page, confirms a
 * newly chosen email address. newInstance packs the session id and mode into arguments, which
 * onCreate reads back. onViewCreated sets the title, builds tappable terms and privacy links, and
 * wires the two buttons. Buttons and links report to an optional listener, and each button also
 * dismisses the sheet. When the dialog is shown, the peek height is set to the content's height.
 */
package app.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.coursepage.TermsDialogBinding
import util.SessionUtility
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.mathongo.courses.R

class WebinarRegistrationDialog : BottomSheetDialogFragment() {

    /** Static methods and interface */

    interface WebinarActionListener {
        fun onLaterClicked()
        fun onRegisterClicked()
        fun onOpenLink(link:String,key:String)
    }

    companion object WebinarDialogFactory{
        /**
         * Arguments go in a Bundle so they survive the system recreating the fragment through its
         * no-argument constructor.
         */
        fun newInstance(liveSessionId: String, fromPaymentPage: Boolean): WebinarRegistrationDialog{
            val dialog = WebinarRegistrationDialog()
            val args = Bundle()
            args.putString("live_session_id", liveSessionId)
            args.putBoolean("is_from_payment_page", fromPaymentPage)
            dialog.arguments = args
            return dialog
        }
    }

    /** Class variables */

    private var liveSessionId: String? = null
    private var fromPaymentPage: Boolean = false
    private lateinit var binding : TermsDialogBinding
    /**
     * The listener is not saved in arguments, so after recreation it stays null until setListener
     * is called again; every callback is then a no-op through the safe call.
     */
    private var listener: WebinarActionListener? = null

    /**
     * A null argument leaves any existing listener in place.
     */
    fun setListener(listener: WebinarActionListener?) {
        listener?.let {
            this.listener = listener
        }
    }

    /**  Override methods */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments the defaults remain: a null session id and the plain webinar mode.
        val args = arguments
        if (args != null) {
            this.liveSessionId = args.getString("live_session_id")
            this.fromPaymentPage = args.getBoolean("is_from_payment_page")
        }
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The peek height is deferred to the show listener because onCreateDialog runs before
        // onCreateView, so the binding is not initialised yet at this point.
        dialog.setOnShowListener { dialogInterface -> configureBottomSheet(dialogInterface) }

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        binding = TermsDialogBinding.inflate(inflater,container,false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (fromPaymentPage){
            binding.titleText.text = "You’ve chosen a new email address"
            binding.paymentPageView.visibility = View.VISIBLE
        }else {
            binding.paymentPageView.visibility = View.GONE
            binding.titleText.text = "Register for webinar"
        }

        setupTermsLinks()

        binding.laterButton.setOnClickListener {
            onFirstButtonClicked(it)
        }

        binding.registerButton.setOnClickListener {
            onSecondButtonClicked(it)
        }
    }


    /** Other private methods */

    private fun onFirstButtonClicked(view:View){
        listener?.onLaterClicked()
        // The listener is told first, then dismissAllowingStateLoss lets the sheet close even
        // after state is saved, where dismiss() would throw.
        dismissAllowingStateLoss()
    }

    private fun onSecondButtonClicked(view:View){
        listener?.onRegisterClicked()
        dismissAllowingStateLoss()
    }
    private fun setupTermsLinks() {

        val sessionUtility = SessionUtility.getInstance(this.activity)

        var domainName = sessionUtility.getDomainName()
        if(!domainName.startsWith("http")){
            domainName = "https://"+ sessionUtility.getDomainName()
        }
        val termsOfServiceUrl = domainName + "/termsofuse?mobile"
        val privacyPolicyUrl = domainName + "/privacypolicy?mobile"

        val ss = SpannableString(
            getString(R.string.by_continuing_you_agree_to_our_terms_of_service_and_privacy_policy)
        )
        // Each span passes a full URL and a title string to the listener; without a listener,
        // tapping a link does nothing.
        val termsOfServiceClickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                listener?.onOpenLink(termsOfServiceUrl, getString(R.string.termsofuse))
            }
        }
        val privacyPolicyClickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                listener?.onOpenLink(privacyPolicyUrl, getString(R.string.privacypolicy))
            }
        }
        // The spans use fixed character ranges of the string resource; if that text is edited or
        // translated, the offsets must move with it. An end beyond the text length makes setSpan
        // throw.
        ss.setSpan(termsOfServiceClickableSpan, 32, 48, 0)
        ss.setSpan(
            ForegroundColorSpan(Color.BLUE),
            32,
            48,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ss.setSpan(UnderlineSpan(), 32, 48, 0)
        ss.setSpan(privacyPolicyClickableSpan, 53, 67, 0)
        ss.setSpan(
            ForegroundColorSpan(Color.BLUE),
            53,
            67,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ss.setSpan(UnderlineSpan(), 53, 67, 0)
        // LinkMovementMethod is what routes taps on ClickableSpan ranges to their onClick.
        binding.termsText.movementMethod = LinkMovementMethod.getInstance()
        // SPANNABLE keeps the applied spans on the text shown.
        binding.termsText.setText(ss, TextView.BufferType.SPANNABLE)
        binding.termsText.isSelected = true


    }
    private fun configureBottomSheet(dialogInterface: DialogInterface) {
        val bottomSheetDialog = dialogInterface as BottomSheetDialog

        // design_bottom_sheet is Material's sheet container; BottomSheetBehavior.from throws if
        // the view's layout params carry no bottom sheet behavior.
        val bottomSheetLayout = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
        val behaviour = BottomSheetBehavior.from(bottomSheetLayout)

        // Peeking at the content's measured height lets the collapsed sheet show the whole content
        // at once.
        behaviour.setPeekHeight(binding.sheetContent.height)
    }

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    fun clearViews() {
        viewCache.clear()
    }
}

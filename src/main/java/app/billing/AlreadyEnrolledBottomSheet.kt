/*
 * Bottom sheet telling the user they are already enrolled in a course and asking whether to extend
 * or continue. newInstance stores the optional expiry and remaining-time values in the arguments,
 * and onViewCreated picks the message from them. The continue button hands control back to the
 * hosting OrderDetailsActivity to refresh and show order details. Cancel records an analytics
 * event and closes the activity as well.
 */
package app.billing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import app.coursepage.TwoButtonDialogBindingBase
import app.utils.AnalyticsTracker
import util.AppUtils
import app.utils.LoaderUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.mathongo.courses.R
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.OrderDetailsActivity

class AlreadyEnrolledBottomSheet : BottomSheetDialogFragment() {

    lateinit var binding: TwoButtonDialogBindingBase
    private val tag = "AlreadyEnrolledBottomSheetFragment"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_already_enrolled, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initApplicationLevel()

        // The sheet cannot be closed by back press or an outside touch, so the user must press one
        // of the two buttons.
        isCancelable = false

        binding.cancelButton.setOnClickListener { onCancelClick(it) }
        binding.continueButton.setOnClickListener { onRenewClick(it) }

        // A missing key reads as 0, so a null argument passed to newInstance falls through to the
        // next case. VALID_TILL wins if it is positive. Otherwise TIME_REMAINING is divided by
        // 3600 with integer division, so 5400 shows 1 hour. With neither positive, the generic
        // prompt is used.
        val text = when {
            arguments?.getLong("VALID_TILL") ?: 0L > 0 -> {
                "We see you’re already enrolled in this course till ${AppUtils.formatDate(arguments?.getLong("VALID_TILL") ?: 0L)}. Do you wish to extend subscription?"
            }

            arguments?.getLong("TIME_REMAINING") ?: 0L > 0 -> {
                "We see you’re already enrolled in this course. ${(arguments?.getLong("TIME_REMAINING") ?: 0L) / 3600} more hours are remaining. Do you wish to extend subscription?"
            }

            else -> {
                "We see you’re already enrolled in this course. Do you wish to continue?"
            }
        }
        binding.titleText.text = text
    }

    private fun onRenewClick(view: View) {
        dismiss()
        LoaderUtils.showLoader(requireActivity())
        (requireActivity() as OrderDetailsActivity).apply {
            refreshOrderDetails()
            setRenewVisible(false)
            showOrderDetails()
        }
    }

    private fun onCancelClick(view: View) {
        AnalyticsTracker.trackCancel()
        dismiss()
        // Cancelling closes the whole host screen, not just the sheet.
        requireActivity().finish()
    }

    private fun initApplicationLevel() {
        ApplicationLevel.initialize()
    }

    companion object {
        fun newInstance(validTill: Long?, timeRemaining: Long?): AlreadyEnrolledBottomSheet {
            val alreadyEnrolledBottomSheetFragment = AlreadyEnrolledBottomSheet()
            val bundle = Bundle()
            validTill?.let { bundle.putLong("VALID_TILL", it) }
            timeRemaining?.let { bundle.putLong("TIME_REMAINING", it) }
            alreadyEnrolledBottomSheetFragment.arguments = bundle
            return alreadyEnrolledBottomSheetFragment
        }
    }
}

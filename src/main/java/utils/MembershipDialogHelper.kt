package utils

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.adapter.BenefitsAdapter
import app.common.PaymentLauncher
import app.coursepage.DialogMembershipBinding
import app.dialogs.MembershipPlanSheet
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.entities.Subscription
import com.mathongo.courses.R
import util.AppUtils
import util.SessionUtility

/** The home screen's offer of a pending membership: the plan the user picked before logging in. */
object MembershipDialogHelper {

    /**
     * Shows the membership's title, the pending plan with its price and the benefits. Continue
     * buys the pending plan; "see all plans" opens the plan sheet with that plan highlighted.
     */
    fun showDialog(
        activity: Activity, session: SessionUtility, pending: Subscription?,
        membership: MembershipModel, purchaseSource: String?
    ) {
        val binding = DialogMembershipBinding.inflate(activity.layoutInflater)
        val dialog = AlertDialog.Builder(activity).setView(binding.root).create()
        binding.txtTitle.text = membership.title
        binding.rvChecklist.adapter = BenefitsAdapter(activity, membership.benefits)
        if (pending == null) {
            binding.txtSubTitle.visibility = View.GONE
            binding.btnContinue.visibility = View.GONE
        } else {
            val discounted = pending.subscriptionDiscountedAmount ?: 0.0
            binding.txtSubTitle.text = activity.getString(
                R.string.membership_pending_plan, pending.subscriptionRecurPeriod,
                AppUtils.getCurrencySymbol(membership.currency ?: "INR"),
                AppUtils.formatPrice(if (discounted > 0) discounted else pending.subscriptionAmount ?: 0.0)
            )
        }
        binding.btnContinue.setOnClickListener {
            dialog.dismiss()
            PaymentLauncher.startMembershipPayment(activity, session, pending, membership, purchaseSource)
        }
        binding.btnPickAPlan.setOnClickListener {
            dialog.dismiss()
            val sheet = MembershipPlanSheet.newInstance("pending_membership", pending?.subscriptionRecurPeriod)
            sheet.show((activity as FragmentActivity).supportFragmentManager, sheet.tag)
        }
        dialog.show()
    }
}

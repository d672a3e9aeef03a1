/*
 * Shows a bottom sheet of up to three membership plans (yearly, quarterly, monthly) and starts
 * payment for the one the user taps. newInstance stores the member id and an optional preselected
 * period in the arguments. When the view is created the membership is fetched from
 * AnyFeedRepository: success fills the layout through bindMembership, which first colours the
 * preselected card or shows the recommended badge, and failure dismisses the sheet. A visible
 * card's click runs its period handler, which may stop at the gateway check and otherwise logs
 * analytics, launches payment and dismisses. The session's gateway settings are read once when the
 * fragment is constructed; the arguments are read while binding.
 */
package app.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.adapter.BenefitsAdapter
import app.utils.AnalyticsTracker
import utils.AnyFeedRepository
import util.AppUtils
import utils.ArgumentKeys
import app.utils.Toaster
import util.ImageLoader
import app.common.PaymentLauncher
import app.coursepage.MembershipPlanBinding
import network.ApiError
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.mathongo.courses.R
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.entities.Subscription
import kotlin.jvm.internal.Ref

/**
 * Instances should come from newInstance so the arguments carry the member id and period; with no
 * arguments memberId is null and no card is preselected.
 */
class MembershipPlanSheet : BottomSheetDialogFragment() {

    companion object {
        /**
         * initialPlan may be null, and putString then stores null; highlightRecommendedPlan treats
         * null or empty as no preselection and shows the recommended badge instead.
         */
        fun newInstance(memberId: String, initialPlan: String? = null): MembershipPlanSheet {
            val sheet = MembershipPlanSheet()
            val args = Bundle().apply {
                putString(ArgumentKeys.memberIdKey(), memberId)
                putString(ArgumentKeys.defaultPlanKey(), initialPlan)
            }
            Log.d("dsadasdasd", "setDefaultPlan: "+initialPlan)
            sheet.arguments = args
            return sheet
        }

        /** A card's click as MembershipClickListener hands it on: the card of the plan's period. */
        fun onPlanSelected(
            membership: MembershipModel, sheet: MembershipPlanSheet, enabledPlans: Ref.IntRef,
            memberId: String?, subscription: Subscription?, view: View
        ) = when (subscription?.subscriptionRecurPeriod) {
            "yearly" -> sheet.onAnnualClicked(membership, enabledPlans.element, memberId, subscription, view)
            "quarterly" -> sheet.onQuarterlyClicked(membership, enabledPlans.element, memberId, subscription, view)
            else -> sheet.onMonthlyClicked(membership, enabledPlans.element, memberId, subscription, view)
        }
    }

   /**
    * Taken when the fragment object is constructed, so the application singleton must already
    * exist by then.
    */
   private val application: ApplicationLevel =   ApplicationLevel.getInstance()

    /**
     * These three session values are copied at construction; later changes to the session are not
     * seen by an open sheet, while userId is read fresh on each click.
     */
    private val paymentGateway = application.sessionUtility.paymentGateway
    private val  currencyCode = application.sessionUtility.currencyCode
    private val cashfreeAllowed = application.sessionUtility.isCashfreeMembershipAllowed

    /**
     * Assigned in onCreateView; the show listener and every bind step use it afterwards, and any
     * access before inflation throws.
     */
    private lateinit var binding: MembershipPlanBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before onCreateDialog builds the dialog, which is why it sits in
        // onCreate.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The listener runs once the dialog is shown, after onCreateView has inflated the binding,
        // so sheetContainer can be measured there.
        dialog.setOnShowListener { di ->
            expandBottomSheet(di)
        }
        return dialog
    }

    /**
     * Returns true, after showing a toast, only when this membership kind is not allowed on the
     * session's gateway; each click handler stops on true.
     */
    private fun isCashfreeBlocked(paymentGateway: String): Boolean {
        // contains with ignoreCase false is case-sensitive, so only the exact lower-case gateway
        // name in the string triggers the block.
        if (!cashfreeAllowed && paymentGateway.contains("cashfree", false)) {
            Toaster.show(
                application.getLocalizedString(
                    R.string.membership_not_allowed_cashfree,
                    "membership_not_allowed_cashfree"
                )
            )
            return true
        }
        return false
    }

    private fun expandBottomSheet(di: DialogInterface?) {
        // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog;
        // design_bottom_sheet is the Material library's container view for the sheet.
        val bottomSheetDialog = di as BottomSheetDialog
        val bottomSheet = bottomSheetDialog.findViewById<View>(
            R.id.design_bottom_sheet
        ) as FrameLayout
        val behavior = BottomSheetBehavior.from(bottomSheet)
        // Sets the collapsed height to the container's measured height, so the sheet opens showing
        // the whole container instead of the default peek height.
        behavior.peekHeight = binding.sheetContainer.height
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root itself.
        binding = MembershipPlanBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        binding.closeButton.setOnClickListener { dismiss() }
        // Runs on every view creation, so a recreated sheet fetches the membership again.
        loadMembership()
    }

    private fun loadMembership() {
        AnyFeedRepository.fetchMembership(
            object : AnyFeedRepository.MembershipCallback {

                // An answer that comes after the sheet's view is gone (closed or recreated) is dropped;
                // a recreated sheet loads again.
                override fun onSuccess(membership: MembershipModel) {
                    if (view != null) bindMembership(membership)
                }

                override fun onError(error: ApiError?) {
                    // error or its message may be null; that null is passed straight to Toaster.
                    Toaster.show(error?.message)
                    // isAdded guards against a fragment already detached; the state-loss variant
                    // avoids the exception that dismiss throws after the activity state has been
                    // saved.
                    if (isAdded) dismissAllowingStateLoss()
                }
            }
        )
    }

    private fun bindMembership(membership: MembershipModel) {
        // The highlight is applied before the loop below hides disabled cards, so a preselected
        // period whose plan is disabled ends up coloured but gone.
        highlightRecommendedPlan(membership)
        binding.membershipTitle.text = membership.title

        ImageLoader.loadImage(
            binding.coverImage,
            membership.coverImageUrl,
            R.drawable.membership_cover
        )

        binding.benefitsList.adapter = BenefitsAdapter(requireContext(),membership.benefits)
        // Zero minimum height lets the benefits list shrink to its content when the membership has
        // few or no benefits.
        binding.benefitsList.minimumHeight = 0
        // Counts the enabled plans, from 0 to 3. The click lambdas read it only after the three
        // checks below, so analytics always receives the final count as `enabledPlans`.
        var totalplans = 0
        // Each plan is the first subscription whose period matches exactly and case-sensitively;
        // if subscriptions is null all three stay null, every card is hidden and the count stays
        // 0.
        val yearlyPlan=membership.subscriptions?.firstOrNull {
            it.subscriptionRecurPeriod.equals(
                "yearly",
                ignoreCase = false
            )
        }
        val quaterlyPlan=  membership.subscriptions?.firstOrNull {
            it.subscriptionRecurPeriod.equals(
                "quarterly",
                ignoreCase = false
            )
        }
        val MonthlyPlan=  membership.subscriptions?.firstOrNull {
            it.subscriptionRecurPeriod.equals(
                "monthly",
                ignoreCase = false
            )
        }
        // A card is hidden when its plan is missing or not enabled, so a visible card always has a
        // non-null subscription to pass to payment.
        if(yearlyPlan?.enabled==true)totalplans++ else{binding.yearlyCard.visibility=View.GONE}
        if(quaterlyPlan?.enabled==true)totalplans++ else{binding.quarterlyCard.visibility=View.GONE}
        if(MonthlyPlan?.enabled==true)totalplans++ else{binding.monthlyCard.visibility=View.GONE}

        // Read here rather than in newInstance, so it is null when the sheet was created without
        // arguments.
        val memberId = arguments?.getString(ArgumentKeys.memberIdKey())


        // Listeners are attached to all three cards, but hidden ones are GONE and cannot be
        // tapped.
        binding.monthlyCard.setOnClickListener { onMonthlyClicked(membership,totalplans,memberId,MonthlyPlan,it) }
        binding.yearlyCard.setOnClickListener { onAnnualClicked(membership,totalplans,memberId,yearlyPlan,it) }
        binding.quarterlyCard.setOnClickListener { onQuarterlyClicked(membership,totalplans,memberId,quaterlyPlan,it) }

        // A membership without a currency is priced with the symbol for INR.
        var currency = membership.currency ?: "INR"
        var currencySymbol = currency?.let { AppUtils.getCurrencySymbol(it) }

        // Prices are filled from every subscription by exact period match, independent of enabled,
        // so a hidden card still receives texts.
        membership.subscriptions?.forEach { plan ->
            if (plan.subscriptionRecurPeriod.equals("monthly", false)) {
                // The monthly amount is appended as is, without formatPrice, since it already is a
                // per-month figure.
                binding.monthlyPrice.text = currencySymbol +plan.subscriptionAmount
                // A null discount counts as 0, so the strike-through and discount views appear
                // only for a positive discount; otherwise they keep their layout visibility.
                if ((plan.subscriptionDiscount ?: 0.0) > 0.0) {


                    binding.monthlyDiscount.visibility = View.VISIBLE

                    binding.monthlyDiscountedPrice.visibility = View.VISIBLE

                    // toInt truncates, so a discount of 12.5 is shown as "12" followed by the
                    // localized per_discount suffix.
                    binding.monthlyDiscount.text = "${plan.subscriptionDiscount?.toInt()}"+application.getLocalizedString(R.string.per_discount, "per_discount")
                    // OR-ing keeps the paint flags already set and adds only the strike-through.
                    binding.monthlyPrice.paintFlags = binding.monthlyPrice.paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
                    binding.monthlyDiscountedPrice.text =  "${currencySymbol}${plan.subscriptionDiscountedAmount} "
                }

                binding.monthlyTitle.text = application.getLocalizedString(R.string.monthly,"monthly")
                binding.monthlyPerMonth.text = application.getLocalizedString(R.string.slash_month,"slash_month")
                binding.monthlyBilling.text = application.getLocalizedString(R.string.recurring_monthly_billing,"recurring_monthly_billing")
            } else if (plan.subscriptionRecurPeriod.equals("yearly", false)) {
                // The card shows a monthly equivalent: an amount of 1200.0 is divided by 12 and
                // passed to formatPrice as 100.0; a null amount becomes 0.0.
                binding.yearlyPrice.text = "${currencySymbol}"+AppUtils.formatPrice((plan.subscriptionAmount ?: 0.0)/12)
                if ((plan.subscriptionDiscount ?: 0.0) > 0.0) {


                    binding.yearlyDiscount.visibility = View.VISIBLE

                    binding.yearlyDiscountedPrice.visibility = View.VISIBLE

                    binding.yearlyDiscount.text = "${plan.subscriptionDiscount?.toInt()}"+application.getLocalizedString(R.string.per_discount, "per_discount")
                    binding.yearlyPrice.paintFlags = binding.yearlyPrice.paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
                    // The discounted yearly total is divided by 12 the same way, so 960.0 is shown
                    // as the monthly figure 80.0.
                    binding.yearlyDiscountedPrice.text =  "${currencySymbol}"+AppUtils.formatPrice((plan.subscriptionDiscountedAmount ?: 0.0) / 12)+" "

                    }

                binding.yearlyTitle.text = application.getLocalizedString(R.string.yearly,"yearly")
                binding.yearlyPerMonth.text = application.getLocalizedString(R.string.slash_month,"slash_month")


                // The billing line shows the whole-year total, choosing the discounted amount when
                // it is positive and the full amount otherwise; this check is separate from the
                // discount-percentage check above.
                if((plan.subscriptionDiscountedAmount ?:0.0)>0.0){
                    binding.yearlyBilling.text = application.getLocalizedString(R.string.billed_yearly,"billed_yearly")+currencySymbol+ plan.subscriptionDiscountedAmount
                }
                else{
                    binding.yearlyBilling.text = application.getLocalizedString(R.string.billed_yearly,"billed_yearly")+currencySymbol+ plan.subscriptionAmount
                }
            }

            else if (plan.subscriptionRecurPeriod.equals("quarterly", false)) {
                // Quarterly amounts are spread over three months: 900.0 becomes 300.0 before
                // formatting.
                binding.quarterlyPrice.text = "${currencySymbol}"+AppUtils.formatPrice((plan.subscriptionAmount ?: 0.0)/3)
                if ((plan.subscriptionDiscount ?: 0.0) > 0.0) {


                    binding.quarterlyDiscount.visibility = View.VISIBLE

                    binding.quarterlyDiscountedPrice.visibility = View.VISIBLE

                    binding.quarterlyDiscount.text = "${plan.subscriptionDiscount?.toInt()}"+application.getLocalizedString(R.string.per_discount, "per_discount")
                    binding.quarterlyPrice.paintFlags = binding.quarterlyPrice.paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
                    binding.quarterlyDiscountedPrice.text =  "${currencySymbol}${AppUtils.formatPrice((plan.subscriptionDiscountedAmount ?: 0.0) / 3)}"+" "
                }

                binding.quarterlyTitle.text = application.getLocalizedString(R.string.quarterly,"quarterly")
                binding.quarterlyPerMonth.text = application.getLocalizedString(R.string.slash_month,"slash_month")

                // As for yearly, the billing line shows the full quarter total, discounted when
                // that amount is positive.
                if((plan.subscriptionDiscountedAmount ?:0.0)>0.0){
                    binding.quarterlyBilling.text = application.getLocalizedString(R.string.billed_every_3_months,"billed_every_3_months")+currencySymbol+ plan.subscriptionDiscountedAmount
                }
                else{
                    binding.quarterlyBilling.text = application.getLocalizedString(R.string.billed_every_3_months,"billed_every_3_months")+currencySymbol+ plan.subscriptionAmount
                }
            }
        }
        // Content replaces the loading view only after a successful bind; on error the sheet is
        // dismissed with the loader still showing.
        binding.loadingView.visibility = View.GONE
        binding.contentLayout.visibility = View.VISIBLE
    }

    /**
     * A preselected period from the arguments takes priority; the recommended badge is shown only
     * when no period was passed, so the two never appear together.
     */
    private fun highlightRecommendedPlan(membership: MembershipModel) {
        // Highlight the plan passed in the arguments, otherwise mark the recommended plan
        val initialPlan = arguments?.getString(ArgumentKeys.defaultPlanKey())

        if (!initialPlan.isNullOrEmpty()) {
            // Matching is exact and case-sensitive, so "yearly" and "monthly" select their own
            // cards.
            if (initialPlan == "yearly") {

                // The selected card gets the primary colour for both fill and stroke, and its
                // texts switch to the neutral shades so they stay readable on that background.
                binding.yearlyCard.setCardBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorPrimary
                    )
                ); binding.yearlyCard.setStrokeColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimary
                )
            )
                binding.yearlyTitle.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorNeutral95
                    )
                )
                binding.yearlyDiscount.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorNeutral95
                    )
                )
                binding.yearlyDiscountedPrice.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorNeutral99
                    )
                )
                binding.yearlyBilling.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorNeutral90
                    )
                )
                binding.yearlyPerMonth.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorNeutral99
                    )
                )
                binding.yearlyPrice.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorNeutral99
                    )
                )

            } else if (initialPlan == "monthly") {

                binding.monthlyCard.setCardBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorPrimary
                    )
                ); binding.monthlyCard.setStrokeColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimary
                )
            )
                binding.monthlyTitle.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorNeutral95
                    )
                )
                binding.monthlyDiscount.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorNeutral95
                    )
                )
                binding.monthlyDiscountedPrice.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorNeutral99
                    )
                )
                binding.monthlyBilling.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorNeutral90
                    )
                )
                binding.monthlyPerMonth.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorNeutral99
                    )
                )
                binding.monthlyPrice.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorNeutral99
                    )
                )

            } else {

                // Any other non-empty value, including "quarterly" and unknown strings, highlights
                // the quarterly card.
                binding.quarterlyCard.setCardBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorPrimary
                    )
                ); binding.quarterlyCard.setStrokeColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimary
                )
            )
                binding.quarterlyTitle.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorNeutral95
                    )
                )
                binding.quarterlyDiscount.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorNeutral95
                    )
                )
                binding.quarterlyDiscountedPrice.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorNeutral99
                    )
                )
                binding.quarterlyBilling.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorNeutral90
                    )
                )
                binding.quarterlyPerMonth.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorNeutral99
                    )
                )
                binding.quarterlyPrice.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorNeutral99
                    )
                )
            }
        }

            // An unknown recommendedPlan value matches no branch, so no badge is shown.
            if (initialPlan.isNullOrEmpty()&& !membership.recommendedPlan.isNullOrEmpty()) {
                val recommendedView = when {
                    membership.recommendedPlan == "yearly" -> binding.yearlyRecommended
                    membership.recommendedPlan == "monthly" -> binding.monthlyRecommended
                    membership.recommendedPlan == "quarterly" -> binding.quarterlyRecommended
                    else -> null
                }
                recommendedView?.visibility = View.VISIBLE
            }

        }
    /**
     * The click handlers differ only in the analytics label; each checks the gateway, logs the
     * selection with the plan count, launches payment with the chosen subscription and then closes
     * the sheet.
     */
    private fun onMonthlyClicked(
        membership: MembershipModel,
        enabledPlans:Int,
        memberId: String?,
        subscription: Subscription?,
        view: View
    ) {
        // The gateway check is nested under this if, so it runs only when memV1 is false; when
        // memV1 is true payment starts whatever the gateway.
        if(!membership.memV1)
        if (isCashfreeBlocked(paymentGateway)) return
        // The count is the number of enabled plans worked out in bindMembership, 0 to 3.
        AnalyticsTracker.logPlanSelected("monthly",enabledPlans,ApplicationLevel.getInstance().sessionUtility.userId,memberId,membership.id)
        // The sheet is dismissed right after launching, so payment results are not handled here.
        PaymentLauncher.startMembershipPayment(requireActivity(),application.sessionUtility,subscription,membership,null)
        dismissAllowingStateLoss()
    }
    private fun onAnnualClicked(
        membership: MembershipModel,
        enabledPlans:Int,

        memberId: String?,
        subscription: Subscription?,
        view: View
    ) {
        if(!membership.memV1)
            if (isCashfreeBlocked(paymentGateway)) return
        // The analytics label is "annual" although the subscription period string is "yearly".
        AnalyticsTracker.logPlanSelected("annual",enabledPlans,ApplicationLevel.getInstance().sessionUtility.userId,memberId,membership.id)
        PaymentLauncher.startMembershipPayment(requireActivity(),application.sessionUtility,subscription,membership,null)

        dismissAllowingStateLoss()
    }
    private fun onQuarterlyClicked(
        membership: MembershipModel,
        enabledPlans:Int,
        memberId: String?,
        subscription: Subscription?,
        view: View
    ) {
        if(!membership.memV1)
            if (isCashfreeBlocked(paymentGateway)) return
        // The analytics label is "quarter" although the subscription period string is "quarterly".
        AnalyticsTracker.logPlanSelected("quarter",enabledPlans,ApplicationLevel.getInstance().sessionUtility.userId,memberId,membership.id)
        PaymentLauncher.startMembershipPayment(requireActivity(),application.sessionUtility,subscription,membership,null)

        dismissAllowingStateLoss()
    }
}

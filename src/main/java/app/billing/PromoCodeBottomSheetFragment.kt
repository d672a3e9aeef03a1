/*
 * Bottom sheet for choosing or typing a promo code at checkout. create packs the server's promo
 * code response and the payable total into arguments. onViewCreated reads them back, then shows
 * either the code list (best code first) or the empty state. Apply sends typed text to the host,
 * which must be OrderDetailsActivity or BillingDetailsActivity. resetInput and showErrorState
 * switch the input area between its normal and invalid-code looks.
 */
package app.billing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.adapter.PromoCodesAdapter
import app.coursepage.PromoCodesBinding
import app.resources.ViewIds
import util.SessionUtility
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.mathongo.courses.R
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.BillingDetailsActivity
import com.galridex.reader.activity.OrderDetailsActivity
import com.galridex.reader.models.ApplicablePromoCodesItem
import com.galridex.reader.models.PromoCodeModel

class PromoCodeBottomSheetFragment : BottomSheetDialogFragment() {
    private val TAG: String = "PromoCodeBottomSheetFragment"

    lateinit var binding: PromoCodesBinding

    private lateinit var mSessionUtility: SessionUtility

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate so it applies before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding =
            DataBindingUtil.inflate<PromoCodesBinding>(
                inflater, R.layout.fragment_promo_codes, container, false
            )
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must run here and not in onCreateView, because it uses requireView, which only
        // works once the view has been returned.
        applyLocalizedStrings()
        mSessionUtility = SessionUtility.getInstance(requireActivity())

        val responsePromoCode =
            arguments?.getParcelable<PromoCodeModel>("RESPONSE_PROMO_CODE")
        var mCurrencySymbol: String = mSessionUtility.getCurrencySymbol()
        // An empty stored symbol falls back to the default currency string resource.
        if (mCurrencySymbol.isEmpty()) {
            mCurrencySymbol = this.resources.getString(R.string.currency_symbol)
        }
        // Null response, null list and empty list all lead to the "no promo codes" layout.
        if (!responsePromoCode?.getApplicablePromoCodes().isNullOrEmpty()) {
            requireView().findViewById<LinearLayoutCompat>(ViewIds.ll_promo_codes).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayoutCompat>(ViewIds.ll_no_promo_codes).visibility =
                View.GONE

            // The list is used as an ArrayList so it can be reordered in place below.
            val items: ArrayList<ApplicablePromoCodesItem> =
                responsePromoCode!!.getApplicablePromoCodes()!! as ArrayList<ApplicablePromoCodesItem>
            // The result is -1 if no item's code equals getBestPromoCode, and 0 if it is already
            // first. In both cases the order is left alone. For example, [A, B, C] with best code
            // C gives index 2, so C is removed and reinserted to make [C, A, B].
            val index =
                items.indexOfFirst { code: ApplicablePromoCodesItem ->
                    code.getCode().equals(responsePromoCode.getBestPromoCode())
                }


            // Move the best promo code to the top of the list
            if (index > 0) {
                val item: ApplicablePromoCodesItem = items[index]
                items.removeAt(index)
                items.add(0, item)
            }

            // The adapter gets the best code separately, so it does not rely on the item being at
            // the top. If the key is missing, getDouble gives 0.0; the non-null assertion only
            // guards against arguments itself being null.
            requireView().findViewById<RecyclerView>(ViewIds.rv_promo_codes).adapter =
                PromoCodesAdapter(
                    requireActivity(),
                    mCurrencySymbol,
                    responsePromoCode.getBestPromoCode(),
                    arguments?.getDouble("TOTAL_PAYABLE_AMOUNT")!!,
                    items
                )
        } else {
            requireView().findViewById<LinearLayoutCompat>(ViewIds.ll_promo_codes).visibility =
                View.GONE
            requireView().findViewById<LinearLayoutCompat>(ViewIds.ll_no_promo_codes).visibility =
                View.VISIBLE
        }

        // Clear button click listener
        binding.ibClearCode.setOnClickListener {
            resetInput()
        }

        // Apply button click listener
        binding.txtApply.setOnClickListener {
            // An empty field does nothing. Any host other than OrderDetailsActivity is cast to
            // BillingDetailsActivity, so a different host would throw here.
            if (binding.edtPromoCode.text?.isNotEmpty() == true) {
                if (activity is OrderDetailsActivity) {
                    (activity as OrderDetailsActivity).applyPromoCode(binding.edtPromoCode.text.toString())
                } else {
                    (activity as BillingDetailsActivity).getBillingDetailsFragment()?.applyPromoCode(binding.edtPromoCode.text.toString())
                }
            }
        }


    }

    /**
     * This mirrors showErrorState for the same four views. The clear button is visible only in the
     * error state, and tapping it restores the default state and empties the field.
     */
    fun resetInput() {
        // Reset state to default
        binding.txtInvalidPromoCode.visibility = View.GONE
        binding.ibClearCode.visibility = View.GONE
        binding.txtApply.visibility = View.VISIBLE
        binding.cardCode.strokeColor = ContextCompat.getColor(
            requireContext(), R.color.colorPrimary
        )
        binding.edtPromoCode.setText("")
    }

    /**
     * The entered text is kept so it can be seen beside the error until it is cleared.
     */
    fun showErrorState() {
        // Show error message and hide apply button
        binding.txtInvalidPromoCode.visibility = View.VISIBLE
        binding.ibClearCode.visibility = View.VISIBLE
        binding.txtApply.visibility = View.GONE
        binding.cardCode.strokeColor = ContextCompat.getColor(
            requireContext(), R.color.colorError40
        )
    }

    /**
     * Each string is fetched with its resource id plus a key name. Most text views receive it as a
     * hint, which is displayed only while the view has no text of its own.
     */
    private fun applyLocalizedStrings() {
        val app = ApplicationLevel.getInstance()
        requireView().findViewById<AppCompatTextView>(ViewIds.txt_apply).text =
            app.getSpString(R.string.apply, "apply")

        requireView().findViewById<AppCompatTextView>(ViewIds.txt_available_offers).hint =
            app.getSpString(R.string.available_offers, "available_offers")

        requireView().findViewById<AppCompatEditText>(ViewIds.edt_promo_code).hint =
            app.getSpString(R.string.enter_promo_code, "enter_promo_code")

        requireView().findViewById<AppCompatTextView>(ViewIds.txt_oops_no_promo_codes).hint =
            app.getSpString(R.string.oops_nno_promo_codes_available, "oops_nno_promo_codes_available")

        requireView().findViewById<AppCompatTextView>(ViewIds.txt_invalid_promo_code).hint =
            app.getSpString(R.string.invalid_promo_code_try_again, "invalid_promo_code_try_again")

    }

    companion object {
        /**
         * The keys written here must match the ones read in onViewCreated.
         */
        fun create(
            promoCodeModel: PromoCodeModel,
            totalPayableAmount: Double
        ): PromoCodeBottomSheetFragment {
            return PromoCodeBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("RESPONSE_PROMO_CODE", promoCodeModel)
                    putDouble("TOTAL_PAYABLE_AMOUNT", totalPayableAmount)
                }
            }
        }
    }
}

/*
 * Shows a centred dialog telling the user how much a promo code saved, with the amount coloured
 * and bold. newInstance stores the AppliedPromoCode in the arguments under "PROMO_CODE".
 * onViewCreated sets the title, gets the SessionUtility, wires the continue button, and builds the
 * savings sentence only if a code is present. The window is made full width, wrap height and
 * transparent in onCreateDialog, and again in onStart.
 */
package app.billing

import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import app.coursepage.DiscountOfferBinding
import app.resources.ViewIds
import app.util.CustomTypefaceSpan
import utils.PriceFormatter
import util.SessionUtility
import com.mathongo.courses.R
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.models.AppliedPromoCode

class PromoCodeAppliedDialog: DialogFragment() {

  private val fragmentTag = "CodeAppliedDialogFragment"
  lateinit var binding: DiscountOfferBinding

  private lateinit var mSessionUtility: SessionUtility

  private fun dismissOnClick(dialog: PromoCodeAppliedDialog, view: View){
    dialog.dismiss()
  }

  /**
   * Uses requireView, so it can only run after onCreateView has returned the inflated view.
   */
  private fun showChaChingTitle(){
    ApplicationLevel.getInstance()
    val chaChing : AppCompatTextView = requireView().findViewById(ViewIds.txt_cha_ching)
    chaChing.text = getString(R.string.bingo)
  }

  private fun showSavingsText(code: AppliedPromoCode){

    // If the session holds an empty symbol, the app's currency string resource is used instead.
    var currencySymbol = mSessionUtility.currencySymbol
    if (currencySymbol.isEmpty()){
      currencySymbol = resources.getString(R.string.currency_symbol)
    }

    val priceText = PriceFormatter.format(code.discount)
    val discount = currencySymbol + priceText

    val title = "You've saved $discount on this course with our best promo code."
    val spanString = SpannableString(title)

    val startIndex = 13 // length of "You've saved "
    // Example: symbol "$" and priceText "499" give discount "$499" of length 4, so the spans cover
    // indices 13 to 17, which is exactly the amount inside the sentence.
    val savingsEnds = startIndex + discount.length
    spanString.setSpan(discount, startIndex,savingsEnds,0)
    spanString.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireActivity(), R.color.colorPrimary)),startIndex,savingsEnds,0)
    val typeFace : Typeface? = ResourcesCompat.getFont(requireContext(), R.font.inter_bold_700)
    // With SPAN_EXCLUSIVE_INCLUSIVE, the bold font span also grows over any text inserted right
    // after the amount.
    spanString.setSpan(CustomTypefaceSpan("",typeFace),startIndex,savingsEnds,Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
    binding.txtDiscount.movementMethod = LinkMovementMethod.getInstance()
    binding.txtDiscount.setText(spanString, TextView.BufferType.SPANNABLE)
    binding.txtDiscount.isSelected = true
  }

  /**
   * The no-title feature has to be requested before any content is set on the window, which is why
   * it is done here, before the view from onCreateView is attached.
   */
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)
    dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
    dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.setCanceledOnTouchOutside(true)
    dialog.setCancelable(true)
    dialog.window?.attributes?.gravity = Gravity.CENTER
    return dialog
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    binding = DataBindingUtil.inflate(inflater, R.layout.dialog_code_applied,container, false)
    return binding.root
  }

  /**
   * Applies the same width and transparent background again once the dialog is shown; dialog is
   * null when the fragment is not shown as a dialog, so that case is skipped.
   */
  override fun onStart() {
    super.onStart()
    val dialog = dialog
    if (dialog != null) {
      dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    showChaChingTitle()
    // This has to be assigned before showSavingsText runs below, because that method reads the
    // currency symbol from this field.
    mSessionUtility = SessionUtility.getInstance(requireActivity())
    binding.btnContinue.setOnClickListener { dismissOnClick(this, it) }

    // show savings text
    arguments?.let { args ->
      val promoCodeInfo = args.getParcelable<AppliedPromoCode>("PROMO_CODE")
      // Without a parcelled code, no savings sentence is set and the layout's own text stays.
      promoCodeInfo?.let {
        showSavingsText(promoCodeInfo)
      }
    }
  }

  companion object Factory{
    fun newInstance(appliedPromoCode: AppliedPromoCode): PromoCodeAppliedDialog{
      val fragment = PromoCodeAppliedDialog()
      val argument = Bundle()
      argument.putParcelable("PROMO_CODE", appliedPromoCode)
      fragment.setArguments(argument)
      return fragment
    }
  }
}

/*
 * Shows a list of product variants in a bottom sheet and passes the chosen one to a callback when
 * the user confirms. The caller creates it with `newInstance`, then calls `setVariants` and one of
 * the listener setters before showing it. `onViewCreated` builds a `PricingPlansAdapter` from
 * those variants and the pricing source read from `ApplicationLevel` settings. When the dialog
 * appears, the peek height is set to the content height. Confirm dismisses the sheet, then reports
 * the first variant in the adapter's list whose `isSelected` is true.
 */
package app.billing

import app.adapter.PricingPlansAdapter
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.mathongo.courses.R
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.entities.ProductVariantOld
import app.coursepage.SheetVariantBinding

class VariantPickerSheet : BottomSheetDialogFragment() {

    private lateinit var binding: SheetVariantBinding
    /**
     * Set through either setter; a sheet without it (as the system recreates it) only closes on
     * confirm.
     */
    private lateinit var onVariantSelectedCallBack:(ProductVariantOld?) -> Unit
    private var variants:ArrayList<ProductVariantOld>? = null
    private var pricingSource: String? = null

    fun setVariantSelectedListener(listener: (ProductVariantOld?) -> Unit) {
        onVariantSelectedCallBack = listener
    }

    /**
     * Clears `isSelected` on every passed variant so an earlier choice does not carry over, then
     * keeps the same list object. Call it before the view is created, since the list is only read
     * in `onViewCreated`.
     */
    fun setVariants(variants: ArrayList<ProductVariantOld>?) {
        variants?.let{
            for(variant in it){
                variant.isSelected = false
            }
        }
        this@VariantPickerSheet.variants = variants
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The peek height is set in the show listener so that `sheetContainer` has been laid out
        // and has a real height to read.
        dialog.setOnShowListener { dialogInterface->
            setupBottomSheet(dialogInterface)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        binding = SheetVariantBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The pricing source is re-read from settings each time the view is created.
        pricingSource = applicationLevel.getSettings().getPricingSource()
        binding.closeButton.setOnClickListener(this::onCloseClicked)
        // A null or empty list leaves the RecyclerView without an adapter, so confirm then passes
        // null.
        this@VariantPickerSheet.variants?.let{ variants->
            if(variants.isNotEmpty()){
                val adapter = PricingPlansAdapter(requireContext(),variants, pricingSource?:"")
                binding.variantsList.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL,  false)
                binding.variantsList.adapter = adapter
            }
        }
        binding.confirmButton.setOnClickListener(this::onConfirmClicked)
        binding.variantsList.setOnTouchListener(ParentTouchListener())
    }

    /**
     * Throws `UninitializedPropertyAccessException` if neither setter has been called.
     */
    fun getOnVariantSelectedCallBack(): (ProductVariantOld?) -> Unit = onVariantSelectedCallBack

    fun setOnVariantSelectedCallBack(onVariantSelectedCallBack: (ProductVariantOld?) -> Unit) {
        this.onVariantSelectedCallBack = onVariantSelectedCallBack
    }

    /**
     * This is fetched when the fragment is constructed, which is well before `onViewCreated` uses
     * it.
     */
    private val applicationLevel: ApplicationLevel = ApplicationLevel.getInstance()

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    private fun onConfirmClicked(view: View) {
        dismiss()
        // A sheet recreated by the system has no listener and no variants, so it only closes.
        if (!this::onVariantSelectedCallBack.isInitialized) return
        // The callback receives null when no variant in the adapter has isSelected set, or when
        // there were no variants to list.
        val selectedVariant = (binding.variantsList.adapter as PricingPlansAdapter?)?.getVariants()?.find { it.isSelected }
        onVariantSelectedCallBack(selectedVariant)
    }

    private fun setupBottomSheet(dialogInterface: DialogInterface) {
        // `BottomSheetDialogFragment` builds a `BottomSheetDialog`, so this cast holds for dialogs
        // created by `super.onCreateDialog`.
        val bottomSheetDialog = dialogInterface as BottomSheetDialog
        val bottomSheetInternal = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)
        val behavior = BottomSheetBehavior.from(bottomSheetInternal as FrameLayout)
         // With the peek height equal to the container height, the sheet opens showing its content
         // up to that height instead of a partial peek.
         behavior.setPeekHeight(binding.sheetContainer.height)
    }

    private class ParentTouchListener : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            // Keep parents from intercepting touches on the list.
            v?.parent?.requestDisallowInterceptTouchEvent(true)
            // The event goes to the list itself, and returning true marks it consumed.
            v?.onTouchEvent(event)
            return true
        }
    }

    companion object Factory{
        /**
         * The arguments bundle stays empty, so the variants and the listener are not saved and are
         * gone after the system recreates the sheet.
         */
        fun newInstance(): VariantPickerSheet {
            val fragment = VariantPickerSheet()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

}

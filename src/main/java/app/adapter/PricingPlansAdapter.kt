/*
 * Lists product variants as radio buttons. Each button is labelled with the variant's label, the
 * session's currency symbol and its formatted price. The selection lives in the variants'
 * isSelected flags rather than in the buttons: a click marks only the clicked variant and rebinds
 * every row. getVariants returns that same list, so the caller reads the choice from it.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.galridex.reader.entities.ProductVariantOld
import com.mathongo.courses.R
import util.SessionUtility
import utils.PriceFormatter

/**
 * The plans of the variant picker, one choice at a time. pricingSource "mrp" shows each plan's
 * list price; any other shows its selling price.
 */
class PricingPlansAdapter(
    private val context: Context,
    private val variants: ArrayList<ProductVariantOld>,
    private val pricingSource: String
) : RecyclerView.Adapter<PricingPlansAdapter.Holder>() {

    class Holder(val button: RadioButton) : RecyclerView.ViewHolder(button)

    fun getVariants(): List<ProductVariantOld> = variants

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_pricing_plan, parent, false) as RadioButton)

    override fun getItemCount() = variants.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val variant = variants[position]
        val price = if (pricingSource == "mrp") variant.mrp else variant.price
        holder.button.text = "${variant.label}  ${SessionUtility.getInstance(context).getCurrencySymbol()}${PriceFormatter.format(price)}"
        // Clears any checked-change listener left on a recycled button, so setting isChecked below
        // cannot fire it for this row.
        holder.button.setOnCheckedChangeListener(null)
        holder.button.isChecked = variant.isSelected
        holder.button.setOnClickListener {
            // Compared by identity, so only the clicked variant ends up selected and every other
            // one is cleared.
            variants.forEach { it.isSelected = it === variant }
            notifyDataSetChanged()
        }
    }
}

/*
 * Shows the applicable promo codes, marks the one equal to bestPromoCode with a star, and works
 * out how much each saves on totalPayableAmount. Apply passes the row's code to the host activity.
 * OrderDetailsActivity applies the code itself. Any other host is cast to BillingDetailsActivity,
 * and the code goes to its billing details fragment when there is one.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galridex.reader.activity.BillingDetailsActivity
import com.galridex.reader.activity.OrderDetailsActivity
import com.galridex.reader.models.ApplicablePromoCodesItem
import com.mathongo.courses.R
import utils.PriceFormatter

/**
 * The offers in the promo code sheet: code, description and what it saves on the amount to pay.
 * Apply on a row applies that code the way the sheet's own Apply does.
 */
class PromoCodesAdapter(
    private val activity: Activity,
    private val currencySymbol: String,
    private val bestPromoCode: String?,
    private val totalPayableAmount: Double,
    private val items: ArrayList<ApplicablePromoCodesItem>
) : RecyclerView.Adapter<PromoCodesAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val code: TextView = view.findViewById(R.id.txt_code)
        val description: TextView = view.findViewById(R.id.txt_description)
        val save: TextView = view.findViewById(R.id.txt_save)
        val apply: View = view.findViewById(R.id.btn_apply)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_promo_code, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.code.text = if (item.code == bestPromoCode) "${item.code} ★" else item.code
        holder.description.text = item.description
        // A missing discountValue counts as 0, so the row shows a saving of 0.
        val value = item.discountValue ?: 0.0
        // For "percent" the saving scales with the payable amount: 15 on 800 gives 120. Any other
        // type is taken as a flat amount.
        val saving = if (item.discountType == "percent") totalPayableAmount * value / 100 else value
        // Capped at the payable amount, so a flat 500 off a 300 total shows a saving of 300.
        holder.save.text = activity.getString(R.string.promo_saves, currencySymbol + PriceFormatter.format(minOf(saving, totalPayableAmount)))
        holder.apply.setOnClickListener {
            // A row without a code does nothing when Apply is tapped.
            val code = item.code ?: return@setOnClickListener
            if (activity is OrderDetailsActivity) activity.applyPromoCode(code)
            else (activity as BillingDetailsActivity).getBillingDetailsFragment()?.applyPromoCode(code)
        }
    }
}

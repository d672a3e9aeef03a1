/*
 * Shows assessments by turning each one into a BookEntity and reusing the store book card. The
 * author slot carries the formatted question count. A tap passes the assessment's title and the
 * package id, which is read from StorePackageDetailActivity's static field when the row is tapped,
 * not when it is bound.
 */
package app.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galridex.reader.activity.AssessmentPlayerActivity2
import com.galridex.reader.activity.StorePackageDetailActivity
import com.galridex.reader.entities.AssessmentEntity
import com.galridex.reader.entities.BookEntity
import feed.BookCard
import com.mathongo.courses.R

/** The assessments of a store package: title, publisher and the number of questions; a tap opens the assessment. */
class AssessmentAdapter(private val activity: Activity, private var items: ArrayList<AssessmentEntity>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Swaps in the given list by reference and redraws all rows.
     */
    fun setData(data: ArrayList<AssessmentEntity>) {
        items = data
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_store_book, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val a = items[position]
        val card = BookEntity().apply {
            title = a.title
            publisher = a.publisher
            // The card's author line holds the question count, e.g. the string formatted with 20.
            author = activity.getString(R.string.store_questions_count, a.totalQuestionCount)
            thumbnailUrl = a.thumbnailUrl
        }
        BookCard.bind(holder.itemView, card, false)
        holder.itemView.setOnClickListener {
            activity.startActivity(Intent(activity, AssessmentPlayerActivity2::class.java).putExtra("ITEM_TITLE", a.title)
                .putExtra("PACKAGE_ID", StorePackageDetailActivity.packageId))
        }
    }
}

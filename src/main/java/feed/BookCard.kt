/*
 * Finds each view by id on every call and fills it from the BookEntity.
 */
package feed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.galridex.reader.entities.BookEntity
import com.mathongo.courses.R

/** Fills one store item card (item_store_book): cover, title, author or publisher, and price. */
object BookCard {
    @JvmStatic
    fun bind(view: View, book: BookEntity, showPrice: Boolean) {
        view.findViewById<TextView>(R.id.heading).text = book.title
        // An empty author falls back to the publisher.
        view.findViewById<TextView>(R.id.txt_sub_title).text = book.author.ifEmpty { book.publisher }
        val price = view.findViewById<TextView>(R.id.price)
        // The price is shown only when prices are wanted and one exists, but its text is set
        // either way. For example, "$" and "10" give "$10".
        price.visibility = if (showPrice && book.price.isNotEmpty()) View.VISIBLE else View.GONE
        price.text = book.currencySymbol + book.price
        val cover = view.findViewById<ImageView>(R.id.cover)
        // An empty thumbnail starts no load.
        if (book.thumbnailUrl.isNotEmpty()) Glide.with(cover).load(book.thumbnailUrl).into(cover)
    }
}

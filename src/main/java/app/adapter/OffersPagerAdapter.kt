/*
 * Builds the store's offer banner pages from the offers array that the session's app config holds.
 * ViewPager asks getCount for the number of pages. instantiateItem inflates one page per position,
 * fills it and adds it to the container, and destroyItem removes it again. The page view itself is
 * returned as the page's key, so isViewFromObject only has to compare identity.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.mathongo.courses.R
import util.AppUtils
import util.SessionUtility

/**
 * The store's offer banners, one page per offer of the app config. [ratio] is the banner's
 * height over its width (1 in portrait).
 */
class OffersPagerAdapter(
    private val fragmentManager: FragmentManager,
    private val context: Context,
    private val ratio: Float
) : PagerAdapter() {

    /**
     * Read once when the adapter is created. A null array gives a count of 0, so no page is ever
     * built.
     */
    private val offers = AppUtils.getOffers(SessionUtility.getInstance(context))

    override fun getCount() = offers?.length() ?: 0

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val offer = offers!!.getJSONObject(position)
        val page = LayoutInflater.from(context).inflate(R.layout.item_offer, container, false)
        page.findViewById<TextView>(R.id.title).text = offer.optString("title")
        val image = page.findViewById<ImageView>(R.id.offer_image)
        // optString gives an empty string for a missing key, so an offer without an image leaves
        // the ImageView as the layout set it, and Glide loads only a non-empty URL.
        offer.optString("image").takeIf { it.isNotEmpty() }?.let { Glide.with(image).load(it).into(image) }
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
}

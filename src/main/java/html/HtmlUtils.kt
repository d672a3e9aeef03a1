package html

import androidx.core.text.HtmlCompat

object HtmlUtils {
    /** The text with its HTML character references ("&#x1f44d;", "&amp;") turned into their characters. */
    @JvmStatic
    fun unescape(text: String): String = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
}

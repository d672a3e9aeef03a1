package fonts

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

/** Loads a font resource; null when it can't be loaded. */
object FontLoader {
    @JvmStatic
    fun getFont(context: Context, id: Int): Typeface? =
        try { ResourcesCompat.getFont(context, id) } catch (e: Exception) { null }
}

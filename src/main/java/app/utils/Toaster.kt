package app.utils

import android.widget.Toast
import com.galridex.applicationlevel.ApplicationLevel
import java.text.DecimalFormat

/** Short messages to the user, and the small number formats that go with them. */
object Toaster {
    @JvmStatic
    fun show(message: String?) {
        if (!message.isNullOrEmpty()) Toast.makeText(ApplicationLevel.getInstance().getContext(), message, Toast.LENGTH_SHORT).show()
    }

    /** Amount with two decimals ("120.00"); null is 0. */
    @JvmStatic
    fun formatAmount(amount: Double?): String = DecimalFormat("0.00").format(amount ?: 0.0)

    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * ApplicationLevel.getInstance().getContext().resources.displayMetrics.density).toInt()
}

/*
 * Debounces text edits. Each call to afterTextChanged cancels the pending callback and reposts it
 * on the main looper 500 ms later, so the callback runs once, after the last edit in a burst.
 */
package utils

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher

/** Calls back once typing has paused for 500 ms. */
class SearchTextWatcher(private val callback: Callback) : TextWatcher {
    interface Callback {
        fun onSearchTextChanged()
    }

    private val handler = Handler(Looper.getMainLooper())
    private val fire = Runnable { callback.onSearchTextChanged() }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // Removing the pending runnable first is what restarts the delay; without this step, every
        // keystroke would fire its own callback.
        handler.removeCallbacks(fire)
        handler.postDelayed(fire, 500)
    }
}

package app.util

import android.app.Activity
import android.os.AsyncTask
import app.channel.ChannelApi
import com.mathongo.courses.R
import util.FormatUtils
import java.io.IOException

/**
 * Blocks or unblocks a member on the server. Params: the member's userId, then "block" or
 * "unblock". A refusal (e.g. unblocking someone who is not blocked) is shown as a toast.
 */
class BlockUserTask(activity: Activity) : AsyncTask<String?, Void, String?>() {
    private val context = activity.applicationContext

    override fun doInBackground(vararg params: String?): String? = try {
        ChannelApi.post("community/members/${params[0]}/${params[1]}", emptyMap())
        null
    } catch (e: IOException) {
        e.message ?: ""
    }

    override fun onPostExecute(error: String?) {
        if (error != null) FormatUtils.showToast(context, context.getString(R.string.block_not_saved, error))
    }
}

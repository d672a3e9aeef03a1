package util

import android.content.Context
import android.os.AsyncTask
import com.galridex.reader.models.BlockedUsersList
import com.google.gson.Gson
import com.google.gson.JsonParser
import network.HttpClient

/** Fetches the members the user has blocked; the callback gets null when the server can't be read. */
class BlockedUsersFetchTask(context: Context, private val callback: (BlockedUsersList?) -> Unit) :
    AsyncTask<Void, Void, BlockedUsersList?>() {

    override fun doInBackground(vararg params: Void?): BlockedUsersList? = try {
        val response = HttpClient.get("community/members/blocked", null)
        if (response.statusCode != 200) null
        else Gson().fromJson(JsonParser.parseString(response.body).asJsonObject.get("users"), BlockedUsersList::class.java)
    } catch (e: Exception) {
        null
    }

    override fun onPostExecute(result: BlockedUsersList?) = callback(result)
}

/*
 * Shows the book's title, a line naming the reading mode, and the text. Offline, it reads a file
 * on the spot: the given path, or for a directory the first file in path order. Online, it fetches
 * the text on a background thread. For offline reading, onDestroy appends a record of the book and
 * the open and close times to the session's JSON array.
 */
package com.galridex.reader.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.mathongo.courses.R
import network.HttpClient
import org.json.JSONArray
import org.json.JSONObject
import util.SessionUtility
import java.io.File

/**
 * Reads an eBook: offline from the unpacked download on the device (or the downloaded PDF file),
 * online from the server's text of the book. Reading done offline is kept in the session until the
 * library uploads it.
 */
class BookReaderActivity : AppCompatActivity() {

    private var openedAt = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_library_text)
        // Start time, in epoch milliseconds, of the offline reading record written in onDestroy.
        openedAt = System.currentTimeMillis()
        val offline = intent.getBooleanExtra(OFFLINE, false)
        findViewById<TextView>(R.id.txt_title).text = intent.getStringExtra(BOOK_TITLE)
        findViewById<TextView>(R.id.txt_sub_title).setText(if (offline) R.string.library_reading_offline else R.string.library_reading_online)
        val content = findViewById<TextView>(R.id.txt_content)
        if (offline) {
            val path = File(intent.getStringExtra(BOOK_PATH) ?: "")
            // Walks the unpacked folder and takes the file whose path sorts first, for example
            // a/1.txt before a/2.txt; a plain file path is used as it is.
            val first = if (path.isDirectory) path.walkTopDown().filter { it.isFile }.sortedBy { it.path }.firstOrNull() else path
            // A missing file, or no file in the folder, shows empty text.
            content.text = first?.takeIf { it.exists() }?.readText() ?: ""
        } else {
            val id = intent.getStringExtra(BOOK_ID)
            Thread {
                // Any failure in the request shows empty text.
                val text = try { HttpClient.get("books/$id/read", HashMap()).body } catch (e: Exception) { "" }
                runOnUiThread { content.text = text }
            }.start()
        }
    }

    override fun onDestroy() {
        if (intent.getBooleanExtra(OFFLINE, false)) {
            val session = SessionUtility.getInstance(this)
            // An empty stored value starts a new array; otherwise earlier records are kept and
            // this one is appended.
            val reads = session.getOfflineSession().let { if (it.isEmpty()) JSONArray() else JSONArray(it) }
            // For example, a book open from 1,000 ms to 61,000 ms records from 1000 and to 61000,
            // a minute of reading.
            reads.put(JSONObject().put("bookId", intent.getStringExtra(BOOK_ID)).put("from", openedAt).put("to", System.currentTimeMillis()))
            session.setOfflineSession(reads.toString())
        }
        super.onDestroy()
    }

    companion object {
        const val BOOK_ID = "BOOK_ID"
        const val BOOK_TITLE = "BOOK_TITLE"
        const val BOOK_PATH = "BOOK_PATH"
        const val OFFLINE = "OFFLINE"
    }
}

package app.storage

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import java.io.File

/** A folder the user picked (a storage-access tree, or a plain file:// folder) and its files' names. */
class DocumentFileWrapper private constructor(private val context: Context, private val uri: Uri, val name: String?) {

    fun listFiles(): Array<DocumentFileWrapper>? {
        if (uri.scheme == "file") {
            return File(uri.path!!).listFiles()?.map { DocumentFileWrapper(context, Uri.fromFile(it), it.name) }?.toTypedArray()
        }
        val children = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri))
        val columns = arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME)
        // With no cursor from the provider, listFiles returns null rather than an empty array.
        val cursor = context.contentResolver.query(children, columns, null, null, null) ?: return null
        cursor.use {
            val files = ArrayList<DocumentFileWrapper>()
            while (it.moveToNext()) {
                // Column 0 is the document id and column 1 the display name, in the order of the
                // projection above.
                files.add(DocumentFileWrapper(context, DocumentsContract.buildDocumentUriUsingTree(uri, it.getString(0)), it.getString(1)))
            }
            return files.toTypedArray()
        }
    }

    companion object {
        @JvmStatic
        fun fromUri(context: Context, uri: Uri): DocumentFileWrapper = DocumentFileWrapper(context, uri, uri.lastPathSegment)
    }
}

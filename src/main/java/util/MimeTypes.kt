package util

/** Kinds of files by their MIME type. */
object MimeTypes {
    fun isImage(mimeType: String?) = mimeType?.startsWith("image/") == true
}

package util

object NetworkFlags {
    fun isImage(mimeType: String?) = mimeType?.startsWith("image/") == true
}

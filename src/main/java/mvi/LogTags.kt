package mvi

object LogTags {
    /** A log tag naming the object's class (its full name when it is anonymous). */
    fun tag(any: Any): String = any.javaClass.simpleName.ifEmpty { any.javaClass.name }.takeLast(23)
}

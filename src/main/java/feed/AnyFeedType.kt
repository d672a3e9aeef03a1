package feed

/** The kinds of rows the store home feed shows. */
enum class AnyFeedType {
    CATEGORY, COURSES, PACKAGES;

    fun key(): String = name.lowercase()
}

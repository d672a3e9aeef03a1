package zk

object ListUtils {
    /** A new, mutable, empty list (ArrayAdapter.clear/addAll need a mutable one). */
    @JvmStatic fun emptyList(): MutableList<String> = ArrayList()
}

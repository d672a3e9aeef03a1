package ql

object StringUtils {
    @JvmStatic fun matches(a: String, b: String, ignoreCase: Boolean): Boolean = a.equals(b, ignoreCase)
}

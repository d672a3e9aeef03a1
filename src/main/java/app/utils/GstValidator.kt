package app.utils

/** Format check of an Indian GST number: state code, PAN, entity number, 'Z', check character. */
object GstValidator {
    private val GSTIN = Regex("^[0-9]{2}[A-Z]{5}[0-9]{4}[A-Z][1-9A-Z]Z[0-9A-Z]$")

    @JvmStatic
    fun isValidGstin(gstin: String): Boolean = GSTIN.matches(gstin.trim().uppercase())
}

/*
 * Holds the string keys that screens use for intent extras and fragment arguments. A sender and
 * its receiver must read the same constant, so changing a value breaks every hand-off that uses
 * it.
 */
package utils

/** Names of the extras and arguments that screens hand each other. */
object ArgumentKeys {
    const val TAB_POSITION = "TAB_POSITION"
    const val QUERY = "QUERY"
    const val subscriptionKey = "SUBSCRIPTION"
    const val homeEntityKey = "HOME_ENTITY"
    const val categoryEntityKey = "CATEGORY_ENTITY"
    const val packageModeKey = "PACKAGE_MODE"

    /**
     * These functions return fixed strings, just as the constants above do, so every call yields
     * the same key.
     */
    fun notificationExtraKey() = "FROM_NOTIFICATION"
    fun firstOptionKey() = "SHOW_FIRST_OPTION"
    fun secondOptionKey() = "SHOW_SECOND_OPTION"
    fun memberIdKey() = "MEMBER_ID"
    fun defaultPlanKey() = "DEFAULT_PLAN"
    fun libraryFiltersKey() = "LIBRARY_FILTERS"
}

package util

import com.galridex.applicationlevel.ApplicationLevel

/** The signed-in member as the community screens see them. */
object SessionManager {
    /** Whether the member runs this community: the session user's role is "creator". */
    val isCreator: Boolean get() = ApplicationLevel.getInstance()?.sessionUtility?.getUserInfo("role") == "creator"

    fun getCurrentUserId(): String? = ApplicationLevel.getInstance()?.userId
}

package audio

import com.galridex.applicationlevel.ApplicationLevel

/** Audio rooms are on for the organisation when its config says "audioRooms". */
object AudioRooms {
    fun isEnabled() = ApplicationLevel.getInstance().sessionUtility.isFeatureEnabled("audioRooms")
}

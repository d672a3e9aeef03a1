package app.cylara.event

/** The answer to a permission request: granted, or the permissions refused. */
data class RoomStateEvent(val isGranted: Boolean, val deniedPermissions: List<String>? = null)

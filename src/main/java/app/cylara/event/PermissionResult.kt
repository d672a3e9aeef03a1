package app.cylara.event

/** The answer to a permission request: granted, or the permissions refused. */
data class PermissionResult(val isGranted: Boolean, val deniedPermissions: List<String>? = null)

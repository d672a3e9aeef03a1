package models

/** A picture, video or file on the device, offered or chosen as an attachment. */
data class MediaItem(val path: String?, val type: String) {
    var isSelected = false
}

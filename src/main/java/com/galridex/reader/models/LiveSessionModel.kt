package com.galridex.reader.models

import java.io.Serializable

/** A webinar or live session as the live-sessions search returns it. */
class LiveSessionModel : Serializable {
    var id: String? = null
    var title: String? = null
    var startTime: Long = 0
    var cover: String? = null
    var price: String? = null
    var isRegistered: Boolean = false
}

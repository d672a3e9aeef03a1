package com.galridex.reader.entities

import java.io.Serializable

/** One post of the organisation's blog feed (an RSS item); locked posts are for subscribers only. */
class RSSItem : Serializable {
    var guid: String? = null
    var title: String? = null
    var link: String? = null
    var description: String? = null
    var category: String? = null
    var pubDate: String? = null
    var isLocked: Boolean = false

    fun copy(): RSSItem = RSSItem().also {
        it.guid = guid; it.title = title; it.link = link; it.description = description
        it.category = category; it.pubDate = pubDate; it.isLocked = isLocked
    }
}

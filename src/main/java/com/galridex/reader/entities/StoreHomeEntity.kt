package com.galridex.reader.entities

import java.io.Serializable

/**
 * One section of the store home: its title, the feed type it shows (courses, packages, category),
 * the item type and filter its list is fetched with, and how many items it shows.
 */
class StoreHomeEntity : Serializable {
    var title: String? = null
    var key: String? = null
    var itemType: String = "courses"
    var queryData: String = "{}"
    var limit: Int = 12
}

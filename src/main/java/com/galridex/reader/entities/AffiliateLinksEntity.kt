package com.galridex.reader.entities

/** One affiliate link or code as AffiliateLinksFragment builds it from the server's list. */
class AffiliateLinksEntity {
    var link: String? = null
    var courseId: String? = null
    var thumbnailUrl: String? = null
    var title: String? = null
}

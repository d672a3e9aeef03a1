package com.galridex.reader.entities

import java.io.Serializable

/**
 * One store or library item (course, package, eBook, video, assessment bundle), as the lists and
 * the checkout read it. Strings default to "" because the Java callers compare them directly.
 */
class BookEntity : Serializable {
    var bookId: String = ""
    var bookIdExist: String = ""
    var title: String = ""
    var author: String = ""
    var publisher: String = ""
    var thumbnailUrl: String = ""
    var price: String = ""
    var mrp: String = ""
    var discount: String = ""
    // null when the item is priced with tax (the cart adds "+ taxes" only for items without it)
    var priceWithoutTax: String? = null
    var currencySymbol: String = ""
    var videoUrl: String = ""
    var bookType: String = ""
    var courseType: String = ""
    var productType: String = ""
    var webUrlId: String = ""
    var subject: String = ""
    var category: String = ""
    var donloadStatus: String = ""
    var bookJsonObject: String = "{}"
    var setupFee: String = ""
    var trialDays: String = ""
    var courseProgress: Int = 0
    var coursesCountPackage: Int = 0
    var liveTestCount: Int = 0
    var liveClassCount: Int = 0
    var isCertificate: Boolean = false
    var isShowValidity: Boolean = false
    var isExpired: Boolean = false
    var isAvailableForMembership: Boolean = false
    var isEnrolled: Boolean = false
    var isFreeTrial: Boolean = false
    var isHasPhysicalGoods: Boolean = false
    var isAllowReview: Boolean = false
    var isHidePackageRibbon: Boolean = false
    var totalRatings: Double = 0.0
    var rating: Double = 0.0
    var coursesPackage: ArrayList<String> = arrayListOf()
}

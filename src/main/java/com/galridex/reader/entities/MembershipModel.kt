package com.galridex.reader.entities

import java.io.Serializable

/**
 * The organisation's membership as the server's membership call answers it: title, cover,
 * benefits, and its plans (one Subscription per billing period). memV1 memberships may be bought
 * through any gateway; newer ones not through Cashfree unless the organisation allows it.
 */
class MembershipModel : Serializable {
    var id: String? = null
    var title: String? = null
    var coverImageUrl: String? = null
    var benefits: List<String>? = null
    var subscriptions: List<Subscription>? = null
    var currency: String? = null
    var recommendedPlan: String? = null
    var memV1: Boolean = false
}

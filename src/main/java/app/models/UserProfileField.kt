package app.models

/** One server-defined profile field of the billing form (org setting userProfileSettings.fields). */
class UserProfileField {
    var key: String? = null
    var type: String? = null
    var visible: Boolean? = null
    var value: String? = null
    var enabled: Boolean? = null
    var label: String? = null
    var required: Boolean? = null
    var options: List<String>? = null
}

/** The org's profile settings: the fields the billing form asks for. */
class UserProfileSettings {
    var fields: ArrayList<UserProfileField>? = null
}

package model

/** A community member; badge 1 marks the instructor. name, avatar and count are other screens' names. */
data class Member(
    var userId: String? = null,
    var username: String? = null,
    var displayName: String? = null,
    var avatarUrl: String? = null,
    var thumbnail: String? = null,
    var handle: String? = null,
    var role: String? = null,
    var badge: Int? = null,
) : JsonParcelable() {
    val name: String? get() = displayName
    val avatar: String? get() = avatarUrl
    val count: Int? get() = badge
    val profileImageForTwoDaysBlur: String? get() = thumbnail

    companion object {
        @JvmField val CREATOR = JsonCreator(Member::class.java)
    }
}

package model

/** A file attached to a message or listed in a channel's recent files. */
data class AssetModel(
    var url: String? = null,
    var mimeType: String? = null,
    var type: String? = null,
    var title: String? = null,
    var details: String? = null,
) : JsonParcelable() {
    companion object {
        @JvmField val CREATOR = JsonCreator(AssetModel::class.java)
    }
}

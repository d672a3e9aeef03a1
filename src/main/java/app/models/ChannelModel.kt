package app.models

import model.JsonCreator
import model.JsonParcelable

/** A community channel: the club chat and the others; suggestions are starter messages for its composer. */
data class ChannelModel(
    var id: String? = null,
    var name: String? = null,
    var entityId: String? = null,
    var description: String? = null,
    var suggestions: ArrayList<String>? = null,
) : JsonParcelable() {
    companion object {
        @JvmField val CREATOR = JsonCreator(ChannelModel::class.java)
    }
}

package com.galridex.reader.models

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/** The store's sub-filter page: `{"sub-home": {"total": n, "data": [item, ...]}}`. */
class SubFilterResponse(
    @SerializedName("sub-home") val subHome: SubHome = SubHome()
) {
    class SubHome(val total: Int? = 0, val data: List<JsonObject> = emptyList())
}

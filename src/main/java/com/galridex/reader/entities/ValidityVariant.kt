/*
 * Holds one validity option that Gson fills from the JSON keys named in each annotation; a missing
 * key leaves its field at the null default.
 */
package com.galridex.reader.entities

import com.google.gson.annotations.SerializedName

data class ValidityVariant(

    @SerializedName("id")
    val id: String? = null,

    @SerializedName("label")
    val label: String? = null,

    @SerializedName("mrp")
    val mrp: Int? = null,

    @SerializedName("price")
    val price: Int? = null,

    @SerializedName("type")
    val type: String? = null,

    @SerializedName("validityType")
    val validityType: String? = null
)

/*
 * Holds one video entry that Gson fills from the annotated JSON keys; each field is a nullable
 * string that stays null when its key is absent.
 */
package com.galridex.reader.entities

import com.google.gson.annotations.SerializedName

data class VideoItem(
        @SerializedName("path")
        val path: String? = null,
        @SerializedName("videoId")
        val videoId: String? = null,
        @SerializedName("status")
        val status: String? = null,
        @SerializedName("uploadLink")
        val uploadLink: String? = null,
        @SerializedName("thumbnail")
        val thumbnail: String? = null
)

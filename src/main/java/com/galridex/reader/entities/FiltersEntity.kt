package com.galridex.reader.entities

import java.io.Serializable

/** One streaming quality of a video: its label ("720p"), its address, and whether it is the one playing. */
data class FiltersEntity(var label: String = "", var url: String = "", var isChecked: Boolean = false) : Serializable

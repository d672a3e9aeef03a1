package com.galridex.reader.models

import com.galridex.reader.entities.StoreHomeEntity

/** One row of the store home feed: its feed type key and the section it shows. */
data class AnyFeedMain(val key: String, val entity: StoreHomeEntity? = null)

package com.galridex.reader.entities

import java.io.Serializable

/** A store (or blog) category; subCategories holds the next level, if any. */
class StoreCategoryEntity : Serializable {
    var id: String? = null
    var title: String? = null
    var thumbnail: String? = null
    var courseCount: Int = 0
    var subCategories: ArrayList<StoreCategoryEntity>? = null

    /** A detached copy, so renaming it for a chip leaves the original untouched. */
    fun copy(): StoreCategoryEntity = StoreCategoryEntity().also {
        it.id = id; it.title = title; it.thumbnail = thumbnail
        it.courseCount = courseCount; it.subCategories = subCategories
    }
}

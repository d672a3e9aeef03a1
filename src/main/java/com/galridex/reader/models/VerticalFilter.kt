/*
 * Parcels three values by hand: the id string, the name, and selected as 1 or 0. createFromParcel
 * reads them back in that same order.
 */
package com.galridex.reader.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** One value of the organisation's first vertical filter (e.g. a subject), as the library's course filter offers it. */
class VerticalFilter(val id: FilterId?, val name: String?, var selected: Boolean = false) : Parcelable {

    /**
     * The serialized name is the JSON key under which the id arrives.
     */
    class FilterId(@SerializedName("galridex:resource:galridex:filter1") val galridexResourceGalridexFilter1: String?)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        /**
         * A null id is written as a null string and comes back as a FilterId holding null, not as
         * a null id.
         */
        dest.writeString(id?.galridexResourceGalridexFilter1)
        dest.writeString(name)
        dest.writeInt(if (selected) 1 else 0)
    }

    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android's parcel
     * machinery looks up.
     */
    companion object CREATOR : Parcelable.Creator<VerticalFilter> {
        override fun createFromParcel(source: Parcel): VerticalFilter =
            VerticalFilter(FilterId(source.readString()), source.readString(), source.readInt() == 1)

        override fun newArray(size: Int): Array<VerticalFilter?> = arrayOfNulls(size)
    }
}

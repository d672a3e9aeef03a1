package utils

import android.os.Parcel
import android.os.Parcelable

/** Which message list a MessageAdapter shows: the mentions of the user or a channel search (else a channel). */
enum class FragmentType : Parcelable {
    MENTIONS, SEARCH;

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(name)

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<FragmentType> {
            override fun createFromParcel(source: Parcel) = valueOf(source.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<FragmentType>(size)
        }
    }
}

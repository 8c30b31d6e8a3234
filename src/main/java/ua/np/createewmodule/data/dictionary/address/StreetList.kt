/*
 * Holds the streets from the "data" array. It parcels them as a size prefix followed by each
 * Street, so reading consumes exactly the records that were written.
 */
package ua.np.createewmodule.data.dictionary.address

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class StreetList(
    @SerializedName("data") val streetList: List<Street>
): Parcelable {
    constructor(parcel: Parcel) : this(
        List(parcel.readInt()) { Street.CREATOR.createFromParcel(parcel) }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The size must come before the records because the reading constructor builds a List of
        // that length. For an empty list only the 0 is written.
        parcel.writeInt(streetList.size)
        for (street in streetList) {
            street.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StreetList> {
            override fun createFromParcel(parcel: Parcel): StreetList {
                return StreetList(parcel)
            }

            override fun newArray(size: Int): Array<StreetList?> {
                return arrayOfNulls(size)
            }
        }
    }
}

/*
 * Carries a street's ref and display text from the JSON keys "Ref" and "Present". It parcels them
 * as two strings in that fixed order.
 */
package ua.np.createewmodule.data.dictionary.address

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Street(
    @SerializedName("Ref") val ref: String,

    @SerializedName("Present") val present: String
): Parcelable {
    /**
     * Reads ref and then present, mirroring writeToParcel. Swapping the order on either side would
     * silently exchange the two values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ref)
        parcel.writeString(present)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Street> {
            override fun createFromParcel(parcel: Parcel): Street {
                return Street(parcel)
            }

            override fun newArray(size: Int): Array<Street?> {
                return arrayOfNulls(size)
            }
        }
    }
}

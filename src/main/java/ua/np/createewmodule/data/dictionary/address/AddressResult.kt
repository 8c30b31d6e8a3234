/*
 * Wraps a single Ref read from the JSON key "Ref" so it can travel in an Android Parcel. Both
 * directions delegate to Ref's own parcel code.
 */
package ua.np.createewmodule.data.dictionary.address

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import ua.np.createewmodule.data.Ref

data class AddressResult(
    @SerializedName("Ref") val ref: Ref
): Parcelable {
    constructor(parcel: Parcel) : this(
        Ref.CREATOR.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes the nested Ref with flags 0, in the layout that Ref.CREATOR reads back in the
        // parcel constructor.
        ref.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AddressResult> {
            override fun createFromParcel(parcel: Parcel): AddressResult {
                return AddressResult(parcel)
            }

            override fun newArray(size: Int): Array<AddressResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}

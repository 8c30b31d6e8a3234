/*
 * Pairs a description with a type string and a mandatory flag that defaults to true, and makes the
 * three values Parcelable. @JvmOverloads also gives Java callers a two-argument constructor.
 */
package np.ua.awis_mobile.mvp.np_validate.config

import android.os.Parcel
import android.os.Parcelable

data class VdDescriptionType @JvmOverloads constructor(val description: String, val type: String, val isMandatory: Boolean = true) :
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        parcel.writeString(type)
        // The flag is written as 1 or 0, and createFromParcel treats any non-zero int as true.
        parcel.writeInt(if (isMandatory) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VdDescriptionType> {
        override fun createFromParcel(parcel: Parcel): VdDescriptionType {
            return VdDescriptionType(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<VdDescriptionType?> {
            return arrayOfNulls(size)
        }
    }
}

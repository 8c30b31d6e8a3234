/*
 * Holds one warehouse entry parsed from the JSON keys "id", "Description" and
 * "IsWarehouseAddress". It parcels the entry as two strings and an Int flag, which are read back
 * in the same order.
 */
package ua.np.createewmodule.data.dictionary.address

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Warehouse(
    // ref for warehouse
    @SerializedName("id") val id: String,

    // warehouse description
    @SerializedName("Description") val description: String,

    @SerializedName("IsWarehouseAddress") val isWarehouseAddress: Boolean

): Parcelable {
    /**
     * Reads id, then description, then the flag, and any nonzero Int restores true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(description)
        // Encodes the flag as 1 for true and 0 for false, which the constructor decodes with != 0.
        parcel.writeInt(if (isWarehouseAddress) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Warehouse> {
            override fun createFromParcel(parcel: Parcel): Warehouse {
                return Warehouse(parcel)
            }

            override fun newArray(size: Int): Array<Warehouse?> {
                return arrayOfNulls(size)
            }
        }
    }
}

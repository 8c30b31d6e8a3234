/*
 * Holds one settlement record that Gson parses from the keys named in the annotations, and carries
 * it through Android Parcels. A Parcel is read by position, so the field order in writeToParcel
 * must match the read order in the parcel constructor. The Boolean travels as an Int, 1 or 0.
 */
package ua.np.createewmodule.data.dictionary.address

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Settlement(
    @SerializedName("Ref") val ref: String,

    // count of warehouses
    @SerializedName("Warehouses") val warehousesCount: Int,

    // description
    @SerializedName("MainDescription") val mainDescription: String,

    // description
    @SerializedName("Present") val present: String,

    // delivery city ref
    @SerializedName("DeliveryCity") val deliveryCity: String,

    // delivery city description
    @SerializedName("DeliveryCityDescription") val deliveryCityDescription: String,

    // delivery region description
    @SerializedName("DeliveryRegionDescription") val deliveryRegionDescription: String,

    @SerializedName("StreetsAvailability") val streetsAvailability: Boolean
): Parcelable {

    /**
     * Shorthand for a settlement known only by ref and name. A count of 1 makes
     * isSettlementWithWarehouse true; other texts are empty and streetsAvailability is false.
     */
    constructor(ref: String, mainDescription: String) : this(ref, 1, mainDescription, "", "","", "",  false)

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Each !! throws a
     * NullPointerException if a string in the parcel is null, instead of building a partial
     * object.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ref)
        parcel.writeInt(warehousesCount)
        parcel.writeString(mainDescription)
        parcel.writeString(present)
        parcel.writeString(deliveryCity)
        parcel.writeString(deliveryCityDescription)
        parcel.writeString(deliveryRegionDescription)
        // Booleans go out as an Int, and the reader maps any nonzero value to true, so 1 gives
        // true and 0 gives false.
        parcel.writeInt(if (streetsAvailability) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * True only for a positive count: 3 gives true, while 0 or a negative number gives false.
     */
    val isSettlementWithWarehouse: Boolean get() = warehousesCount > 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Settlement> {
            override fun createFromParcel(parcel: Parcel): Settlement {
                return Settlement(parcel)
            }

            override fun newArray(size: Int): Array<Settlement?> {
                return arrayOfNulls(size)
            }
        }
    }
}

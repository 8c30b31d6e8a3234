/*
 * Wraps the "data" array of settlements. It parcels them as a count followed by each Settlement in
 * list order, and the parcel constructor reads them back in the same order.
 */
package ua.np.createewmodule.data.dictionary.address

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SettlementList(
    @SerializedName("data") val settlementList: List<Settlement>
): Parcelable {
    /**
     * The size Int comes first so that List knows how many Settlement records to read. A size of 0
     * gives an empty list.
     */
    constructor(parcel: Parcel) : this(
        List(parcel.readInt()) { Settlement.CREATOR.createFromParcel(parcel) }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(settlementList.size)
        for (settlement in settlementList) {
            settlement.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SettlementList> {
            override fun createFromParcel(parcel: Parcel): SettlementList {
                return SettlementList(parcel)
            }

            override fun newArray(size: Int): Array<SettlementList?> {
                return arrayOfNulls(size)
            }
        }
    }
}

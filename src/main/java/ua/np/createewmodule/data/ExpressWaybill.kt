/*
 * A Parcelable wrapper around one Ref, which Gson reads from the JSON key "Ref". Parceling is
 * handed to Ref entirely, so the parcel holds only Ref's four strings in Ref's order.
 */
package ua.np.createewmodule.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ExpressWaybill(
        @SerializedName("Ref")
        val ref: Ref
) : Parcelable {
    constructor(parcel: Parcel) : this(
            Ref.createFromParcel(parcel)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The constructor reads these strings back through Ref.createFromParcel, so both sides
        // must stay in step.
        ref.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ExpressWaybill> {
        override fun createFromParcel(parcel: Parcel): ExpressWaybill {
            return ExpressWaybill(parcel)
        }

        override fun newArray(size: Int): Array<ExpressWaybill?> {
            return arrayOfNulls(size)
        }
    }
}

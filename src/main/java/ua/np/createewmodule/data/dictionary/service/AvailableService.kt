/*
 * Holds one additional shipment service that Gson fills from the Ref, Description and Value keys,
 * plus a sender-payer flag that is not read from JSON, and is Parcelable so it can be passed
 * between Android components.
 */
package ua.np.createewmodule.data.dictionary.service

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Additional service available for a shipment, with its value and payer.
 */
@Parcelize data class AvailableService(
        @SerializedName("Ref") val ref: String,
        @SerializedName("Description") val description: String,
        @SerializedName("Value") var value: String?,
        var isPayerSender: Boolean
        ): Parcelable {

    /**
     * True only when ref exactly equals one of four fixed reference strings; any other ref gives
     * false, and the check is made again on each read.
     */
    val isPayerVisible: Boolean
        get() = (ref == "ce8cf795-ce07-4d69-bc09-92084e48ea5c" || ref == "03d84c13-51c5-11e8-a3de-005056b2fc3d"
                || ref == "03d84c46-51c5-11e8-a3de-005056b2fc3d" || ref == "25ac32e5-51c5-11e8-a3de-005056b2fc3d")
}

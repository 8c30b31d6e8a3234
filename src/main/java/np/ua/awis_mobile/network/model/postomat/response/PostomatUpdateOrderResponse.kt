/*
 * Gson reads the Bluetooth MAC address and the "uploadCode" value from a reply into these two
 * nullable fields.
 */
package np.ua.awis_mobile.network.model.postomat.response

import com.google.gson.annotations.SerializedName

data class PostomatUpdateOrderResponse(
    @field:SerializedName("bluetoothMacAddress")
    val macAddress: String?,
    @field:SerializedName("uploadCode")
    val code: String?
)

/*
 * Gson fills the Bluetooth MAC address and the "downloadCode" value from a JSON reply, and either
 * may be null.
 */
package np.ua.awis_mobile.network.model.postomat.response

import com.google.gson.annotations.SerializedName

data class PostomatDownloadCodeByIdResponse(
    @field:SerializedName("bluetoothMacAddress")
    val macAddress: String?,
    @field:SerializedName("downloadCode")
    val code: String?
)

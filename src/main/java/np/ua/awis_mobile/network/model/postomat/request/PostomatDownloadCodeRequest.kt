/*
 * Gson request body with Action and Number keys. The one-argument constructor fixes Action to the
 * plain get-download-code value, so callers pass only the number.
 */
package np.ua.awis_mobile.network.model.postomat.request

import com.google.gson.annotations.SerializedName

data class PostomatDownloadCodeRequest(
    @SerializedName("Action")
    val action: String,
    @SerializedName("Number")
    val number: String,
) {
    constructor(number: String) : this(
        action = "getDownloadCode",
        number = number
    )
}

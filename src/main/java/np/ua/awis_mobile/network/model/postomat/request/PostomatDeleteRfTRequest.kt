/*
 * Gson request body with Action and Number keys. The one-argument constructor fixes Action to the
 * value for deleting a request for transportation.
 */
package np.ua.awis_mobile.network.model.postomat.request

import com.google.gson.annotations.SerializedName

data class PostomatDeleteRfTRequest(
    @SerializedName("Action")
    val action: String,
    @SerializedName("Number")
    val number: String,
) {
    constructor(number: String) : this(
        action = "deleteRequestForTransportation",
        number = number
    )
}

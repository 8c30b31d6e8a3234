/*
 * Gson request body with Action and Number keys. The one-argument constructor fixes Action to the
 * plain cancel value, so callers only pass the number.
 */
package np.ua.awis_mobile.network.model.postomat.request

import com.google.gson.annotations.SerializedName

data class PostomatCancelOrderRequest(
    @SerializedName("Action")
    val action: String,
    @SerializedName("Number")
    val number: String,
) {
    constructor(number: String) : this(
        action = "canceledOrder",
        number = number
    )
}

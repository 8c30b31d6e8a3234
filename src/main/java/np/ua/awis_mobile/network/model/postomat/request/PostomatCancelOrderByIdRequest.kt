/*
 * Gson request body with Action and Number keys. The one-argument constructor fills Action with
 * the cancel-by-internet-document value, so callers only pass the number.
 */
package np.ua.awis_mobile.network.model.postomat.request

import com.google.gson.annotations.SerializedName

data class PostomatCancelOrderByIdRequest(
    @SerializedName("Action")
    val action: String,
    @SerializedName("Number")
    val number: String,
) {
    /**
     * The primary constructor stays public, so any Action string can still be passed explicitly.
     */
    constructor(number: String) : this(
        action = "canceledOrderByInternetDocument",
        number = number
    )
}

/*
 * Models an order-update request body with the same fields as the by-id variant.
 */
package np.ua.awis_mobile.network.model.postomat.request

import com.google.gson.annotations.SerializedName

data class PostomatUpdateOrderRequest(
    @SerializedName("Action") val action: String,
    @SerializedName("Number") val number: String,
    @SerializedName("FindAnotherCell") val findAnotherCell: String
) {

    /**
     * Encodes true as "1" and false as an empty string, and presets Action.
     */
    constructor(
       number: String,
       findAnotherCell: Boolean
    ) : this("updateOrder", number, if (findAnotherCell) "1" else "")

}

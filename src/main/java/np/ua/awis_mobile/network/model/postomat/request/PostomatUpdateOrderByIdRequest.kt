/*
 * Models an order-update request body that sends FindAnotherCell as a string, not a boolean.
 */
package np.ua.awis_mobile.network.model.postomat.request

import com.google.gson.annotations.SerializedName

data class PostomatUpdateOrderByIdRequest(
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
    ) : this("updateOrderByInternetDocument", number, if (findAnotherCell) "1" else "")

}

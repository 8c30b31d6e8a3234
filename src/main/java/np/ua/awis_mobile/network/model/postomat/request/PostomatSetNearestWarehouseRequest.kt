/*
 * Models a request body of just Action and Number, serialized by Gson.
 */
package np.ua.awis_mobile.network.model.postomat.request

import com.google.gson.annotations.SerializedName

data class PostomatSetNearestWarehouseRequest(
    @SerializedName("Action") val action: String,
    @SerializedName("Number") val number: String,
) {

    /**
     * Takes only the number, and presets Action.
     */
    constructor(number: String) : this("setNearestWarehouse", number)

}

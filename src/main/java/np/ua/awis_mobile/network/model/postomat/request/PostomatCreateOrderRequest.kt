/*
 * Gson request body that carries only a Number key and has no Action field.
 */
package np.ua.awis_mobile.network.model.postomat.request

import com.google.gson.annotations.SerializedName

data class PostomatCreateOrderRequest(
    @SerializedName("Number")
    val number: String,
)

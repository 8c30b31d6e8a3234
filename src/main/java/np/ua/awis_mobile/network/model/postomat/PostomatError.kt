/*
 * Holds an error message read from the JSON "message" key, possibly null.
 */
package np.ua.awis_mobile.network.model.postomat

import com.google.gson.annotations.SerializedName

data class PostomatError(
    @SerializedName("message")
    val message: String?
)

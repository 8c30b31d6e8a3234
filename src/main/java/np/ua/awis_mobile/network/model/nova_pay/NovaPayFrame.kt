/*
 * Gson model holding a single url read from the JSON key "url".
 */
package np.ua.awis_mobile.network.model.nova_pay

import com.google.gson.annotations.SerializedName

data class NovaPayFrame(
    @SerializedName("url")
    val url: String
)

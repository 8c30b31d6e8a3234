/*
 * Gson model that maps the JSON key "response" to a boolean.
 */
package np.ua.awis_mobile.network

import com.google.gson.annotations.SerializedName

data class GatewayCall(@SerializedName("response") val response: Boolean)

/*
 * Gson-mapped OAuth entry holding a configuration URL and a scope, either of which may be null.
 */
package np.ua.awis_mobile.mvp.oauth.data

import com.google.gson.annotations.SerializedName

data class OauthConfigDataItem(
    @SerializedName("oauth_config_url") val oauthConfigUrl: String?,
    @SerializedName("oauth_scope") val oauthScope: String?
)

/*
 * Gson-mapped holder for OAuth settings, with optional "prod" and "test" entries.
 */
package np.ua.awis_mobile.mvp.oauth.data

import com.google.gson.annotations.SerializedName

data class OauthConfigData(
    @SerializedName("prod") val prodConfig: OauthConfigDataItem?,
    @SerializedName("test") val testConfig: OauthConfigDataItem?
)

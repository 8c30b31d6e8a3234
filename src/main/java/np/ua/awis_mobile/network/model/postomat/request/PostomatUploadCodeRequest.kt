/*
 * Models an upload-code request body; only the Action value differs from the by-id variant.
 */
package np.ua.awis_mobile.network.model.postomat.request

import com.google.gson.annotations.SerializedName

data class PostomatUploadCodeRequest(
    @SerializedName("Action") val action: String,
    @SerializedName("Number") val number: String
) {

    /**
     * Presets Action from the number alone.
     */
    constructor(number: String) : this("getUploadCode", number)

}

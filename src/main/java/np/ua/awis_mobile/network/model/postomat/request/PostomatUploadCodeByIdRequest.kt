/*
 * Models an upload-code request body that holds only Action and Number for Gson.
 */
package np.ua.awis_mobile.network.model.postomat.request

import com.google.gson.annotations.SerializedName

data class PostomatUploadCodeByIdRequest(
    @SerializedName("Action") val action: String,
    @SerializedName("Number") val number: String
) {

    /**
     * Takes only the number, and presets Action.
     */
    constructor(number: String) : this("getUploadCodeByInternetDocument", number)

}

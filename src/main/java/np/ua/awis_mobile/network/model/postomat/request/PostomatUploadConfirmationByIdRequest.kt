/*
 * Models an upload-confirmation request body with Action and Number, serialized by Gson.
 */
package np.ua.awis_mobile.network.model.postomat.request

import com.google.gson.annotations.SerializedName

data class PostomatUploadConfirmationByIdRequest(
    @SerializedName("Action") val action: String,
    @SerializedName("Number") val number: String
) {

    /**
     * Takes only the number, and presets Action.
     */
    constructor(number: String) : this("uploadConfirmationByInternetDocument", number)

}

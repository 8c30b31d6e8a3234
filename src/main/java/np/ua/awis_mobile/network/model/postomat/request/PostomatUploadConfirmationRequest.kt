/*
 * Models an upload-confirmation request body that differs from the by-id variant only in Action.
 */
package np.ua.awis_mobile.network.model.postomat.request

import com.google.gson.annotations.SerializedName

data class PostomatUploadConfirmationRequest(
    @SerializedName("Action") val action: String,
    @SerializedName("Number") val number: String
) {

    /**
     * Presets Action from the number alone.
     */
    constructor(number: String) : this("uploadConfirmation", number)

}

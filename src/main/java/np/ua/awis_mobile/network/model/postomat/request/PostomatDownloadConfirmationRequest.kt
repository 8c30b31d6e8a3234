/*
 * Gson request body with Action and Number keys. The one-argument constructor fixes Action to the
 * plain download-confirmation value, so callers pass only the number.
 */
package np.ua.awis_mobile.network.model.postomat.request

import com.google.gson.annotations.SerializedName

data class PostomatDownloadConfirmationRequest(
    @SerializedName("Action")
    val action: String,
    @SerializedName("Number")
    val number: String,
) {
    constructor(number: String) : this(
        action = "downloadConfirmation",
        number = number
    )
}

/*
 * Gson request body with Action and Number keys. The one-argument constructor fills Action with
 * the download-confirmation-by-internet-document value, so callers pass only the number.
 */
package np.ua.awis_mobile.network.model.postomat.request

import com.google.gson.annotations.SerializedName

data class PostomatDownloadConfirmationByIdRequest(
    @SerializedName("Action")
    val action: String,
    @SerializedName("Number")
    val number: String,
) {
    constructor(number: String) : this(
        action = "downloadConfirmationByInternetDocument",
        number = number
    )
}

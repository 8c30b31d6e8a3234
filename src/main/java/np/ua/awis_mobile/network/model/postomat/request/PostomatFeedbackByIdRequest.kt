/*
 * Models a feedback request body, and Gson writes each property under its SerializedName key.
 */
package np.ua.awis_mobile.network.model.postomat.request

import com.google.gson.annotations.SerializedName

data class PostomatFeedbackByIdRequest(
    @SerializedName("Action") val action: String,
    @SerializedName("Number") val number: String,
    @SerializedName("Feedback") val feedback: String
) {

    /**
     * Presets Action, so callers supply only the number and the feedback text.
     */
    constructor(
       number: String,
       feedback: String
    ) : this("postmachineFeedbackByInternetDocument", number, feedback)

}

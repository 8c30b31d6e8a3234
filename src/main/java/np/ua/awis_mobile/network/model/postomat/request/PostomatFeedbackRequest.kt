/*
 * Models a feedback request body with the same fields as the by-id variant; only the preset Action
 * value differs.
 */
package np.ua.awis_mobile.network.model.postomat.request

import com.google.gson.annotations.SerializedName

data class PostomatFeedbackRequest(
    @SerializedName("Action") val action: String,
    @SerializedName("Number") val number: String,
    @SerializedName("Feedback") val feedback: String
) {

    /**
     * Presets Action, so callers pass only the number and the feedback text.
     */
    constructor(
       number: String,
       feedback: String
    ) : this("postmachineFeedback", number, feedback)

}

/*
 * Gson request body that serializes Action, Number and BreakageType. The Kotlin property named
 * type is written under the BreakageType key.
 */
package np.ua.awis_mobile.network.model.postomat.request

import com.google.gson.annotations.SerializedName

data class PostomatCreateDocumentServiceRequest(
    @SerializedName("Action")
    val action: String,
    @SerializedName("Number")
    val number: String,
    @SerializedName("BreakageType")
    val type: String,
) {
    /**
     * Callers give the number and breakage type, and the action is fixed to the plain
     * create-document-service value.
     */
    constructor(number: String, type: String) : this(
        action = "createDocumentService",
        number = number,
        type = type
    )
}

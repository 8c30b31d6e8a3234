/*
 * Gson reads a JSON reply into this holder; its single "error" field stays null when the reply
 * omits it.
 */
package np.ua.awis_mobile.network.model.postomat.response

import com.google.gson.annotations.SerializedName

import np.ua.awis_mobile.network.model.postomat.PostomatError

data class PostomatCreateDocumentServiceResponse(
    @field:SerializedName("error")
    val error: PostomatError?
)

/*
 * Gson response for a receipt, holding the receipt JSON value as a string alongside a nullable
 * responseType and message, and each field stays null when its key is missing.
 */
package ua.tallerex.dio.minipos.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ReceiptResponse : BaseResponse(), Serializable {
    @SerializedName("receipt")
    var receipt: String? = null

    @SerializedName("responseType")
    var responseType: Int? = null

    @SerializedName("message")
    var message: String? = null
}

/*
 * Response wrapper that carries a statements list and a message, each of which stays null when
 * absent from the JSON.
 */
package ua.tallerex.dio.minipos.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class StatementResponse : BaseResponse(), Serializable {
    @SerializedName("statements")
    var statements: List<Statement>? = null

    @SerializedName("message")
    var message: String? = null
}

/*
 * Gson model of a transaction result from the server, which extends BaseResponse so that success
 * and status come with it. Every field here carries @Expose as well as @SerializedName. @Expose
 * only takes effect when the Gson instance is built with excludeFieldsWithoutExposeAnnotation, and
 * in that setup the inherited success and status, which have no @Expose, are skipped.
 */
package ua.tallerex.dio.minipos.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class TransactionData : BaseResponse(), Serializable {
    @SerializedName("emv_data")
    @Expose
    var emv_data: String? = null

    @SerializedName("result")
    @Expose
    var result: String? = null

    /**
     * A nullable Long, so a missing receipt_id stays null and can be told apart from zero.
     */
    @SerializedName("receipt_id")
    @Expose
    var receipt_id: Long? = null

    @SerializedName("approval_code")
    @Expose
    var approval_code: String? = null

    @SerializedName("code")
    @Expose
    var code: String? = null

    @SerializedName("date")
    @Expose
    var date: String? = null

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("merchant")
    @Expose
    var merchant: String? = null

    /**
     * The property is spelled rnn, but it reads the JSON key rrn.
     */
    @SerializedName("rrn")
    @Expose
    var rnn: String? = null

    /**
     * A non-nullable Int, so a missing batch_id leaves the default of 0 rather than null.
     */
    @SerializedName("batch_id")
    @Expose
    var batch_id = 0

    @SerializedName("processing_code")
    @Expose
    var processing_code: String? = null

    @SerializedName("response_code")
    @Expose
    var response_code: String? = null

    @SerializedName("user_message")
    @Expose
    var user_message: String? = null

    @SerializedName("masked_pan")
    @Expose
    var masked_pan: String? = null

    @SerializedName("receipt")
    @Expose
    var receipt: String? = null
}

/*
 * Gson fills each property from the JSON key in its @SerializedName. Because the class has a
 * no-argument constructor, a key missing from the JSON leaves the default: null for the nullable
 * properties and false for reversed. Serializable lets a whole Statement travel in a Bundle or
 * Intent extra.
 */
package ua.tallerex.dio.minipos.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * One transaction of the terminal's statement (archive) for a period.
 */
class Statement : Serializable {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("sn")
    var sn: String? = null

    @SerializedName("merchant")
    var merchant: String? = null

    /**
     * A nullable Double, so an absent amount stays null instead of reading as 0.
     */
    @SerializedName("amount")
    var amount: Double? = null

    @SerializedName("purpose")
    var purpose: String? = null

    @SerializedName("date")
    var date: String? = null

    @SerializedName("masked_pan")
    var masked_pan: String? = null

    @SerializedName("pos_entry_mode")
    var pos_entry_mode: String? = null

    @SerializedName("receipt_id")
    var receipt_id: Long? = null

    @SerializedName("rrn")
    var rrn: String? = null

    @SerializedName("approval_code")
    var approval_code: String? = null

    @SerializedName("response_code")
    var response_code: String? = null

    @SerializedName("result")
    var result: String? = null

    /**
     * The one non-null property; a reply without this key reads as not reversed.
     */
    @SerializedName("reversed")
    var reversed: Boolean = false

    @SerializedName("reversal_date")
    var reversal_date: String? = null
}

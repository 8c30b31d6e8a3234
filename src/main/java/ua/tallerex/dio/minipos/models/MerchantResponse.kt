/*
 * Response wrapper for merchants, whose list stays null when the JSON omits the merchants key.
 */
package ua.tallerex.dio.minipos.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class MerchantResponse : BaseResponse(), Serializable {
    @SerializedName("merchants")
    var merchants: List<Merchant>? = null
}

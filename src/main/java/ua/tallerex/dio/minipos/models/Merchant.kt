/*
 * Serializable merchant record mapped by Gson, made up of a numeric id plus nullable string
 * fields, each bound to its JSON key through @SerializedName.
 */
package ua.tallerex.dio.minipos.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Merchant : Serializable {
    @SerializedName("id")
    var id: Long = 0
        /**
         * The setter is private, so outside code cannot change id, while Gson still sets it
         * reflectively, and id stays 0 when the JSON has no id key.
         */
        private set

    @SerializedName("addressCode")
    var addressCode: String? = null

    @SerializedName("ttpMerchant")
    var ttpMerchant: String? = null

    @SerializedName("qrMerchant")
    var qrMerchant: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("bill")
    var bill: String? = null
}

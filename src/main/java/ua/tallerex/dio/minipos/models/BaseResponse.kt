/*
 * Gson base for server responses, where success and status map from their JSON keys and stay false
 * and 0 when the keys are absent.
 */
package ua.tallerex.dio.minipos.models

import com.google.gson.annotations.SerializedName

open class BaseResponse {
    @SerializedName("success")
    var isSuccess = false

    @SerializedName("status")
    var status = 0
}

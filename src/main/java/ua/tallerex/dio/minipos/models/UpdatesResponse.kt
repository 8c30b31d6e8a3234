/*
 * Response wrapper whose versions list of Version entries stays null when the JSON omits it.
 */
package ua.tallerex.dio.minipos.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class UpdatesResponse : BaseResponse(), Serializable {
    @SerializedName("versions")
    var versions: List<Version>? = null
}

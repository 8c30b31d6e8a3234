package ua.tallerex.dio.minipos.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * One configuration the server offers the pinpad: its configId ("firmwareVersion",
 * "contactCAPKVersion", ...), the remote version and where to download it.
 */
class Version : Serializable {
    @SerializedName("key")
    var key: String = ""

    @SerializedName("version")
    var version: String? = null

    @SerializedName("href")
    var href: String? = null
}

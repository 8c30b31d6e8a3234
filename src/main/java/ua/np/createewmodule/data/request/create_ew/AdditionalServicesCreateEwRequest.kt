/*
 * Gson wrapper that puts the list of provided services under the "ProvidedServices" key.
 */
package ua.np.createewmodule.data.request.create_ew

import com.google.gson.annotations.SerializedName

data class AdditionalServicesCreateEwRequest (
    @SerializedName("ProvidedServices")
    val providedServices: List<ServiceCreateEwRequest>)

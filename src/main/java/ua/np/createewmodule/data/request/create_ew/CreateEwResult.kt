/*
 * Response model that Gson fills with the "Number" string returned after creation.
 */
package ua.np.createewmodule.data.request.create_ew

import com.google.gson.annotations.SerializedName

data class CreateEwResult (
    @SerializedName("Number")
    val number: String)

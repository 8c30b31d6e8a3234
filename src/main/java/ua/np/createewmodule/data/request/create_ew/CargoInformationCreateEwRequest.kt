/*
 * Wraps the cargo type; the String constructor turns the caller's value into the id of a Ref into
 * Enum.CargoTypes, with a null last argument.
 */
package ua.np.createewmodule.data.request.create_ew

import com.google.gson.annotations.SerializedName
import ua.np.createewmodule.data.Ref

data class CargoInformationCreateEwRequest(
    @SerializedName("Type")
    val type: Ref
){
    constructor(type: String) :this(
        type = Ref(
            type = "Ref",
            obj = "Enum.CargoTypes",
            id = type,
            null
        )
    )
}

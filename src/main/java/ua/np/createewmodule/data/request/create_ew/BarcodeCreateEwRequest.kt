/*
 * Holds one barcode's cargo data: a description reference, free-text description, actual weight,
 * cost and width, length and height, which Gson writes under the serialized names shown.
 */
package ua.np.createewmodule.data.request.create_ew

import com.google.gson.annotations.SerializedName
import ua.np.createewmodule.data.Ref

data class BarcodeCreateEwRequest(
    @SerializedName("CargoDescription")
    val cargoDescription: Ref,
    @SerializedName("CargoDescriptionString")
    val cargoDescriptionString: String,
    @SerializedName("ActualWeight")
    val actualWeight: Double,
    @SerializedName("Cost")
    val cost: Double,
    @SerializedName("Width")
    val width: Double,
    @SerializedName("Length")
    val length: Double,
    @SerializedName("Height")
    val height: Double,
) {
    /**
     * Callers give only the text and numbers; the CargoDescription Ref is always built with the
     * same fixed Catalog.CargoDescription id and a null last argument, so every barcode made here
     * points at one catalog entry.
     */
    constructor(

        cargoDescriptionString: String,
        actualWeight: Double,
        cost: Double,
        width: Double,
        length: Double,
        height: Double
    ) : this(
        cargoDescription = Ref(
            type = "Ref",
            obj = "Catalog.CargoDescription",
            id = "2fe893bd-33ee-11e3-b441-0050568002cf",
            null
        ),
        cargoDescriptionString = cargoDescriptionString,
        actualWeight = actualWeight,
        cost = cost,
        width = width,
        length = length,
        height = height
    )
}

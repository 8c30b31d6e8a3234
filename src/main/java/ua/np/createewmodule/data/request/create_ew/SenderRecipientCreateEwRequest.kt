/*
 * Request body for the sender or recipient part of a create request, serialized by Gson under the
 * capitalized keys; the second constructor lets callers pass plain string identifiers instead.
 */
package ua.np.createewmodule.data.request.create_ew

import com.google.gson.annotations.SerializedName

import ua.np.createewmodule.data.Ref

data class SenderRecipientCreateEwRequest(

    @SerializedName("Settlement") val settlement: Ref,
    @SerializedName("Address") val address: Ref,

    @SerializedName("Counterparty") val counterparty: Ref,
    @SerializedName("Name") val name: String,
    @SerializedName("Phone") val phone: String
) {
    /**
     * Each identifier is wrapped in a Ref with the literal "Ref", its catalog name and null as the
     * last argument.
     */
    constructor(
        settlement: String,
        address: String,
        counterparty: String,
        name: String,
        phone: String
    ) : this(
        settlement = Ref("Ref", "Catalog.Settlements", settlement, null),
        address = Ref("Ref", "Catalog.Addresses", address, null),
        counterparty = Ref("Ref", "Catalog.Counterparties", counterparty, null),
        name = name,
        phone = phone
    )
}

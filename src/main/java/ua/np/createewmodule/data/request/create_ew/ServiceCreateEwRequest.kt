/*
 * Request body for one service line of a create request, serialized by Gson under the annotated
 * keys; the second constructor builds it from plain values.
 */
package ua.np.createewmodule.data.request.create_ew

import com.google.gson.annotations.SerializedName

import ua.np.createewmodule.data.Ref

data class ServiceCreateEwRequest(

    @SerializedName("Service") val service: Ref,
    @SerializedName("Payer") val payer: Ref,
    @SerializedName("PaymentMethod") val paymentMethod: Ref,
    @SerializedName("Cost") val cost: Double,
    @SerializedName("Value") val value: String
) {
    /**
     * The payer comes from the flag, where true gives "Recipient" and false gives "Sender"; cost
     * is always sent as 0.0.
     */
    constructor(
        service: String,
        isPayerRecipient: Boolean,
        paymentType: String,
        value: String
    ) : this(
        service = Ref("Ref", "Catalog.Nomenclature", service, null),
        payer = Ref("Ref", "Enum.TypesOfPayers", if (isPayerRecipient) "Recipient" else "Sender", null),
        paymentMethod = Ref("Ref", "Enum.PaymentForms", paymentType, null),
        cost = 0.0,
        value = value
    )
}

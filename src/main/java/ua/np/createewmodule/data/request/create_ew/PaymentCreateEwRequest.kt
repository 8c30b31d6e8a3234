/*
 * Payment part of the create request, giving who pays and the form of payment, each sent as a Ref.
 */
package ua.np.createewmodule.data.request.create_ew

import com.google.gson.annotations.SerializedName
import ua.np.createewmodule.data.Ref

data class PaymentCreateEwRequest(
    @SerializedName("PayerType")
    val payerType: Ref,
    @SerializedName("PaymentMethod")
    val paymentMethod: Ref,
) {
    /**
     * Both strings go through unchecked as Ref ids, payer into Enum.TypesOfPayers and payment into
     * Enum.PaymentForms, each Ref with a null last argument.
     */
    constructor(payer: String,
                payment: String
        ):
            this(
        payerType = Ref(
            type = "Ref",
            obj = "Enum.TypesOfPayers",
            id = payer,
            null
        ),
        paymentMethod =Ref(
            type = "Ref",
            obj = "Enum.PaymentForms",
            id = payment,
            null
        )
    )
}

/*
 * Top-level create request that Gson serializes from the sibling request classes: sender,
 * recipient, payment, cargo type, a list of barcode cargo entries and additional services. All
 * fields are non-null, so each part must exist first.
 */
package ua.np.createewmodule.data.request.create_ew

import com.google.gson.annotations.SerializedName

data class CreateEwRequest(
    @SerializedName("Sender")
    val sender: SenderRecipientCreateEwRequest,
    @SerializedName("Recipient")
    val recipient: SenderRecipientCreateEwRequest,
    @SerializedName("PaymentDetails")
    val paymentDetails: PaymentCreateEwRequest,
    @SerializedName("CargoInformation")
    val cargoInformationInformation: CargoInformationCreateEwRequest,
    @SerializedName("BarcodeParameters")
    val barcodeParameters: List<BarcodeCreateEwRequest>,
    @SerializedName("AdditionalServices")
    val additionalServices: AdditionalServicesCreateEwRequest,
)

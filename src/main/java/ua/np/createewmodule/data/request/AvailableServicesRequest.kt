/*
 * Holds the fields of one shipment request (sender and recipient cities, addresses and
 * counterparties, cargo, seats, weights, cost, payment, payer and service type) for Gson to turn
 * into JSON. Reference fields are Ref objects built from plain strings. Amounts stay strings. A
 * secondary constructor builds the whole object from strings alone and fills the remaining flags.
 */
package ua.np.createewmodule.data.request

import com.google.gson.annotations.SerializedName
import ua.np.createewmodule.data.Ref

data class AvailableServicesRequest(
    @SerializedName("CitySender")
    val citySender: Ref,

    @SerializedName("SenderAddress")
    val senderAddress: Ref,

    @SerializedName("CounterpartySender")
    val counterPartySender: Ref,

    @SerializedName("CityRecipient")
    val cityRecipient: Ref,

    @SerializedName("RecipientAddress")
    val recipientAddress: Ref,

    @SerializedName("CounterpartyRecipient")
    val counterPartyRecipient: Ref,

    @SerializedName("CargoType")
    val cargoType: Ref,

    @SerializedName("SeatsAmount")
    val seatsAmount: String,

    @SerializedName("FactualWeight")
    val factualWeight: String,

    @SerializedName("VolumetricWeight")
    val volumetricWeight: String,

    @SerializedName("DocumentWeight")
    val documentWeight: String,

    @SerializedName("Cost")
    var cost: String,

    @SerializedName("PaymentMethod")
    val paymentMethod: Ref,

    @SerializedName("PayerType")
    val payerType: Ref,

    @SerializedName("ServiceType")
    val serviceType: Ref,

    @SerializedName("Fulfillment")
    val fulfillment: String,

    @SerializedName("MarketPlaceSecurePayment")
    val marketPlaceSecurePayment: String,

    @SerializedName("VolumeGeneral")
    val volumeGeneral: String
) {
    /**
     * Wraps each raw identifier in a Ref tagged with its catalog or enum name, with null as the
     * fourth argument; for example citySender "abc" becomes Ref("Ref", "Catalog.Cities", "abc",
     * null). Fulfillment, MarketPlaceSecurePayment and VolumeGeneral are always set to "0" on this
     * path.
     */
    constructor(
        citySender: String, senderAddress: String, counterPartySender: String,
        cityRecipient: String, recipientAddress: String, counterPartyRecipient: String, cargoType: String,
        seatsAmount: String, factualWeight: String, volumetricWeight: String,
        documentWeight: String, cost: String, paymentMethod: String,
        payerType: String, serviceType: String) : this(
        citySender = Ref("Ref", "Catalog.Cities", citySender, null),
        senderAddress = Ref("Ref", "Catalog.Addresses", senderAddress, null),
        counterPartySender = Ref("Ref", "Catalog.Counterparties", counterPartySender, null),
        cityRecipient = Ref("Ref", "Catalog.Cities", cityRecipient, null),
        recipientAddress = Ref("Ref", "Catalog.Addresses", recipientAddress, null),
        counterPartyRecipient = Ref("Ref", "Catalog.Counterparties", counterPartyRecipient, null),
        cargoType = Ref("Ref", "Enum.CargoTypes", cargoType, null),
        seatsAmount = seatsAmount,
        factualWeight = factualWeight,
        volumetricWeight = volumetricWeight,
        documentWeight = documentWeight,
        cost = cost,
        paymentMethod = Ref("Ref", "Enum.PaymentForms", paymentMethod, null),
        payerType = Ref("Ref", "Enum.TypesOfPayers", payerType, null),
        serviceType = Ref("Ref", "Enum.ServiceTypes", serviceType, null),
        fulfillment = "0",
        marketPlaceSecurePayment = "0",
        volumeGeneral = "0"
    )
}

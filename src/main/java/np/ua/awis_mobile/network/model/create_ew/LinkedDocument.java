/*
 * Gson-mapped document linked to a request and read from the LinkedDocuments list of RfT.
 * Recipient, cargo and payment fields arrive as Refs, and the two boolean helpers derive payment
 * need and origin from the payer, payment and MobileApp values.
 */
package np.ua.awis_mobile.network.model.create_ew;

import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class LinkedDocument {

    /**
     * The JSON key is spelled ExpresWaybill with one s, and the annotation must keep that spelling
     * for the field to bind.
     */
    @SerializedName("ExpresWaybill")
    private String ewRefId;

    @SerializedName("DocumentNumber")
    private String documentNumber;

    /**
     * The seats and weight fields are primitives, so they read as 0 when their keys are missing.
     */
    @SerializedName("SeatsAmount")
    private int seatsAmount;

    @SerializedName("Weight")
    private double weight;

    @SerializedName("RecipientAddress")
    private Ref recipientAddress;

    @SerializedName("CounterpartyRecipient")
    private Ref counterPartyRecipient;

    @SerializedName("RecipientName")
    private String recipientName;


    @SerializedName("PhoneRecipient")
    private String phoneRecipient;

    @SerializedName("CargoType")
    private Ref cargoType;

    @SerializedName("PayerType")
    private Ref payerType;

    @SerializedName("PaymentMethod")
    private Ref paymentMethod;

    /**
     * Boxed, so a missing MobileApp key stays null, which isFromMobileApp treats as false.
     */
    @SerializedName("MobileApp")
    private Integer mobileApp;

    public String getDocumentNumber() {
        return documentNumber;
    }

    public String getEwRefId() {
        return ewRefId;
    }

    public int getSeatsAmount() {
        return seatsAmount;
    }

    public double getWeight() {
        return weight;
    }

    public Ref getRecipientAddress() {
        return recipientAddress;
    }

    public Ref getCounterPartyRecipient() {
        return counterPartyRecipient;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public String getPhoneRecipient() {
        return phoneRecipient;
    }

    public Ref getCargoType() {
        return cargoType;
    }

    public Ref getPayerType() {
        return payerType;
    }

    public Ref getPaymentMethod() {
        return paymentMethod;
    }

    public boolean isNeedToPay() {
        // True only when the payer id is exactly "Recipient" and the payment id is exactly "Cash",
        // compared case-sensitively. It throws if either Ref or its id is null.
        return payerType.getId().equals("Recipient") && paymentMethod.getId().equals("Cash");
    }

    public boolean isFromMobileApp() {
        // Null, zero or negative values give false; any positive value, such as 1 or 2, gives
        // true.
        return (mobileApp != null && mobileApp > 0);
    }
}

/*
 * One line of a payment: the referenced document, its barcode, and the amount due and amount paid.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.payment;

import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class DocumentPaymentDetail {
    @SerializedName("Document")
    private final Ref document;
    @SerializedName("Barcode")
    private final String barcode;
    /**
     * The amounts are boxed Float rather than float, so either amount can be null instead of
     * defaulting to zero.
     */
    @SerializedName("AmountToPay")
    private final Float amountToPay;
    @SerializedName("AmountPaid")
    private final Float amountPaid;

    /**
     * Stores the document, barcode and both amounts as given.
     */
    public DocumentPaymentDetail(Ref document, String number, String barcode, Float amountToPay, Float amountPaid, Float vat, Float vatSum) {
        this.document = document;
        this.barcode = barcode;
        this.amountToPay = amountToPay;
        this.amountPaid = amountPaid;
    }
}

/*
 * Builds a payment record for one or more documents at a fiscal register, serialised under the
 * annotated JSON keys. The constructor fixes the receipt data, date, detail list and operation
 * type, and derives the payment type from a card flag. The card terminal fields stay null until
 * setMiniPOSInfo is called. There are no getters, so the content is reached only through
 * serialisation.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.payment;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class DocumentPayment {

    @SerializedName("GlobalChequeNumber")
    private final String globalChequeNumber;
    @SerializedName("ReceiptNumber")
    private final String receiptNumber;
    @SerializedName("TerminalNumber")
    private String terminalNumber;
    @SerializedName("NumberOfPaymentCard")
    private String numberOfPaymentCard;
    @SerializedName("TransactionNumber")
    private String transactionNumber;

    @SerializedName("Documents")
    private final List<DocumentPaymentDetail> documents;
    @SerializedName("PerformedDateAtFiscalRegister")
    private final DocumentPaymentDate documentPaymentDate;
    @SerializedName("Type")
    private final Ref paymentType;
    @SerializedName("OperationType")
    private final Ref operationType;

    @SerializedName("FiscalRegisterDescription")
    private final String fiscalRegisterDescription;

    public DocumentPayment(String fiscalRegisterDescription, String globalChequeNumber, String receiptNumber, DocumentPaymentDate documentPaymentDate, List<DocumentPaymentDetail> documents, Ref operationType, boolean isCard) {
        this.fiscalRegisterDescription = fiscalRegisterDescription;
        this.globalChequeNumber = globalChequeNumber;

        this.receiptNumber = receiptNumber;
        this.documentPaymentDate = documentPaymentDate;
        this.documents = documents;
        this.operationType = operationType;
        // A true isCard gives the PaymentCard reference and a false one gives the Cash reference,
        // both under Enum.TypesOfDocumentPayment.
        if (isCard) {
            paymentType = new Ref("Enum.TypesOfDocumentPayment", "PaymentCard", "Оплата карткою");
        } else {
            paymentType = new Ref("Enum.TypesOfDocumentPayment", "Cash", "Готівка");
        }

        // A new payment starts with no card terminal data. For a card payment, call setMiniPOSInfo
        // after construction to fill these three fields.
        numberOfPaymentCard = null;
        transactionNumber = null;
        terminalNumber = null;
    }

    /**
     * Overwrites all three terminal fields together. Passing nulls clears them again.
     */
    public void setMiniPOSInfo(String numberOfPaymentCard, String transactionNumber, String terminalNumber) {
        this.numberOfPaymentCard = numberOfPaymentCard;
        this.transactionNumber = transactionNumber;
        this.terminalNumber = terminalNumber;
    }
}

/*
 * Builds a payment request whose private fields have no SerializedName, so a reflective serialiser
 * such as Gson would use the capitalised field names as keys. The constructor sets the waybill,
 * payment type and recipient name, and every other field starts at a fixed default. setMposInfo
 * fills the card terminal fields. setCreateEwMode turns off linked document creation, sets the
 * payer type to Sender and limits TypesForCheckCreate to Service.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.payment;

import java.util.ArrayList;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class PaymentEWallet {
    public PaymentEWallet(Ref expressWaybill, String paymentType, String recipientFullName) {
        ExpressWaybill = expressWaybill;
        PaymentType = paymentType;
        RecipientFullName = recipientFullName;
    }

    private final Ref ExpressWaybill;
    private final String PaymentType;
    private final String RecipientFullName;
    private final String GlobalChequeNumber = null;
    private final String ReceiptNumber = null;
    private String TerminalNumber = null;
    private String NumberOfPaymentCard = null;
    private String TransactionNumber = null;
    private boolean CreateLinkedDocuments = true;
    private ArrayList<String> TypesForCheckCreate = null;
    private String PayerType = null;

    public void setMposInfo(String terminalId, String cardNumber, String operationNumber) {
        TerminalNumber = terminalId;
        NumberOfPaymentCard = cardNumber;
        TransactionNumber = operationNumber;
    }

    /**
     * Switches CreateLinkedDocuments from its default of true to false and replaces the null type
     * list with a one-element list. A second call builds the same list again.
     */
    public void setCreateEwMode() {
        CreateLinkedDocuments = false;
        TypesForCheckCreate = new ArrayList<>();
        TypesForCheckCreate.add("Service");
        PayerType = "Sender";
    }
}

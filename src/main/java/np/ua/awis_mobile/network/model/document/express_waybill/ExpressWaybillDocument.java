/*
 * Refers to a waybill-related document by its Ref and carries fiscal payment fields, which the
 * constructor leaves null; only the reference has a getter.
 */
package np.ua.awis_mobile.network.model.document.express_waybill;

import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.document.express_waybill.payment.DocumentPaymentDate;
import np.ua.awis_mobile.network.model.model_util.Ref;

public class ExpressWaybillDocument {

    @SerializedName("Document")
    private Ref document;
    @SerializedName("PerformedDateAtFiscalRegister")
    private DocumentPaymentDate performedDateAtFiscalRegister;
    @SerializedName("FiscalRegisterDescription")
    private String fiscalRegisterDescription;
    @SerializedName("GlobalChequeNumber")
    private String globalChequeNumber;
    @SerializedName("AmountPaid")
    private String amountPaid;

    /**
     * With Gson's default settings null fields are left out of serialized JSON, so an object built
     * here serializes with the Document key alone.
     */
    public ExpressWaybillDocument(Ref document) {
        this.document = document;
        this.performedDateAtFiscalRegister = null;
        this.fiscalRegisterDescription = null;
        this.globalChequeNumber = null;
        this.amountPaid = null;
    }

    public Ref getDocument() {
        return document;
    }
}

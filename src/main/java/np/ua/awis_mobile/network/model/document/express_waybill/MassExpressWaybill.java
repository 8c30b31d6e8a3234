/*
 * Describes a mass-closing request for express waybills that Gson turns to and from JSON. It holds
 * one delivery confirmation, a list of waybill documents, a flag to skip finance documents, and an
 * optional identification type on receipt, each under the JSON key in its annotation. Through
 * Objectable it reports a fixed object name and request path, and it builds its Ref from itself on
 * each call.
 */
package np.ua.awis_mobile.network.model.document.express_waybill;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import np.ua.awis_mobile.network.model.document.express_waybill.delivery_confirmation.DeliveryConfirmation;
import np.ua.awis_mobile.network.model.model_util.Objectable;
import np.ua.awis_mobile.network.model.model_util.Ref;

public class MassExpressWaybill implements Objectable {
    @SerializedName("DeliveryConfirmation")
    private DeliveryConfirmation deliveryConfirmation = new DeliveryConfirmation();

    @SerializedName("Documents")
    private ArrayList<ExpressWaybillDocument> listExpressWayBills = new ArrayList<>();

    /**
     * Defaults to true, so finance documents are skipped unless changed; no setter is shown for
     * it.
     */
    @SerializedName("SkipCreateFinanceDocuments")
    private boolean skipCreateFinanceDocuments = true;

    /**
     * Left null until the setter runs.
     */
    @SerializedName("IdentificationTypeOnReceipt")
    private String identificationTypeOnReceipt = null;

    public void setIdentificationTypeOnReceipt(String identificationTypeOnReceipt) {
        this.identificationTypeOnReceipt = identificationTypeOnReceipt;
    }

    /**
     * Gson calls the implicit no-argument constructor, so keys missing from the JSON keep the
     * field defaults above.
     */
    public static MassExpressWaybill getInstanceFromJsonString(String jsonString){
        return new Gson().fromJson(jsonString, MassExpressWaybill.class);
    }

    public ArrayList<ExpressWaybillDocument> getListExpressWayBills() {
        return listExpressWayBills;
    }

    public void setListExpressWayBills(ArrayList<ExpressWaybillDocument> listExpressWayBills) {
        this.listExpressWayBills = listExpressWayBills;
    }

    public DeliveryConfirmation getDeliveryConfirmation() {
        return deliveryConfirmation;
    }

    public void setDeliveryConfirmation(DeliveryConfirmation deliveryConfirmation) {
        this.deliveryConfirmation = deliveryConfirmation;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and the hash use only the delivery confirmation and the document list; the skip
        // flag and identification type do not count.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MassExpressWaybill that = (MassExpressWaybill) o;

        if (deliveryConfirmation != null ? !deliveryConfirmation.equals(that.deliveryConfirmation) : that.deliveryConfirmation != null)
            return false;
        return listExpressWayBills != null ? listExpressWayBills.equals(that.listExpressWayBills) : that.listExpressWayBills == null;

    }

    @Override
    public int hashCode() {
        int result = deliveryConfirmation != null ? deliveryConfirmation.hashCode() : 0;
        result = 31 * result + (listExpressWayBills != null ? listExpressWayBills.hashCode() : 0);
        return result;
    }

    private static final String objectName = "Document.ExpressWaybill.MassClosing";

    @Override
    public Ref getRef() {
        // A new Ref is made from this object on each call, so isNew reflects whatever id that Ref
        // derives at the time.
        return new Ref(this);
    }

    public boolean isNew(){
        return getRef().getId().equals("00000000-0000-0000-0000-000000000000");
    }

    public static String getObjectClassName() {
        return objectName;
    }

    @Override
    public String getObjectName() {
        return objectName;
    }

    @Override
    public String getRequestPath() {
        return "/Documents/ExpressWaybill/MassClosing";
    }
}

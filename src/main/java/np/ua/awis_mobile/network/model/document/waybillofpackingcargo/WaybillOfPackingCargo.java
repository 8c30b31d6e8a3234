/*
 * Models a packing-cargo waybill document that is exchanged as JSON. Gson maps the fields by their
 * serialized names and reads and writes DateTime through JsonDateAdapter. Through Objectable,
 * generic code asks the waybill for its object name and its request path. The constructor fills
 * only the fields a client sets when it creates a document, and the rest stay null until a setter
 * or a response fills them. getRef creates a placeholder reference on its first call and caches
 * it, so later calls return that same object.
 */
package np.ua.awis_mobile.network.model.document.waybillofpackingcargo;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import np.ua.awis_mobile.network.model.model_util.JsonDateAdapter;
import np.ua.awis_mobile.network.model.model_util.Objectable;
import np.ua.awis_mobile.network.model.model_util.Ref;

public class WaybillOfPackingCargo implements Objectable {

    @SerializedName("Ref")
    private Ref ref;
    @SerializedName("Number")
    private String number;
    /**
     * DateTime goes over the wire as an object with "_type" set to "Date" and an "iso" string, not
     * as a plain string.
     */
    @JsonAdapter(JsonDateAdapter.class)
    @SerializedName("DateTime")
    private Date dateTime;
    @SerializedName("Posted")
    private Boolean posted;
    @SerializedName("DeletionMark")
    private Boolean deletionMark;
    @SerializedName("ConsumableMaterials")
    private List<ConsumableMaterial> consumableMaterials = new ArrayList<>();
    @SerializedName("City")
    private Ref city;
    /**
     * Gson reads and writes this key exactly as spelled, so changing the string changes the wire
     * format.
     */
    @SerializedName("CouterpartyPayer")
    private Ref counterPartyPayer;
    @SerializedName("Warehouse")
    private Ref warehouse;
    @SerializedName("OwnerDocument")
    private Ref ownerdocument;
    @SerializedName("SellingPackage")
    private Ref sellingPackage;
    @SerializedName("PaymentSeparatelyFromTransportation")
    private Boolean paymentSeparatelyFromTransportation;

    /**
     * getObjectClassName returns this for callers without an instance, and getObjectName returns
     * it for an instance.
     */
    private static final String objectName = "Document.WaybillOfPackingCargo";

    /**
     * Callback with a failure path that carries an error text and a success path that carries a
     * loaded waybill.
     */
    public interface OnGetShiftListener {
        void onFailure(String error);

        void onSuccess(WaybillOfPackingCargo shiftList);
    }

    public WaybillOfPackingCargo(Ref city, Ref counterPartyPayer, Ref warehouse, Ref sellingPackage, Boolean separatePayment, List<ConsumableMaterial> consumableMaterialList) {
        this.city = city;
        this.counterPartyPayer = counterPartyPayer;
        this.warehouse = warehouse;
        // The caller's list is stored by reference, so later changes made through it show up in
        // this document.
        this.consumableMaterials = consumableMaterialList;
        this.sellingPackage = sellingPackage;
        this.paymentSeparatelyFromTransportation = separatePayment;
    }

    public Ref getCounterPartyPayer() {
        return counterPartyPayer;
    }

    public void setCounterPartyPayer(Ref counterPartyPayer) {
        this.counterPartyPayer = counterPartyPayer;
    }

    public Ref getSellingPackage() {
        return sellingPackage;
    }

    public void setSellingPackage(Ref sellingPackage) {
        this.sellingPackage = sellingPackage;
    }

    @Override
    public Ref getRef() {
        // The placeholder has type "Ref", this document's object name, the EMPTY_REF id and a null
        // name.
        if (ref == null) {
            ref = new Ref(this);
        }

        return ref;
    }

    /**
     * Replaces any cached placeholder; setting null makes the next getRef build a new placeholder.
     */
    public void setRef(Ref ref) {
        this.ref = ref;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public Boolean getPosted() {
        return posted;
    }

    public void setPosted(Boolean posted) {
        this.posted = posted;
    }

    public Boolean getDeletionMark() {
        return deletionMark;
    }

    public void setDeletionMark(Boolean deletionMark) {
        this.deletionMark = deletionMark;
    }

    public Ref getCity() {
        return city;
    }

    public void setCity(Ref city) {
        this.city = city;
    }

    public Ref getWarehouse() {
        return warehouse;
    }

    public void setWarehouse(Ref warehouse) {
        this.warehouse = warehouse;
    }

    public Ref getOwnerdocument() {
        return ownerdocument;
    }

    public void setOwnerdocument(Ref ownerdocument) {
        this.ownerdocument = ownerdocument;
    }

    public Boolean getPaymentSeparatelyFromTransportation() {
        return paymentSeparatelyFromTransportation;
    }

    public void setPaymentSeparatelyFromTransportation(Boolean paymentSeparatelyFromTransportation) {
        this.paymentSeparatelyFromTransportation = paymentSeparatelyFromTransportation;
    }

    public List<ConsumableMaterial> getConsumableMaterials() {
        return consumableMaterials;
    }

    public void setConsumableMaterials(List<ConsumableMaterial> consumableMaterials) {
        this.consumableMaterials = consumableMaterials;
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
        // Objectable describes this value as the request path suffix, and it differs in form from
        // the dotted object name.
        return "/Documents/WaybillOfPackingCargo";
    }
}

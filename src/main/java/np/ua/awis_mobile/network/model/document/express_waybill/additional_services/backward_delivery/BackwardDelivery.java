/*
 * Holds a waybill's backward-delivery items in two forms: five typed lists that Gson reads and
 * writes under their JSON names, and one combined list that the editing methods address by
 * position. constructBackwardDeliveryItems fills the combined list from the typed lists, so it has
 * to run before any method that takes a position. The add, change and remove methods edit the
 * combined list, and all of them except addToBackWardDelivery then call fillToArrays to rebuild
 * the typed lists from it. Parcelling carries only the typed lists, so after unparcelling the
 * combined list stays empty until it is built again.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.additional_services.backward_delivery;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.network.model.document.express_waybill.additional_services.AdditionalService;
import np.ua.awis_mobile.network.model.model_util.Ref;

/**
 * Container for back delivery
 */
public class BackwardDelivery extends AdditionalService implements Parcelable {

    /**
     * All items in data array
     */
    @SerializedName("Documents")
    private ArrayList<BackwardDeliveryItemDocument> dataDocuments = new ArrayList<>();

    /**
     * All items in data array
     */
    @SerializedName("Trays")
    private ArrayList<BackwardDeliveryItemTray> dataTrays = new ArrayList<>();

    /**
     * All items in data array
     */
    @SerializedName("Money")
    private ArrayList<BackwardDeliveryItemMoney> dataMoney = new ArrayList<>();

    /**
     * All items in data array
     */
    @SerializedName("Other")
    private ArrayList<BackwardDeliveryItemOther> dataOther = new ArrayList<>();

    /**
     * All items in data array
     */
    @SerializedName("SignedDocuments")
    private ArrayList<BackwardDeliveryItemSignedDoc> dataSignedDocuments = new ArrayList<>();

    /**
     * Gson skips this field because it is transient, and writeToParcel does not write it. It fills
     * only through constructBackwardDeliveryItems or the add methods, and its order sets the
     * positions every positional method uses.
     */
    private transient ArrayList<BackwardDeliveryItem> fullListData = new ArrayList<>();

    /**
     * Returns the live list, not a copy. Items added or removed through it reach the typed lists
     * only on the next fillToArrays call.
     */
    public ArrayList<BackwardDeliveryItem> getFullListData() {
        return fullListData;
    }

    public ArrayList<BackwardDeliveryItemDocument> getDataDocuments() {
        return dataDocuments;
    }

    public ArrayList<BackwardDeliveryItemTray> getDataTrays() {
        return dataTrays;
    }

    public ArrayList<BackwardDeliveryItemMoney> getDataMoney() {
        return dataMoney;
    }

    public ArrayList<BackwardDeliveryItemOther> getDataOther() {
        return dataOther;
    }

    public BackwardDelivery() {
    }

    /**
     * Builds the combined list in the order documents, trays, money, other, signed documents;
     * positions passed to the other methods index this order. A non-empty list is returned as it
     * is, so later changes to the typed lists are not picked up. Null typed lists are skipped.
     */
    public ArrayList<BackwardDeliveryItem> constructBackwardDeliveryItems(){

        if (fullListData.size() != 0){
            return fullListData;
        }

        if (dataDocuments != null){
            fullListData.addAll(this.dataDocuments);
        }

        if (dataTrays != null){
            fullListData.addAll(this.dataTrays);
        }

        if (dataMoney != null){
           fullListData.addAll(this.dataMoney);
        }

        if (dataOther != null){
            fullListData.addAll(dataOther);
        }

        if (dataSignedDocuments != null){
            fullListData.addAll(dataSignedDocuments);
        }
        return fullListData;
    }

    /**
     * The position indexes the combined list, so an out-of-range value throws
     * IndexOutOfBoundsException. The typed lists are cleared here because fillToArrays does
     * nothing once the combined list is empty. For example, with one item, removing position 0
     * leaves the combined list empty, fillToArrays returns at once, and all five typed lists end
     * up empty as they were cleared here first.
     */
    public void removeBackwardDeliveryItem(int position){
        if (fullListData.size() != 0){
            fullListData.remove(position);
            dataDocuments.clear();
            dataTrays.clear();
            dataMoney.clear();
            dataOther.clear();
            dataSignedDocuments.clear();
            fillToArrays();
        }
    }

    /**
     * Picks the cargo-type ref from the runtime class of the item at the position. Signed-document
     * items, and any other subtype, fall through to null.
     */
    public Ref getRefCurrentSelectedTypes(int position){
        BackwardDeliveryItem clz = fullListData.get(position);
        if (clz instanceof BackwardDeliveryItemDocument){
            return PredefinedValues.BackwardDeliveryCargoTypes.DOCUMENTS.getRef();
        }else if (clz instanceof BackwardDeliveryItemMoney){
            return PredefinedValues.BackwardDeliveryCargoTypes.MONEY.getRef();
        }else if (clz instanceof BackwardDeliveryItemOther){
            return PredefinedValues.BackwardDeliveryCargoTypes.OTHER.getRef();
        }else if (clz instanceof BackwardDeliveryItemTray){
            return PredefinedValues.BackwardDeliveryCargoTypes.TRAYS.getRef();
        }else {
            return null;
        }
    }

    /**
     * Accepts only the MONEY ref, and any other ref throws IllegalArgumentException. The Float
     * cost is unboxed when it is passed to setCost, so a null cost throws NullPointerException.
     * The new item goes at the end of the combined list, and then the typed lists are rebuilt.
     */
    public void addToBackwardDeliveryItem(Ref refBackwardItem,Float cost, String note, Ref payer){
        BackwardDeliveryItem model;
        if (refBackwardItem.equals(PredefinedValues.BackwardDeliveryCargoTypes.MONEY.getRef())){
            model = new BackwardDeliveryItemMoney();
            ((BackwardDeliveryItemMoney) model).setCost(cost);
        }else {
            throw new IllegalArgumentException();
        }
        model.setNote(note);
        model.setPayerType(payer);
        fullListData.add(model);
        fillToArrays();
    }

    /**
     * Handles the four non-money kinds. MONEY, or any ref not listed, throws
     * IllegalArgumentException, and nothing is added in that case.
     */
    public void addToBackwardDeliveryItem(Ref refBackWardItem, String note, Ref payer){

        BackwardDeliveryItem model;

        if (refBackWardItem.equals(PredefinedValues.BackwardDeliveryCargoTypes.DOCUMENTS.getRef())){
           model = new BackwardDeliveryItemDocument();
        }else if (refBackWardItem.equals(PredefinedValues.BackwardDeliveryCargoTypes.OTHER.getRef())){
           model = new BackwardDeliveryItemOther();
        }else if (refBackWardItem.equals(PredefinedValues.BackwardDeliveryCargoTypes.TRAYS.getRef())){
           model = new BackwardDeliveryItemTray();
        }else if (refBackWardItem.equals(PredefinedValues.BackwardDeliveryCargoTypes.SIGNED_DOCUMENTS.getRef())){
           model = new BackwardDeliveryItemSignedDoc();
        }else {
            throw new IllegalArgumentException("Cargo type not implemented");
        }
        model.setPayerType(payer);
        model.setNote(note);
        fullListData.add(model);
        fillToArrays();
    }

    /**
     * Appends and returns this so calls can be chained. It does not call fillToArrays, so the
     * typed lists, and anything serialized from them, leave the item out until fillToArrays runs.
     */
    public BackwardDelivery addToBackWardDelivery(BackwardDeliveryItem model){
        fullListData.add(model);
        return this;
    }

    /**
     * Replaces the item with a new object rather than editing it, so the old express waybill ref
     * is lost and the new item's is null. For MONEY the note string is parsed as the cost and no
     * note is set: "150" gives a cost of 150.0, and "150.5" throws NumberFormatException. A ref
     * that matches no branch leaves the list unchanged, but the typed lists are still rebuilt.
     */
    public void changeBackwardDeliveryItem(Ref predefinedCargoType, String note, Ref payer, int position) {
        if (predefinedCargoType.equals(PredefinedValues.BackwardDeliveryCargoTypes.DOCUMENTS.getRef())){
            BackwardDeliveryItemDocument tmp = new BackwardDeliveryItemDocument();
            tmp.setPayerType(payer);
            tmp.setNote(note);
            fullListData.set(position, tmp);
        }else if (predefinedCargoType.equals(PredefinedValues.BackwardDeliveryCargoTypes.OTHER.getRef())){
            BackwardDeliveryItemOther tmp = new BackwardDeliveryItemOther();
            tmp.setPayerType(payer);
            tmp.setNote(note);
            fullListData.set(position, tmp);
        } else if (predefinedCargoType.equals(PredefinedValues.BackwardDeliveryCargoTypes.MONEY.getRef())){
            BackwardDeliveryItemMoney tmp = new BackwardDeliveryItemMoney();
            tmp.setCost(Integer.parseInt(note));
            tmp.setPayerType(payer);
            fullListData.set(position, tmp);
        } else if (predefinedCargoType.equals(PredefinedValues.BackwardDeliveryCargoTypes.TRAYS.getRef())){
            BackwardDeliveryItemTray tmp = new BackwardDeliveryItemTray();
            tmp.setPayerType(payer);
            tmp.setNote(note);
            fullListData.set(position, tmp);
        }
        fillToArrays();
    }

    /**
     * Rebuilds the five typed lists from the combined list, which they must mirror before the
     * delivery is serialized or parcelled.
     */
    public void fillToArrays(){

        // When the combined list is empty the typed lists are left as they are, so lists Gson
        // filled survive a call made before constructBackwardDeliveryItems.
        if (fullListData.size() != 0){
            dataDocuments.clear();
            dataTrays.clear();
            dataMoney.clear();
            dataOther.clear();
            dataSignedDocuments.clear();

            // Each item goes into exactly one typed list, chosen by its class. An item of any
            // other subtype goes into none of them.
            for (BackwardDeliveryItem fullListDatum : this.fullListData) {
                if (fullListDatum instanceof BackwardDeliveryItemDocument){
                    dataDocuments.add((BackwardDeliveryItemDocument) fullListDatum);
                }else if (fullListDatum instanceof BackwardDeliveryItemTray){
                    dataTrays.add((BackwardDeliveryItemTray) fullListDatum);
                }else if (fullListDatum instanceof BackwardDeliveryItemMoney){
                    dataMoney.add((BackwardDeliveryItemMoney) fullListDatum);
                }else if (fullListDatum instanceof BackwardDeliveryItemOther){
                    dataOther.add((BackwardDeliveryItemOther) fullListDatum);
                }else if (fullListDatum instanceof BackwardDeliveryItemSignedDoc){
                    dataSignedDocuments.add((BackwardDeliveryItemSignedDoc) fullListDatum);
                }

            }

        }

    }

    /**
     * The first item's payer stands for the whole delivery. The result is null when the combined
     * list is empty.
     */
    public Ref getPayer(){
        return fullListData.size() > 0 ? fullListData.get(0).getPayerType() : null;
    }

    public void updateBackwardPayer(Ref payer){
        if (fullListData.size() > 0){
            for (BackwardDeliveryItem datum : fullListData) {
                // Compares references, so an equal but distinct Ref is still assigned. The end
                // state is the same, because every item gets this payer.
                if (datum.getPayerType() != payer){
                    datum.setPayerType(payer);
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BackwardDelivery that = (BackwardDelivery) o;

        if (dataDocuments != null ? !dataDocuments.equals(that.dataDocuments) : that.dataDocuments != null)
            return false;
        if (dataTrays != null ? !dataTrays.equals(that.dataTrays) : that.dataTrays != null)
            return false;
        if (dataMoney != null ? !dataMoney.equals(that.dataMoney) : that.dataMoney != null)
            return false;
        if (dataOther != null ? !dataOther.equals(that.dataOther) : that.dataOther != null)
            return false;
        if (dataSignedDocuments != null ? !dataSignedDocuments.equals(that.dataSignedDocuments) : that.dataSignedDocuments != null)
            return false;
        // The combined list is part of equality even though it is transient. Two deliveries with
        // the same typed lists are therefore unequal if only one of them has built its combined
        // list.
        return fullListData != null ? fullListData.equals(that.fullListData) : that.fullListData == null;

    }

    @Override
    public int hashCode() {
        int result = dataDocuments != null ? dataDocuments.hashCode() : 0;
        result = 31 * result + (dataTrays != null ? dataTrays.hashCode() : 0);
        result = 31 * result + (dataMoney != null ? dataMoney.hashCode() : 0);
        result = 31 * result + (dataOther != null ? dataOther.hashCode() : 0);
        result = 31 * result + (dataSignedDocuments != null ? dataSignedDocuments.hashCode() : 0);
        // Mirrors equals field for field, so equal deliveries hash alike.
        result = 31 * result + (fullListData != null ? fullListData.hashCode() : 0);
        return result;
    }

    /**
     * Base-class state goes first and the five lists follow in this order. The parcel constructor
     * must read them in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(this.dataDocuments);
        dest.writeList(this.dataTrays);
        dest.writeList(this.dataMoney);
        dest.writeList(this.dataOther);
        dest.writeList(this.dataSignedDocuments);
    }

    /**
     * super(in) must come first, because the base class wrote its state first. writeList stores
     * each item with its class name, and readList resolves that name through the given class
     * loader.
     */
    protected BackwardDelivery(Parcel in) {
        super(in);
        this.dataDocuments = new ArrayList<>();
        in.readList(this.dataDocuments, BackwardDeliveryItemDocument.class.getClassLoader());
        this.dataTrays = new ArrayList<>();
        in.readList(this.dataTrays, BackwardDeliveryItemTray.class.getClassLoader());
        this.dataMoney = new ArrayList<>();
        in.readList(this.dataMoney, BackwardDeliveryItemMoney.class.getClassLoader());
        this.dataOther = new ArrayList<>();
        in.readList(this.dataOther, BackwardDeliveryItemOther.class.getClassLoader());
        this.dataSignedDocuments = new ArrayList<>();
        in.readList(this.dataSignedDocuments, BackwardDeliveryItemSignedDoc.class.getClassLoader());
    }

    /**
     * Lets Android rebuild a BackwardDelivery from a parcel through the protected parcel
     * constructor.
     */
    public static final Creator<BackwardDelivery> CREATOR = new Creator<BackwardDelivery>() {
        @Override
        public BackwardDelivery createFromParcel(Parcel source) {
            return new BackwardDelivery(source);
        }

        @Override
        public BackwardDelivery[] newArray(int size) {
            return new BackwardDelivery[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }
}

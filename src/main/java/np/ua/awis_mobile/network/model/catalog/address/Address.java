/*
 * Gson-bound address catalog entity with getters and setters. As an Objectable it reports its
 * catalog object name and REST path. Street, building, city, type and counterparty are held as Ref
 * values, not as nested objects.
 */
package np.ua.awis_mobile.network.model.catalog.address;

import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Objectable;
import np.ua.awis_mobile.network.model.model_util.Ref;

public class Address implements Objectable {

    @SerializedName("Ref") public Ref ref;
    @SerializedName("Description") public String description;
    @SerializedName("Street") public Ref street;
    @SerializedName("Building") public Ref building;
    @SerializedName("Note") public String note;
    /**
     * The Type, City and Counterparty keys map to private fields. Gson fills them by reflection,
     * and other code reaches them only through the getters.
     */
    @SerializedName("Type") private Ref addressType;
    /**
     * Boxed Boolean stays null when the key is missing, so callers must tell null apart from
     * false.
     */
    @SerializedName("DeletionMark") public Boolean isDeletionMark;
    @SerializedName("City") private Ref city;
    @SerializedName("Counterparty") private Ref counterparty;
    /**
     * transient makes Gson skip this field on both read and write despite the SerializedName, so
     * it holds only what setStreetType puts there.
     */
    @SerializedName("StreetType") public transient Ref streetType;

    private static final String objectName = "Catalog.Addresses";

    public Ref getCity() {
        return city;
    }

    public void setCity(Ref city) {
        this.city = city;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String Description) {
        this.description = Description;
    }

    public Boolean getDeletionMark() {
        return isDeletionMark;
    }

    public void setDeletionMark(Boolean deletionMark) {
        isDeletionMark = deletionMark;
    }

    public Ref getStreet() {
        return street;
    }

    public void setStreet(Ref street) {
        this.street = street;
    }

    public Ref getBuilding() {
        return building;
    }

    public void setBuilding(Ref building) {
        this.building = building;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Ref getAddressType() {
        return addressType;
    }

    public void setAddressType(Ref addressType) {
        this.addressType = addressType;
    }

    public Ref getCounterparty() {
        return counterparty;
    }

    public void setCounterparty(Ref counterparty) {
        this.counterparty = counterparty;
    }

    public Ref getStreetType() {
        return streetType;
    }

    public void setStreetType(Ref streetType) {
        this.streetType = streetType;
    }

    /**
     * Same effect as setDeletionMark; both write isDeletionMark.
     */
    public void setIsDeletionMark(Boolean isDeletionMark) {
        this.isDeletionMark = isDeletionMark;
    }

    @Override
    public Ref getRef() {
        // Builds a Ref from this instance when the JSON had none, so getRef never yields null;
        // setRef can replace it.
        if (ref == null) ref = new Ref(this);
        return ref;
    }

    public void setRef(Ref ref) {
        this.ref = ref;
    }

    @Override
    public String toString() {
        // A null description prints as an empty string, so string conversion never shows "null".
        return description == null ? "" : description;
    }

    /**
     * Static access to the same name getObjectName returns, usable without an instance.
     */
    public static String getObjectClassName() {
        return objectName;
    }

    @Override
    public String getObjectName() {
        return objectName;
    }

    @Override
    public String getRequestPath() {
        return "/Catalogs/Addresses";
    }
}

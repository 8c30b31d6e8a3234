/*
 * Gson-mapped counterparty record that implements Objectable under the name
 * "Catalog.Counterparties" and the path "/Catalogs/Counterparties". It combines JSON-bound
 * references (city, ownership form, contact person, type) with a list of nested ContactPerson
 * entries. Transient fields for the name parts, nomination and phone are skipped by Gson by
 * default and are set only through the setters. The ref and type getters build a Ref from this
 * object when the field is still null and cache it, so both fields are non-null after their first
 * read.
 */
package np.ua.awis_mobile.network.model.catalog.counterparty;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.network.model.catalog.contact_person.ContactPerson;
import np.ua.awis_mobile.network.model.model_util.Objectable;
import np.ua.awis_mobile.network.model.model_util.Ref;

public class Counterparty implements Objectable {

    private static final String objectName = "Catalog.Counterparties";
    @SerializedName("Ref")
    public Ref ref;
    @SerializedName("Code")
    public String code;
    @SerializedName("Description")
    public String description = "";
    @SerializedName("Counterparty")
    private Ref counterPartyAtr;
    @SerializedName("City")
    private Ref city;
    @SerializedName("EDRPOU")
    private String edrpou;
    @SerializedName("OwnershipForm")
    private Ref ownerShip;
    @SerializedName("ContactPerson")
    private Ref contactPerson;
    @SerializedName("ContactInformation")
    private List<ContactPerson> contactPersons = new ArrayList<>();
    @SerializedName("Type")
    private Ref type;
    private transient String surname = "", name = "", middlename = "", nomination = "", phone = "";
    @SerializedName("default")
    private transient Default defaultData = new Default();

    public Ref getCounterParty() {
        return counterPartyAtr;
    }

    public void setCounterParty(Ref counterPartyAtr) {
        this.counterPartyAtr = counterPartyAtr;
    }

    public Ref getContactPerson() {
        return contactPerson;
    }

    public Ref getCity() {
        return city;
    }

    public void setCity(Ref city) {
        this.city = city;
    }

    public String getEdrpou() {
        return edrpou;
    }

    public void setEdrpou(String edrpou) {
        this.edrpou = edrpou;
    }

    public Ref getOwnerShip() {
        return ownerShip;
    }

    public void setOwnerShip(Ref ownerShip) {
        this.ownerShip = ownerShip;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<ContactPerson> getContactPersons() {
        return contactPersons;
    }

    public void setContactPersons(List<ContactPerson> contactPersons) {
        this.contactPersons = contactPersons;
    }

    public Ref getType() {
        // If no type was set, a Ref built from this object is stored and returned, and later calls
        // see that same Ref.
        if (type == null) {
            type = new Ref(this);
        }
        return type;
    }

    public void setType(boolean isPrivatePerson) {
        // true maps to the PRIVATE_PERSON predefined reference and false to ORGANIZATION; for
        // example, setType(false) stores ORGANIZATION's Ref.
        type = isPrivatePerson ? PredefinedValues.CounterpartiesType.PRIVATE_PERSON.getRef()
                : PredefinedValues.CounterpartiesType.ORGANIZATION.getRef();
    }

    public void setType(Ref type) {
        this.type = type;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMiddlename() {
        return middlename;
    }

    public void setMiddlename(String middlename) {
        this.middlename = middlename;
    }

    public String getNomination() {
        return nomination;
    }

    public void setNomination(String nomination) {
        this.nomination = nomination;
    }

    public Default getDefaultData() {
        return defaultData;
    }

    public void setDefaultData(Default defaultData) {
        this.defaultData = defaultData;
    }

    @Override
    public Ref getRef() {
        if (ref == null) {
            ref = new Ref(this);
        }
        return ref;
    }

    public void setRef(Ref ref) {
        this.ref = ref;
    }

    @Override
    public String toString() {
        return description == null ? "" : description;
    }

    /**
     * Static twin of getObjectName; both read the same constant, so code without an instance gets
     * the same name.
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
        return "/Catalogs/Counterparties";
    }

}

/*
 * Describes a saved template for a transportation request: its code, description, deletion mark,
 * employee, phone, city, counterparty, address ref and contact name. Every field is public and
 * plainly exposed, so Gson with Expose filtering both reads and writes all of them. The
 * constructor fills each field, and as an Objectable the class reports its catalog object name and
 * request path and returns the stored ref as its identity.
 */
package np.ua.awis_mobile.network.model.document.tms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Objectable;
import np.ua.awis_mobile.network.model.model_util.Ref;

public class TmsTaskPatternModel implements Objectable {

    @Expose
    @SerializedName("Ref")
    public Ref ref;
    @Expose
    @SerializedName("Code")
    public String code;
    @Expose
    @SerializedName("Description")
    public String description;
    @Expose
    @SerializedName("DeletionMark")
    public Boolean deletionMark;
    @Expose
    @SerializedName("Employee")
    public Ref employee;
    @Expose
    @SerializedName("PhoneNumber")
    public String phoneNumber;
    @Expose
    @SerializedName("City")
    public Ref city;
    @Expose
    @SerializedName("Counterparty")
    public Ref counterparty;
    /**
     * Held as a Ref here, not as free text as in TmsTask.
     */
    @Expose
    @SerializedName("Address")
    public Ref address;
    @Expose
    @SerializedName("ContactName")
    public String contactName;
    /**
     * Stored separately from ref. getRef does not use it, so the two can differ.
     */
    @Expose
    @SerializedName("id")
    public String id;

    /**
     * Shared by getObjectName and getObjectClassName, so instance and static lookups always return
     * the same name.
     */
    private final static String objectName = "Catalog.RequestForTransportationTemplates";

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    /**
     * Arguments are stored in order without checks, so nulls stay null. The garbage argument ends
     * up in deletionMark.
     */
    public TmsTaskPatternModel(Ref ref,
                               String code,
                               String description,
                               Boolean garbage,
                               Ref employee,
                               String phoneNumber,
                               Ref city,
                               Ref counterparty,
                               Ref address,
                               String contactName,
                               String id){
        this.ref = ref;
        this.code = code;
        this.description = description;
        this.deletionMark = garbage;
        this.employee = employee;
        this.phoneNumber = phoneNumber;
        this.city = city;
        this.counterparty = counterparty;
        this.address = address;
        this.contactName = contactName;
        this.id = id;
    }

    @Override
    public String getObjectName() {
        return objectName;
    }

    public static String getObjectClassName() {
        return objectName;
    }

    @Override
    public Ref getRef() {
        // Returns the stored ref itself rather than building one from id as TmsTask does, so a
        // null ref gives null.
        return ref;
    }

    @Override
    public String getRequestPath() {
        // Catalog path used for this template type, as opposed to the task path in TmsTask.
        return "/Catalogs/RequestForTransportationTemplates";
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getDeletionMark() {
        return deletionMark;
    }

    public Ref getEmployee() {
        return employee;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Ref getCity() {
        return city;
    }

    public Ref getCounterparty() {
        return counterparty;
    }

    public Ref getAddress() {
        return address;
    }

    public String getId() {
        return id;
    }
}

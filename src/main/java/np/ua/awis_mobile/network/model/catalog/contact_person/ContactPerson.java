/*
 * Gson-mapped contact person record that implements Objectable with the object name
 * "Catalog.ContactPersons" and the request path "/Catalogs/ContactPersons". Fields with
 * SerializedName come from JSON keys. The transient name parts are skipped by Gson by default and
 * change only through their setters.
 */
package np.ua.awis_mobile.network.model.catalog.contact_person;

import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Objectable;
import np.ua.awis_mobile.network.model.model_util.Ref;

public class ContactPerson implements Objectable {
	
	private static final String objectName = "Catalog.ContactPersons";
    @SerializedName("Ref")
	public Ref ref;
    @SerializedName("City")
	public Ref city;
    @SerializedName("Counterparty")
	public Ref counterparty;
    @SerializedName("Description")
	public String description;
    @SerializedName("ContactName")
    public String contactName;
    @SerializedName("Phone")
    public String phone;

    private transient String surname, name, middlename;

    public String getContactName() {
        return contactName;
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

    public String getPhone() {
        return phone;
    }

	@Override
	public Ref getRef() {
		// The reference is built from this object on the first call and kept, so later calls
		// return the same Ref instance even when the JSON supplied none.
		if (ref == null) {
			ref = new Ref(this);
		}
		return ref;
	}

    @Override
    public String toString() {
        // Never returns null: a missing description prints as an empty string.
        return description == null ? "" : description;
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
		return "/Catalogs/ContactPersons";
	}

}

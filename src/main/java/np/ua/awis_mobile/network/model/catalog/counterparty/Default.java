/*
 * Read-only holder for a counterparty's default contact person, address and phone, filled by Gson
 * from the keys "ContactPerson", "Address" and "Phone"; with no setters, a new instance keeps all
 * three null.
 */
package np.ua.awis_mobile.network.model.catalog.counterparty;

import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class Default {
    @SerializedName("ContactPerson")
    private Ref contactPerson;

    @SerializedName("Address")
    private Ref adress;

    @SerializedName("Phone")
    private String phone;

    public Default() {
    }

    public String getPhone() {
        return phone;
    }

    public Ref getContactPerson() {
        return contactPerson;
    }

    public Ref getAdress() {
        return adress;
    }

}

/*
 * Describes a sender or recipient as settlement, address and counterparty references plus a name
 * and a phone. Each setter wraps a raw identifier as a reference in its catalog.
 */
package np.ua.awis_mobile.network.model.create_ew.create_request;

import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class RSCreateEwRequest {

    @SerializedName("Settlement")
    private Ref settlement;
    @SerializedName("Address")
    private Ref address;
    @SerializedName("Counterparty")
    private Ref counterparty;
    @SerializedName("Name")
    private String name;
    @SerializedName("Phone")
    private String phone;

    /**
     * This package-private empty constructor is used by CreateEwRequest for its recipient; every
     * field stays null until the setters fill it.
     */
    RSCreateEwRequest() {
    }

    /**
     * Fills all five fields through the setters, so the catalog wrapping matches calling them one
     * by one.
     */
    public RSCreateEwRequest(String SiteID, String AddressID, String MyAgent, String FIO, String phone) {
        this.setSettlement(SiteID);
        this.setAddress(AddressID);
        this.setCounterParty(MyAgent);
        this.setName(FIO);
        this.setPhone(phone);
    }

    public void setSettlement(String id) {
        settlement = new Ref("Ref", "Catalog.Settlements", id, null);
    }

    public void setAddress(String id) {
        address = new Ref("Ref", "Catalog.Addresses", id, null);
    }

    public void setCounterParty(String id) {
        counterparty = new Ref("Ref", "Catalog.Counterparties", id, null);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}

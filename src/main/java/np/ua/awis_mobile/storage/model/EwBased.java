/*
 * Holds one entry of the list that Gson parses inside EwBasedAndRequest; with no SerializedName
 * annotations, the field names must match the JSON keys.
 */
package np.ua.awis_mobile.storage.model;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class EwBased {
    private Ref Ref;
    private Ref OwnerDocumentType;
    private String Address;
    private String Number;

    public Ref getRef() {
        return Ref;
    }

    public Ref getOwnerDocumentType() {
        return OwnerDocumentType;
    }

    public String getAddress() {
        return Address;
    }

    public String getNumber() {
        return Number;
    }
}

/*
 * Gson-mapped catalog entry for a warehouse record. The serialized names bind JSON keys such as
 * Ref, DeletionMark and Address to the public fields. The Objectable overrides supply a fixed
 * object name and request path, and getRef builds a Ref from the instance itself when none was
 * deserialized.
 */
package np.ua.awis_mobile.network.model.catalog.warehouses;

import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Objectable;
import np.ua.awis_mobile.network.model.model_util.Ref;

public class Warehouses implements Objectable {

    private final static String objectName = "Catalog.Warehouses";

    @SerializedName("Ref")
    public Ref ref;

    @SerializedName("DeletionMark")
    public Boolean isDeletionMark;

    @SerializedName("IsTerminal")
    public Boolean IsTerminal;

    @SerializedName("Description")
    public String description;

    @SerializedName("Address")
    public Ref address;

    public Ref getAddress() {
        return address;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIsDeletionMark(Boolean deletionMark) {
        isDeletionMark = deletionMark;
    }

    @Override
    public Ref getRef() {
        // A missing ref is created once and stored in the field, so later calls and any reader of
        // the field see that same instance.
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
        // Returns an empty string rather than null when no description was deserialized.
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
        return "/Catalogs/Warehouses";
    }
}

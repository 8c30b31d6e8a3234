/*
 * Catalog entry for an identification document type, read from JSON by Gson. It is exposed through
 * Objectable with a fixed object name, a fixed request path and a reference created on first
 * demand.
 */
package np.ua.awis_mobile.network.model.catalog.identificationdocument;

import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Objectable;
import np.ua.awis_mobile.network.model.model_util.Ref;

public class IdentificationDocument implements Objectable {

    private static final String objectName = "Catalog.IdentificationDocuments";
    @SerializedName("Ref")
    public Ref ref;
    @SerializedName("Description")
    public String description;

    /**
     * When no Ref was deserialized, creates one from this object and stores it, so later calls
     * return the same instance.
     */
    @Override
    public Ref getRef() {
        if (ref == null) {
            ref = new Ref(this);
        }
        return ref;
    }

    @Override
    public String toString() {
        // A null description shows as empty text.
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
        return "/Catalogs/IdentificationDocuments";
    }
}

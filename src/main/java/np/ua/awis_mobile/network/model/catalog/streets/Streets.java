/*
 * Catalog entry for a street, with its city and street type references, deletion and folder flags,
 * and a description. It implements Objectable with a fixed object name and request path.
 */
package np.ua.awis_mobile.network.model.catalog.streets;

import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Objectable;
import np.ua.awis_mobile.network.model.model_util.Ref;

public class Streets implements Objectable {

    private static final String objectName = "Catalog.Streets";
    @SerializedName("Ref")
    public Ref ref;
    @SerializedName("City")
    public Ref city;
    /**
     * Both flags are boxed Boolean and stay null when their keys are absent.
     */
    @SerializedName("DeletionMark")
    public Boolean isDeletionMark;
    @SerializedName("Description")
    public String description;
    @SerializedName("IsFolder")
    public Boolean IsFolder;
    @SerializedName("Type")
    public Ref streetType;

    public Ref getStreetType() {
        return streetType;
    }

    /**
     * Creates a Ref from this object and caches it, but only when no Ref was deserialized.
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
        return "/Catalogs/Streets";
    }
}

/*
 * Catalog entry for a reason subtype linked to an owner reference, with a description and a
 * deletion flag. It implements Objectable and can be filled by Gson or built empty and then set
 * through setRef and setDescription.
 */
package np.ua.awis_mobile.network.model.catalog.subtypeofreasons;

import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Objectable;
import np.ua.awis_mobile.network.model.model_util.Ref;

public class SubtypeOfReasons implements Objectable {

    private static final String objectName = "Catalog.SubtypeOfReasons";

    @SerializedName("Ref")
    public Ref ref;
    @SerializedName("Description")
    public String description;
    @SerializedName("Owner")
    public Ref owner;
    @SerializedName("DeletionMark")
    public Boolean isDeletionMark;

    /**
     * Explicit no-argument constructor; with no ref set, getRef will make one from this object.
     */
    public SubtypeOfReasons() {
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

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * A null description is shown as empty text, so callers displaying it never receive null.
     */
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
        return "/Catalogs/SubtypeOfReasons";
    }
}

/*
 * Catalog item of the nomenclature, holding its own reference, a parent reference and a
 * description. It implements Objectable with a fixed object name and request path.
 */
package np.ua.awis_mobile.network.model.catalog.nomenclature;

import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Objectable;
import np.ua.awis_mobile.network.model.model_util.Ref;

public class Nomenclature implements Objectable {

    private static final String objectName = "Catalog.Nomenclature";
    @SerializedName("Ref")
    public Ref ref;
    @SerializedName("Description")
    public String description;
    /**
     * Reference to the parent entry; it has no lazy default and stays null when absent.
     */
    @SerializedName("Parent")
    public Ref parent;

    /**
     * Creates and caches a Ref built from this object only when ref is null; setRef can replace it
     * afterwards.
     */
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

    public static String getObjectClassName() {
        return objectName;
    }

    @Override
    public String getObjectName() {
        return objectName;
    }

    @Override
    public String getRequestPath() {
        return "/Catalogs/Nomenclature";
    }
}

/*
 * Cargo description catalog entry made of just a Ref and a description. Setters let code build one
 * locally, and as an Objectable it reports its catalog name and REST path.
 */
package np.ua.awis_mobile.network.model.catalog.cargodescription;

import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Objectable;
import np.ua.awis_mobile.network.model.model_util.Ref;

public class CargoDescription implements Objectable {
    @SerializedName("Ref") public Ref ref;
    @SerializedName("Description") public String description;

    private static final String objectName = "Catalog.CargoDescription";

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public Ref getRef() {
        // Lazy creation also covers instances made with new rather than from JSON, until setRef
        // supplies a Ref.
        if (ref == null) ref = new Ref(this);
        return ref;
    }

    public void setRef(Ref ref) {
        this.ref = ref;
    }

    @Override
    public String toString() {
        // Shows the description, or an empty string when it is null.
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
        return "/Catalogs/CargoDescription";
    }
}

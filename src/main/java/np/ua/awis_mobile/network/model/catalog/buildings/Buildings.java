/*
 * Gson model of a building catalog entry, tied to a street by Ref. As an Objectable it supplies
 * its catalog name and REST path, and its description serves as its display text.
 */
package np.ua.awis_mobile.network.model.catalog.buildings;

import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Objectable;
import np.ua.awis_mobile.network.model.model_util.Ref;

public class Buildings implements Objectable {
    @SerializedName("Ref") public Ref ref;
    @SerializedName("Description") public String description;
    @SerializedName("Street") public Ref street;
    @SerializedName("DeletionMark") public Boolean isDeletionMark;

    private static final String objectName = "Catalog.Buildings";

    public Ref getStreet() {
        return street;
    }

    public void setStreet(Ref street) {
        this.street = street;
    }

    @Override
    public Ref getRef() {
        // When the reply carried no Ref, one is built from this object on the first call and
        // stored, so later calls return the same instance.
        if (ref == null) ref = new Ref(this);
        return ref;
    }

    @Override
    public String toString() {
        // A null description turns into an empty string.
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
        return "/Catalogs/Buildings";
    }
}

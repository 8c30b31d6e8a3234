/*
 * City catalog entry with a code and a Ref to its regional center, bound by Gson. It exposes its
 * catalog name and REST path to generic Objectable code.
 */
package np.ua.awis_mobile.network.model.catalog.city;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Objectable;
import np.ua.awis_mobile.network.model.model_util.Ref;

public class CityCatalog implements Objectable {

    @Expose
    @SerializedName("Ref")
    public Ref ref;
    @Expose
    @SerializedName("Description")
    public String description;
    @Expose
    @SerializedName("Code")
    public String code;
    @Expose
    @SerializedName("RegionalCenter")
    public Ref regionalCenter;
    private static final String objectName = "Catalog.Cities";

    public Ref getRegionalCenter() {
        return regionalCenter;
    }

    @Override
    public Ref getRef() {
        // The first access builds and stores a Ref from this city when none was read, so the value
        // stays the same across calls.
        if (ref == null) ref = new Ref(this);
        return ref;
    }

    public void setRef(Ref ref) {
        this.ref = ref;
    }

    @Override
    public String toString() {
        // Display text is the description, or empty when that is null.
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
        return "/Catalogs/Cities";
    }

}

/*
 * Catalog entry for a reason, carrying a numeric code, a type string and a description. It
 * implements Objectable with object name Catalog.Reason and path /Catalogs/Reason. The reference
 * is created lazily when absent and can be replaced through setRef.
 */
package np.ua.awis_mobile.network.model.catalog.reasons;

import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Objectable;
import np.ua.awis_mobile.network.model.model_util.Ref;

public class Reasons implements Objectable {

    private static final String objectName = "Catalog.Reason";

    @SerializedName("Ref")
    public Ref ref;
    @SerializedName("Description")
    public String description;
    /**
     * Primitive int, so a missing Code key reads as 0, and getCode cannot tell that apart from a
     * real zero.
     */
    @SerializedName("Code")
    public int code;
    @SerializedName("TypeOfReason")
    public String typeOfReason;

    public String getTypeOfReason() {
        return typeOfReason;
    }

    /**
     * On the first call with no ref set, builds a Ref from this object and keeps it in the field.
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

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCode() {
        return code;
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
        return "/Catalogs/Reason";
    }
}

/*
 * Placeholder Objectable that has no catalog name and no request path; each of its string methods
 * returns an empty string.
 */
package np.ua.awis_mobile.network.model;

import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Objectable;
import np.ua.awis_mobile.network.model.model_util.Ref;

public class Unknown implements Objectable {
    @SerializedName("Ref") public Ref ref;
    private static final String objectName = "";

    @Override
    public Ref getRef() {
        // Creates a Ref from this object on the first call when the JSON gave none, so this getter
        // never returns null.
        if (ref == null) ref = new Ref(this);
        return ref;
    }

    @Override
    public String getObjectName() {
        return objectName;
    }

    @Override
    public String getRequestPath() {
        return "";
    }

    public String toString() {
        return "";
    }
}

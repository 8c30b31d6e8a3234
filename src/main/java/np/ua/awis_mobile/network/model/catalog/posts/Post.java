/*
 * Catalog entry for a post, built either by Gson or through the constructor. It implements
 * Objectable with a fixed object name and request path.
 */
package np.ua.awis_mobile.network.model.catalog.posts;

import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Objectable;
import np.ua.awis_mobile.network.model.model_util.Ref;

public class Post implements Objectable {

    private static final String objectName = "Catalog.Posts";
    @SerializedName("Description")
    public String description;
    @SerializedName("Ref")
    public Ref ref;

    /**
     * Passing a null ref is allowed, because getRef then creates one from this object on its first
     * call.
     */
    public Post(Ref ref, String description) {
        this.ref = ref;
        this.description = description;
    }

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

    /**
     * Static access to the same object name, usable without an instance.
     */
    public static String getObjectClassName() {
        return objectName;
    }

    @Override
    public String getObjectName() {
        return objectName;
    }

    @Override
    public String getRequestPath() {
        return "/Catalogs/Posts";
    }
}

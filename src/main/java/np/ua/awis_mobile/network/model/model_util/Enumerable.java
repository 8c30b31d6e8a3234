/*
 * Abstract base for enumeration values, built either from the four reference parts or from a JSON
 * tree. Subclasses supply the reference name and the object name.
 */
package np.ua.awis_mobile.network.model.model_util;

import com.google.gson.JsonElement;

public abstract class Enumerable extends Referenceable {

    protected Enumerable(String type, String object, String id, String name) {
        super(type, object, id, name);
    }

    protected Enumerable(JsonElement tree) {
        super(tree);
    }

    public Ref getRef() {
        // Builds a new Ref from the four parts on every call, so results must be compared with
        // equals, not ==.
        return new Ref(getType(), getObject(), getId(), getName());
    }

    /**
     * Returns reference name
     */

    public abstract String getRefName();


    /**
     * Returns enumerable object name
     */

    public abstract String getObjetName();
}

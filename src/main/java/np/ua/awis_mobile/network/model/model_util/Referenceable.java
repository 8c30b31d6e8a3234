/*
 * Base for references identified by four strings: a type tag, an object name, an id and a display
 * name. Constructors build one from a JSON text, a Gson tree, explicit values or an Objectable.
 * equals and hashCode compare all four fields, treat null as a value and also require the same
 * runtime class. The four fields carry @Expose, so Gson includes them when it is set to serialize
 * only exposed fields.
 */
package np.ua.awis_mobile.network.model.model_util;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a reference to a mobile object, such as {@link Ref}
 */

public abstract class Referenceable {

    private static final String TYPE = "_type";
    private static final String OBJECT = "object";
    private static final String NAME = "name";
    /**
     * Used as the id of references built from an Objectable; isEmpty checks only for null or
     * zero-length text.
     */
    public static final String EMPTY_REF = "00000000-0000-0000-0000-000000000000";

    @Expose
    private String _type;

    @Expose
    private String object;

    @Expose
    private String id;

    @Expose
    private String name;

    /**
     * getString throws for any missing key, and the catch only prints the error. Fields read
     * before the failing key keep their values and the rest stay null. For example, JSON without
     * "name" still sets type, object and id, while malformed text leaves all four null.
     */
    public Referenceable(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            this._type = jsonObject.getString("_type");
            this.object = jsonObject.getString("object");
            this.id = jsonObject.getString("id");
            this.name = jsonObject.getString("name");
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    public Referenceable(String type, String object, String id, String name) {
        this._type = type;
        this.object = object;
        this.id = id;
        this.name = name;
    }

    public Referenceable(JsonElement json) {
        // Each field falls back to null when its key is absent or holds JSON null. Numbers are
        // turned into text, so an id of 5 becomes "5". A tree that is not an object makes
        // getAsJsonObject throw.
        this._type = json.getAsJsonObject().has("_type") && !json.getAsJsonObject().get("_type").isJsonNull() ? json.getAsJsonObject().get("_type").getAsString() : null;
        this.object = json.getAsJsonObject().has("object") && !json.getAsJsonObject().get("object").isJsonNull() ? json.getAsJsonObject().get("object").getAsString() : null;
        this.id = json.getAsJsonObject().has("id") && !json.getAsJsonObject().get("id").isJsonNull() ? json.getAsJsonObject().get("id").getAsString() : null;
        this.name = json.getAsJsonObject().has("name") && !json.getAsJsonObject().get("name").isJsonNull() ? json.getAsJsonObject().get("name").getAsString() : null;
    }

    /**
     * The name stays null, and the object name comes from the Objectable.
     */
    public Referenceable(Objectable objectable) {
        this._type = "Ref";
        this.object = objectable.getObjectName();
        this.id = EMPTY_REF;
    }

    public String getType() {
        return _type;
    }

    public String getObject() {
        return object;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public boolean isEmpty() {
        // True for a null or zero-length id; an id made only of spaces counts as non-empty.
        return id == null || TextUtils.isEmpty(id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass, not using instanceof, keeps a Ref and a NullRef unequal even when
        // all their fields match.
        if (o == null || getClass() != o.getClass()) return false;

        Referenceable that = (Referenceable) o;

        if (_type != null ? !_type.equals(that._type) : that._type != null)
            return false;
        if (object != null ? !object.equals(that.object) : that.object != null) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        // True when both names are null or when they are equal.
        return !(name != null ? !name.equals(that.name) : that.name != null);

    }

    @Override
    public int hashCode() {
        // Null fields add 0, so a reference whose four fields are all null hashes to 0, which
        // keeps hashCode consistent with equals.
        int result = _type != null ? _type.hashCode() : 0;
        result = 31 * result + (object != null ? object.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}

/*
 * Concrete reference that adds Android parcelling, org.json export and a null-object variant to
 * Referenceable. A parcel holds the type, object, id and name strings in that order, followed by
 * an int flag. CREATOR reads them in the same order, and when the flag is 1 it returns a new
 * NullRef instead of the Ref it read, so isNull survives the round trip.
 */
package np.ua.awis_mobile.network.model.model_util;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;

import org.json.JSONException;
import org.json.JSONObject;

public class Ref extends Referenceable implements Parcelable {

    protected Ref(Parcel in) {
        // Java evaluates the arguments left to right, so the four reads follow the order in which
        // writeToParcel wrote them.
        super(in.readString(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getType());
        dest.writeString(getObject());
        dest.writeString(getId());
        dest.writeString(getName());
        // The flag comes after the strings: the Parcel constructor reads the strings first, and
        // CREATOR then reads the flag.
        dest.writeInt(isNull() ? 1 : 0);
    }

    /**
     * All four fields are empty and isNull is true. Because Referenceable.equals compares runtime
     * classes, a NullRef never equals a plain Ref that has the same empty fields.
     */
    private static class NullRef extends Ref {

        public static Ref newNull() {
            return new NullRef("", "", "", "");
        }

        public NullRef(String _type, String object, String id, String name) {
            super(_type, object, id, name);
        }

        @Override
        public boolean isNull() {
            return true;
        }
    }

    public static Ref newNull() {
        return NullRef.newNull();
    }

    /**
     * Fields are empty but isNull stays false; use newNull to get a null marker.
     */
    public Ref() {
        super("", "", "", "");
    }

    public Ref(String json) {
        super(json);
    }

    public Ref(String _type, String object, String id, String name) {
        super(_type, object, id, name);
    }

    /**
     * Fixes the type to "Ref".
     */
    public Ref(String object, String id, String name) {
        super("Ref", object, id, name);
    }

    public Ref(JsonElement json) {
        super(json);
    }

    public Ref(Objectable objectable) { super(objectable); }

    public static final Creator<Ref> CREATOR = new Creator<Ref>() {
        @Override
        public Ref createFromParcel(Parcel in) {
            Ref ref = new Ref(in);
            // The Ref read from the parcel is thrown away when the flag marks a null reference.
            return in.readInt() == 1 ? newNull() : ref;
        }

        @Override
        public Ref[] newArray(int size) {
            return new Ref[size];
        }
    };

    public JSONObject getJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // "_type" is always written as "Ref", whatever getType returns.
            json.put("_type", "Ref");
            json.put("object", getObject());
            json.put("id", getId());
            // Putting a null value removes the key in org.json, so a reference with a null name
            // has no "name" key.
            json.put("name", getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only NullRef overrides this to return true.
     */
    public boolean isNull() {
        return false;
    }
}

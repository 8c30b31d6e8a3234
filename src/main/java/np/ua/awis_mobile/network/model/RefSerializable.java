/*
 * Parses one JSON reference object in the constructor into four plain strings that the getters
 * return unchanged, and plain strings are what let the object stay Serializable.
 */
package np.ua.awis_mobile.network.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A Ref ({"_type","object","id","name"}) that can travel inside a Serializable model.
 * Missing keys read as "".
 */
public class RefSerializable implements Serializable {

    private String mType;
    private String mObject;
    private String mId;
    private String mName;

    public RefSerializable(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            mType = jsonObject.optString("_type");
            mObject = jsonObject.optString("object");
            mId = jsonObject.optString("id");
            mName = jsonObject.optString("name");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getType() {
        return mType;
    }

    public String getObject() {
        return mObject;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}

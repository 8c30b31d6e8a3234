/*
 * Stores a JSON payload keyed by an EW number and a type string, maps it to a database row, and
 * lazily parses the payload with Gson into a ShiftAdditionalService. The type joins a BASED or
 * REQUEST prefix with a ref. getParsedType applies the same rule statically, so callers can build
 * a matching type without an instance. The two accessors expose only the first entry of each
 * parsed list.
 */
package np.ua.awis_mobile.storage.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import np.ua.awis_mobile.network.model.document.tms.AdditionalService;
import np.ua.awis_mobile.network.model.document.tms.ShiftAdditionalService;

public class EwBasedAndRequest {
    private String ewNumber;
    private String type;
    private String json;

    private ShiftAdditionalService shiftAdditionalService;

    public EwBasedAndRequest(String ewNumber, String type, String json) {
        this.ewNumber = ewNumber;
        this.type = type;
        this.json = json;
    }

    /**
     * Leaves type null until setType is called.
     */
    public EwBasedAndRequest(String ewNumber, String json) {
        this.ewNumber = ewNumber;
        this.json = json;
    }

    public static String getParsedType(boolean based, String ref) {
        // E.g. based true with ref "abc" gives "BASEDabc", and false gives "REQUESTabc".
        return based ? "BASED" + ref : "REQUEST" + ref;
    }

    public void setType(boolean based, String ref) {
        type = based ? "BASED" + ref : "REQUEST" + ref;
    }

    public EwBasedAndRequest(Cursor c) {
        ewNumber = c.getString(c.getColumnIndex("number"));
        type = c.getString(c.getColumnIndex("type"));
        json = c.getString(c.getColumnIndex("json"));
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("number", getEwNumber());
        values.put("type", getType());
        values.put("json", getJson());

        return values;
    }

    public String getEwNumber() {
        return ewNumber;
    }

    public String getType() {
        return type;
    }

    public String getJson() {
        return json;
    }

    private ShiftAdditionalService getShiftAdditionalService() {
        // The result is cached after the first parse that yields an object; if json is null Gson
        // returns null, so nothing is cached and every call parses again.
        if (shiftAdditionalService == null)
            shiftAdditionalService = new Gson().fromJson(json, ShiftAdditionalService.class);
        return shiftAdditionalService;
    }

    public EwBased getEwBased() {
        // Returns the first entry of the list, or null when there is no parsed object or the list
        // is absent or empty.
        return getShiftAdditionalService() != null && getShiftAdditionalService().getEwBasedList() != null
                && getShiftAdditionalService().getEwBasedList().size() > 0
                ? getShiftAdditionalService().getEwBasedList().get(0)
                : null;
    }

    public AdditionalService getAdditionalService() {
        // Same rule as getEwBased, applied to the additional services list.
        return getShiftAdditionalService() != null && getShiftAdditionalService().getAdditionalServices() != null
                && getShiftAdditionalService().getAdditionalServices().size() > 0
                ? getShiftAdditionalService().getAdditionalServices().get(0)
                : null;
    }
}

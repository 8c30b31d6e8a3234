/*
 * Holds one pending sync record (an entry id, a type tag, a serialized payload and extra data) and
 * converts it to and from database rows using the problemSync* column names through Cursor and
 * ContentValues. The unique id is the entry id with a short type suffix appended, so one entry can
 * have one record per type. The factory methods and the two id helpers build that key the same way
 * and must stay in step. For request-for-transportation records, the additional data is a JSON
 * array of single-key objects. saveOrUpdateEwNumber edits that array in memory, and
 * getFailedEwNumbersByTaskId reads it back through the content provider.
 */
package np.ua.awis_mobile.storage.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import np.ua.awis_mobile.storage.dbutil.AddressContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper model-class for storing serialized models in the SQL db.
 */

public class ProblemSync {

    private String mEntryId;
    private String mType;
    private String mUniqueId;
    private String mSerializedData;
    /**
     * This is the only field that changes after construction; saveOrUpdateEwNumber replaces it
     * with the re-serialized array.
     */
    private String mAdditionalData;

    public final static String TYPE_REQUEST_FOR_TRANSPORTATION = "RequestForTransportation";
    public final static String TYPE_MASS_EXPRESS_WAYBILL = "MassExpressWaybill";
    /**
     * These suffixes are appended to the entry id to form the unique id. For example, entry "123"
     * gives "123RFT" for a request for transportation and "123MEW" for a mass express waybill.
     */
    private final static String TYPE_REQUEST_FOR_TRANSPORTATION_MODIFIER = "RFT";
    private final static String TYPE_MASS_EXPRESS_WAYBILL_MODIFIER = "MEW";

    /**
     * Private, so instances come only from the two factory methods or the two row readers.
     */
    private ProblemSync(String uniqueId, String entryId, String type, String serializedData, String additionalData) {
        mUniqueId = uniqueId;
        mEntryId = entryId;
        mType = type;
        mSerializedData = serializedData;
        mAdditionalData = additionalData;
    }

    /**
     * Additional data starts as an empty string, which saveOrUpdateEwNumber treats as "no array
     * yet".
     */
    public static ProblemSync createMassExpressWaybillProblemSync(String entryId, String serializedData) {
        String uniqueId = entryId + TYPE_MASS_EXPRESS_WAYBILL_MODIFIER;
        return new ProblemSync(uniqueId, entryId, TYPE_MASS_EXPRESS_WAYBILL, serializedData, "");
    }

    public static ProblemSync createRequestForTransportationProblemSync(String entryId, String serializedData, String additionalData) {
        String uniqueId = entryId + TYPE_REQUEST_FOR_TRANSPORTATION_MODIFIER;
        return new ProblemSync(uniqueId, entryId, TYPE_REQUEST_FOR_TRANSPORTATION, serializedData, additionalData);
    }

    /**
     * Rebuilds the same key that createRequestForTransportationProblemSync stores, so a row can be
     * looked up from the entry id alone.
     */
    public static String getRequestForTransportationProblemSyncUniqueId(String entryId) {
        return entryId + TYPE_REQUEST_FOR_TRANSPORTATION_MODIFIER;
    }

    public static String getMassExpressWaybillProblemSyncUniqueId(String entryId) {
        return entryId + TYPE_MASS_EXPRESS_WAYBILL_MODIFIER;
    }

    /**
     * Reads the row the cursor is already positioned on. Each column must exist, or
     * getColumnIndexOrThrow throws IllegalArgumentException.
     */
    public static ProblemSync from(Cursor cursor) {
        String uniqueId = cursor.getString(cursor.getColumnIndexOrThrow("problemSyncUniqueId"));
        String entryId = cursor.getString(cursor.getColumnIndexOrThrow("problemSyncEntryId"));
        String type = cursor.getString(cursor.getColumnIndexOrThrow("problemSyncType"));
        String serializedData = cursor.getString(cursor.getColumnIndexOrThrow("problemSyncSerializedData"));
        String additionalData = cursor.getString(cursor.getColumnIndexOrThrow("problemSyncAdditionalData"));

        return new ProblemSync(uniqueId, entryId, type, serializedData, additionalData);
    }

    /**
     * getAsString returns null for absent keys, so any of the five fields may end up null.
     */
    public static ProblemSync from(ContentValues values) {
        String uniqueId = values.getAsString("problemSyncUniqueId");
        String entryId = values.getAsString("problemSyncEntryId");
        String type = values.getAsString("problemSyncType");
        String serializedData = values.getAsString("problemSyncSerializedData");
        String additionalData = values.getAsString("problemSyncAdditionalData");

        return new ProblemSync(uniqueId, entryId, type, serializedData, additionalData);
    }

    /**
     * Inverse of the two readers, using the same column names, so a round trip through this method
     * and from(ContentValues) keeps all five fields.
     */
    public static ContentValues from(ProblemSync postponeSync) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("problemSyncUniqueId", postponeSync.getUniqueId());
        contentValues.put("problemSyncEntryId", postponeSync.getEntryId());
        contentValues.put("problemSyncType", postponeSync.getType());
        contentValues.put("problemSyncSerializedData", postponeSync.getSerializedData());
        contentValues.put("problemSyncAdditionalData", postponeSync.getAdditionalData());

        return contentValues;
    }

    /**
     * Returns the map stored in the entry's request-for-transportation record. The map is empty
     * when the cursor is null, no row matches, or the stored JSON fails to parse. For additional
     * data [{"5":"A1"},{"7":"B2"}] the result is {5:"A1", 7:"B2"}.
     */
    public static Map<Integer, String> getFailedEwNumbersByTaskId(String entryId, ContentResolver contentResolver) {
        Map<Integer, String> result = new HashMap<>();
        ProblemSync problemSync = null;
        Cursor cursor = contentResolver.query(AddressContract.ProblemSyncTable.CONTENT_URI, null,
                "problemSyncUniqueId=?", new String[]{getRequestForTransportationProblemSyncUniqueId(entryId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Each row overwrites problemSync, so when several rows match, the last one
                    // read is used.
                    problemSync = from(cursor);
                } while (cursor.moveToNext());
            }

            // Closed before parsing because only the built model is needed from here on.
            cursor.close();
        }
        if( problemSync != null) {
            // Additional data holds a JSON array of single-key objects
            String resultExpressWaybillNumberMapJson = problemSync.getAdditionalData();
            try {
                // An empty string throws JSONException here, which is caught below and leaves the
                // result empty.
                JSONArray array = new JSONArray(resultExpressWaybillNumberMapJson);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    Iterator<String> iterator = object.keys();
                    // Only the first key of each object is read. Keys must be decimal integer text
                    // and values must be strings, because parseInt and the cast throw exceptions
                    // that the JSONException handler does not catch.
                    if (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = (String) object.get(key);
                        result.put(Integer.parseInt(key), value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Upserts one single-key object into the additional-data array, matching on its key. A
     * matching entry's value is replaced in place; otherwise the object is appended. With
     * [{"5":"A1"}], passing {"5":"C3"} gives [{"5":"C3"}], and passing {"7":"B2"} gives
     * [{"5":"A1"},{"7":"B2"}]. Only the in-memory field changes, so the record must be written
     * back separately, for example via from(ProblemSync).
     */
    public void  saveOrUpdateEwNumber(JSONObject jsonObject) {
        // Null or empty data means there is no array yet, so a new one holding only the argument
        // is created.
        if(TextUtils.isEmpty(mAdditionalData)) {
            JSONArray array = new JSONArray();
            array.put(jsonObject);
            mAdditionalData = array.toString();
        } else {
            try {
                JSONArray array = new JSONArray(mAdditionalData);
                Iterator<String> iterator = jsonObject.keys();
                String currUUId = "";
                // Only the argument's first key is used for matching.
                if (iterator.hasNext()) {
                    currUUId = iterator.next();
                }
                boolean isNew = true;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    Iterator<String> keyIterator = object.keys();
                    String uuId = "";
                    if (keyIterator.hasNext()) {
                        uuId = keyIterator.next();
                    }
                    // Compares first keys only and stops at the first match, so at most one
                    // element is updated.
                    if (currUUId.equals(uuId)) {
                        object.put(currUUId, jsonObject.get(currUUId));
                        isNew = false;
                        break;
                    }
                }
                if(isNew) {
                    array.put(jsonObject);
                }
                // Reached only after a successful parse; on JSONException, mAdditionalData keeps
                // its previous value.
                mAdditionalData = array.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getUniqueId() {
        return mUniqueId;
    }

    public String getEntryId() {
        return mEntryId;
    }

    public String getType() {
        return mType;
    }

    public String getSerializedData() {
        return mSerializedData;
    }

    public String getAdditionalData() {
        return mAdditionalData;
    }

    /**
     * mType must be non-null. The factory methods guarantee this, but a row read with a null type
     * column does not.
     */
    public boolean isTypeRequestForTransportation() {
        return mType.equals(TYPE_REQUEST_FOR_TRANSPORTATION);
    }

    public boolean isTypeMassExpressWaybill() {
        return mType.equals(TYPE_MASS_EXPRESS_WAYBILL);
    }

}

/*
 * Holds one stored transportation request record, made of a task id, a request id, serialized data
 * and additional data, and converts it between a cursor row, ContentValues and an Android Parcel.
 * The three overloaded static from methods share the same four column keys, so values built by
 * from(RequestForTransportationDb) read back unchanged through from(ContentValues). Parcel support
 * lets the record pass between Android components, and writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package np.ua.awis_mobile.storage.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class RequestForTransportationDb implements Parcelable {
    /**
     * Read from the recipientDataTaskId column. It is final, like the request id, while the
     * serialized and additional data can be replaced through setters.
     */
    private final String mId;
    // заявка на перевозку
    private final String mRequestForTransportationId;
    private String mSerializedData;
    // Доп информация по заявке
    private String mAdditionalData;

    /**
     * Required by Parcelable; the platform uses it to rebuild records from a Parcel and to create
     * arrays of them.
     */
    public static final Creator<RequestForTransportationDb> CREATOR =
            new Creator<RequestForTransportationDb>() {
                @Override
                public RequestForTransportationDb createFromParcel(Parcel in) {
                    return new RequestForTransportationDb(in);
                }

                @Override
                public RequestForTransportationDb[] newArray(int size) {
                    return new RequestForTransportationDb[size];
                }
            };

    public RequestForTransportationDb(String id, String requestForTransportationId, String
            serializedData, String additionalData) {
        mId = id;
        mRequestForTransportationId = requestForTransportationId;
        mSerializedData = serializedData;
        mAdditionalData = additionalData;
    }

    /**
     * Reads the strings in the exact order writeToParcel writes them: id, request id, serialized
     * data, additional data. Swapping any two here or there would silently put values into the
     * wrong fields.
     */
    protected RequestForTransportationDb(Parcel in) {
        mId = in.readString();
        mRequestForTransportationId = in.readString();
        mSerializedData = in.readString();
        mAdditionalData = in.readString();
    }

    /**
     * Reads the cursor's current row; getColumnIndexOrThrow throws IllegalArgumentException if any
     * of the four columns is missing from the projection, instead of giving an index of -1.
     */
    public static RequestForTransportationDb from(Cursor cursor) {

        String id = cursor.getString(cursor.getColumnIndexOrThrow
                ("recipientDataTaskId"));
        String requestForTransportationId = cursor.getString(cursor.getColumnIndexOrThrow
                ("recipientDataRequestForTransportationId"));
        String serializedData = cursor.getString(cursor.getColumnIndexOrThrow
                ("recipientDataSerializedData"));
        String additionalData = cursor.getString(cursor.getColumnIndexOrThrow
                ("recipientDataAdditionalData"));

        return new RequestForTransportationDb(id, requestForTransportationId, serializedData,
                additionalData);
    }

    /**
     * getAsString gives null for an absent key, so a partial set of values produces a record with
     * null fields and no error.
     */
    public static RequestForTransportationDb from(ContentValues cv) {
        String id = cv.getAsString(
                "recipientDataTaskId");
        String requestForTransportationId = cv.getAsString
                ("recipientDataRequestForTransportationId");
        String serializedData = cv.getAsString("recipientDataSerializedData");
        String additionalData = cv.getAsString("recipientDataAdditionalData");
        return new RequestForTransportationDb(id, requestForTransportationId, serializedData,
                additionalData);
    }

    /**
     * All four keys are put even when a value is null, so each column gets an explicit entry in
     * the result.
     */
    public static ContentValues from(RequestForTransportationDb requestForTransportationDb) {

        ContentValues cv = new ContentValues();
        cv.put(
                "recipientDataTaskId",
                requestForTransportationDb.getId());
        cv.put("recipientDataSerializedData",
                requestForTransportationDb.getSerializedData());
        cv.put(
                "recipientDataRequestForTransportationId",
                requestForTransportationDb.getRequestForTransportationId());
        cv.put("recipientDataAdditionalData",
                requestForTransportationDb.getAdditionalData());

        return cv;
    }

    public String getRequestForTransportationId() {
        return mRequestForTransportationId;
    }

    public String getSerializedData() {
        return mSerializedData;
    }

    public void setSerializedData(String serializedData) {
        mSerializedData = serializedData;
    }

    public String getId() {
        return mId;
    }

    public String getAdditionalData() {
        return mAdditionalData;
    }

    public void setAdditionalData(String additionalData) {
        mAdditionalData = additionalData;
    }

    /**
     * The record holds no file descriptors, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        parcel.writeString(mId);
        parcel.writeString(mRequestForTransportationId);
        parcel.writeString(mSerializedData);
        parcel.writeString(mAdditionalData);
    }
}

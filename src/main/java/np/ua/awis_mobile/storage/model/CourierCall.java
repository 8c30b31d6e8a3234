/*
 * Records a phone call with its number, direction, task type, status, file path, reference,
 * duration and start time, and maps it to and from a database row. Writing goes through the static
 * from overload, which builds ContentValues without an _id. Reading goes through from(Cursor),
 * which is the only way to create an instance because the constructor is private. Direction uses
 * CALL_OUTGOING or CALL_INCOMING, and status uses one of the three STATUS constants.
 */
package np.ua.awis_mobile.storage.model;

import android.content.ContentValues;
import android.database.Cursor;

public class CourierCall {
    /**
     * Direction values stored in the type column.
     */
    public static final String CALL_OUTGOING = "Out";
    public static final String CALL_INCOMING = "In";

    /**
     * Outcome values stored in the status column.
     */
    public static final String STATUS_ANSWERED = "Taken";
    public static final String STATUS_REJECTED = "Drop";
    public static final String STATUS_MISSED = "NotTaken";

    private String id;
    private String number;
    private String type;
    private String taskType;
    private String status;
    private String filePath;
    private String ref;
    private long duration;
    private long callStartTime;

    private CourierCall(String id, String number, String type, String taskType, String status,
                        String filePath, String ref, long duration, long callStartTime) {
        this.id = id;
        this.number = number;
        this.type = type;
        this.taskType = taskType;
        this.status = status;
        this.filePath = filePath;
        this.ref = ref;
        this.duration = duration;
        this.callStartTime = callStartTime;
    }

    /**
     * No _id is put, so the row id is left to the storage side; callStartTime is stored in the
     * column named callStart.
     */
    public static ContentValues from(String number, String type, String taskType, String status,
                                     String filePath, String ref, long duration, long callStartTime) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("type", type);
        values.put("taskType", taskType);
        values.put("status", status);
        values.put("filePath", filePath);
        values.put("ref", ref);
        values.put("duration", duration);
        values.put("callStart", callStartTime);

        return values;
    }

    public static CourierCall from(Cursor c) {
        // getColumnIndexOrThrow makes a missing column throw IllegalArgumentException instead of
        // reading index -1; the _id is read back as text.
        String id = c.getString(c.getColumnIndexOrThrow("_id"));
        String number = c.getString(c.getColumnIndexOrThrow("number"));
        String type = c.getString(c.getColumnIndexOrThrow("type"));
        String taskType = c.getString(c.getColumnIndexOrThrow("taskType"));
        String status = c.getString(c.getColumnIndexOrThrow("status"));
        String filePath = c.getString(c.getColumnIndexOrThrow("filePath"));
        String ref = c.getString(c.getColumnIndexOrThrow("ref"));
        long duration = c.getLong(c.getColumnIndexOrThrow("duration"));
        long callStartTime = c.getLong(c.getColumnIndexOrThrow("callStart"));
        return new CourierCall(id, number, type, taskType, status, filePath, ref, duration, callStartTime);
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

    public String getTaskType() {
        return taskType;
    }

    public String getStatus() {
        return status;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getRef() {
        return ref;
    }

    public long getDuration() {
        return duration;
    }

    public long getCallStartTime() {
        return callStartTime;
    }
}

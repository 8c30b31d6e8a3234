/*
 * Models a photo attached to a task and maps it to and from a database row through ContentValues
 * and Cursor. New photos start as STATUS_AWAITING, and afterwards only the status can change,
 * through setStatus. The delivery-confirmation flag has no column of its own. It is packed into
 * the status column together with the status text, so the two writer methods and the Cursor
 * constructor must all keep the same "===" format.
 */
package np.ua.awis_mobile.storage.model;

import android.content.ContentValues;
import android.database.Cursor;

public class AttachedPhoto {
    private final String uniqueId;
    private final String photoUri;
    private final String taskId;
    private final String type;
    private final boolean deliveryConfirmation;

    private String status;

    public static final String STATUS_AWAITING = "STATUS_AWAITING";
    public static final String STATUS_DELIVERED = "STATUS_DELIVERED";
    public static final String STATUS_ERROR = "STATUS_ERROR";

    public static final String TYPE_DELIVERY_CONFIRMATION = "TYPE_DELIVERY_CONFIRMATION";
    public static final String TYPE_OTHER = "TYPE_OTHER";

    public AttachedPhoto(String uniqueId, String photoUri, String taskId, boolean deliveryConfirmation) {
        this.uniqueId = uniqueId;
        this.photoUri = photoUri;
        this.taskId = taskId;
        this.deliveryConfirmation = deliveryConfirmation;
        // The type is derived from the flag here, e.g. true gives TYPE_DELIVERY_CONFIRMATION; the
        // Cursor constructor instead reads type from its own column.
        this.type = deliveryConfirmation ? TYPE_DELIVERY_CONFIRMATION : TYPE_OTHER;
        status = STATUS_AWAITING;
    }

    public AttachedPhoto(Cursor cursor) {
        uniqueId = cursor.getString(cursor.getColumnIndex("unique_id"));
        photoUri = cursor.getString(cursor.getColumnIndex("photo_uri"));
        taskId = cursor.getString(cursor.getColumnIndex("task_id"));
        type = cursor.getString(cursor.getColumnIndex("type"));
        // The status column holds the flag and the status joined by "===", e.g.
        // "true===STATUS_AWAITING" splits into "true" and "STATUS_AWAITING"; a stored value
        // without the separator makes split[1] throw ArrayIndexOutOfBoundsException.
        String[] split = cursor.getString(cursor.getColumnIndex("status")).split("===");
        deliveryConfirmation = Boolean.parseBoolean(split[0]);
        status = split[1];
    }

    public static ContentValues from(AttachedPhoto photo) {
        ContentValues values = new ContentValues();
        values.put("unique_id", photo.getUniqueId());
        values.put("task_id", photo.getTaskId());
        values.put("photo_uri", photo.getPhotoUri());
        // Writes the same five columns as getContentValues; the status column is built as flag +
        // "===" + status, e.g. "false===STATUS_ERROR".
        values.put("status", photo.isDeliveryConfirmation() + "===" + photo.getStatus());
        values.put("type", photo.getType());

        return values;
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("unique_id", getUniqueId());
        values.put("task_id", getTaskId());
        values.put("photo_uri", getPhotoUri());
        values.put("status", isDeliveryConfirmation() + "===" + getStatus());
        values.put("type", getType());

        return values;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public boolean isDeliveryConfirmation() {
        return deliveryConfirmation;
    }
}

/*
 * Holds one immutable record of an action on a task and converts it to and from a database row.
 * The two static from overloads read and write the same seven columns, so a record written and
 * read back has the same values. changesValuesTask lists the JSON keys that
 * TaskHistoryAdapterModel turns into display labels by index.
 */
package np.ua.awis_mobile.storage.model;

import android.content.ContentValues;
import android.database.Cursor;

public class TaskHistory {

    /**
     * The order matters. TaskHistoryAdapterModel.getChangesPairs pairs index i with the i-th label
     * in its own array and treats indices 4 and 5 as millisecond times. Inserting or reordering
     * entries here shifts those labels and breaks the time formatting.
     */
    public static String[] changesValuesTask = new String[]{
            "contactName",
            "phone",
            "weight",
            "placesAmount",
            "intervalStart",
            "intervalEnd",
            "counterParty",
            "fullAddress",
            "paymentMethod",
            "payerType",
            "isPaymentConfirmation"
    };

    /**
     * These strings are stored verbatim in the task_action column.
     * TaskHistoryAdapterModel.convertLists also uses them as part of the key that merges entries,
     * so changing a value splits old and new rows into separate items.
     */
    public static String ACTION_NEW = "ACTION_NEW";
    public static String ACTION_UPDATED = "ACTION_UPDATED";
    public static String ACTION_DELETED = "ACTION_DELETED";
    public static String ACTION_PAID = "ACTION_PAID";
    public static String ACTION_STATUS = "ACTION_STATUS";
    public static String ACTION_NS_REDIRECTING = "ACTION_NS_REDIRECTING";
    public static String ACTION_NS_REDIRECTING_SAME_DAY = "ACTION_NS_REDIRECTING_SAME_DAY";
    public static String ACTION_NS_ADDITIONAL_DELIVERY = "ACTION_NS_ADDITIONAL_DELIVERY";
    public static String ACTION_NS_CARGO_RETURN = "ACTION_NS_CARGO_RETURN";
    public static String ACTION_NS_REQUEST_REDIRECTING = "ACTION_NS_REQUEST_REDIRECTING";
    public static String ACTION_NS_REQUEST_REDIRECTING_SAME_DAY = "ACTION_NS_REQUEST_REDIRECTING_SAME_DAY";
    public static String ACTION_NS_REQUEST_ADDITIONAL_DELIVERY = "ACTION_NS_REQUEST_ADDITIONAL_DELIVERY";
    public static String ACTION_NS_REQUEST_CARGO_RETURN = "ACTION_NS_REQUEST_CARGO_RETURN";

    /**
     * The task type is also part of the merge key in TaskHistoryAdapterModel.convertLists, so
     * picking and delivering entries with the same time and action stay separate.
     */
    public static String TYPE_PICKING = "Picking";
    public static String TYPE_DELIVERING = "Delivering";

    private final String taskId;
    private final String taskTime;
    private final String taskNumber;
    private final String taskAction;
    private final String taskType;
    private final String taskChanges;
    private final String taskDescription;

    public TaskHistory(String taskId, String taskTime, String taskNumber,
                       String taskAction, String taskType, String taskChanges,
                       String taskDescription) {
        this.taskId = taskId;
        this.taskTime = taskTime;
        this.taskNumber = taskNumber;
        this.taskAction = taskAction;
        this.taskType = taskType;
        this.taskChanges = taskChanges;
        this.taskDescription = taskDescription;
    }

    /**
     * Reads the cursor's current row, so the caller positions the cursor. getColumnIndexOrThrow
     * throws IllegalArgumentException if any of the seven columns is missing from the query.
     */
    public static TaskHistory from(Cursor cursor) {
        String taskTime = cursor.getString(cursor.getColumnIndexOrThrow("task_time"));
        String taskId = cursor.getString(cursor.getColumnIndexOrThrow("task_id"));
        String taskNumber = cursor.getString(cursor.getColumnIndexOrThrow("task_number"));
        String taskAction = cursor.getString(cursor.getColumnIndexOrThrow("task_action"));
        String taskType = cursor.getString(cursor.getColumnIndexOrThrow("task_type"));
        String taskChanges = cursor.getString(cursor.getColumnIndexOrThrow("task_changes"));
        String taskDescription = cursor.getString(cursor.getColumnIndexOrThrow("task_description"));
        return new TaskHistory(taskId, taskTime, taskNumber, taskAction, taskType, taskChanges, taskDescription);
    }

    /**
     * Writes the same column names that the Cursor overload reads, with every value passed as a
     * string.
     */
    public static ContentValues from(TaskHistory taskHistory) {
        final ContentValues values = new ContentValues();
        values.put("task_time", taskHistory.getTaskTime());
        values.put("task_id", taskHistory.getTaskId());
        values.put("task_number", taskHistory.getTaskNumber());
        values.put("task_action", taskHistory.getTaskAction());
        values.put("task_type", taskHistory.getTaskType());
        values.put("task_changes", taskHistory.getTaskChanges());
        values.put("task_description", taskHistory.getTaskDescription());
        return values;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskTime() {
        return taskTime;
    }

    public String getTaskNumber() {
        return taskNumber;
    }

    public String getTaskAction() {
        return taskAction;
    }

    public String getTaskType() {
        return taskType;
    }

    public String getTaskChanges() {
        return taskChanges;
    }

    public String getTaskDescription() {
        return taskDescription;
    }
}

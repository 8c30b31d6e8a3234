/*
 * Wraps one row of the task exchange table, whose inProcess column stores a Condition ordinal.
 * Static helpers query or delete rows through the ContentResolver at
 * AddressContract.TaskExchangeTable.CONTENT_URI. Instances come either from a task id and
 * Condition for a new entry or from the current cursor row, and each helper opens and closes its
 * own cursor.
 */
package np.ua.awis_mobile.storage.model;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import np.ua.awis_mobile.storage.dbutil.AddressContract;

public class TaskExchange {
    private int _id;
    private String taskID;
    private int inProcess;

    private long changeTime;

    /**
     * Stored by ordinal, so declaration order fixes the numbers 0 to 3 in the table. Reordering or
     * inserting a constant changes the meaning of rows already saved and of every selection below.
     */
    public enum Condition {
        TASK_IN_DEFAULT_STATE,
        TASK_IN_PROCESS,
        TASK_HAS_ERROR_IN_EXCHANGE,
        TASK_FORBIDDEN_TO_CHANGE_OR_NOT_FOUND
    }

    /**
     * Leaves _id and changeTime at 0, because neither is set here.
     */
    public TaskExchange(String taskID, Condition condition) {
        this.taskID = taskID;
        this.inProcess = condition.ordinal();
    }

    /**
     * getColumnIndex returns -1 for an absent column. changeTime is stored as text and parsed with
     * Long.parseLong, which throws NumberFormatException for null or non-numeric text.
     */
    public TaskExchange(Cursor cursor) {
        _id = cursor.getInt(cursor.getColumnIndex("_id"));
        this.taskID = cursor.getString(cursor.getColumnIndex("taskID"));
        this.inProcess = cursor.getInt(cursor.getColumnIndex("inProcess"));
        this.changeTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("changeTime")));
    }

    /**
     * Returns the first row whose inProcess is 0, or null when none match. No sort order is given,
     * so the provider's default decides which row comes first.
     */
    public static TaskExchange getNextDefaultStateTask(Context context) {
        TaskExchange taskExchange = null;

        Cursor cursor = context.getContentResolver().query(AddressContract.TaskExchangeTable.CONTENT_URI,
                null,
                "inProcess=" + TaskExchange.Condition.TASK_IN_DEFAULT_STATE.ordinal(),
                null,
                null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                taskExchange = new TaskExchange(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return taskExchange;
    }

    /**
     * Returns true when the query yields no cursor or a cursor with no rows.
     */
    public static boolean isEmpty(Context context) {
        boolean res = true;

        Cursor cursor = context.getContentResolver().query(AddressContract.TaskExchangeTable.CONTENT_URI,
                null,
                null,
                null,
                null);

        if (cursor != null && cursor.getCount() > 0) {
            res = false;
        }

        if (cursor != null) {
            cursor.close();
        }

        return res;
    }

    /**
     * Selects rows whose inProcess is neither 0 nor 1. With the four Condition values, that means
     * TASK_HAS_ERROR_IN_EXCHANGE (2) or TASK_FORBIDDEN_TO_CHANGE_OR_NOT_FOUND (3). An empty result
     * gives an empty list.
     */
    public static ArrayList<TaskExchange> getTaskNotInDefaultAndProcessed(Context context) {
        ArrayList<TaskExchange> taskExchanges = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(AddressContract.TaskExchangeTable.CONTENT_URI,
                null,
                "inProcess<>" + TaskExchange.Condition.TASK_IN_DEFAULT_STATE.ordinal() +
                        " AND inProcess<>" + TaskExchange.Condition.TASK_IN_PROCESS.ordinal(),
                null,
                null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                taskExchanges.add(new TaskExchange(cursor));
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }


        return taskExchanges;
    }

    /**
     * Deletes every row with this taskID. String.valueOf turns a null id into the text "null".
     */
    public static void remove(Context context, String taskID) {
        context.getContentResolver().delete(AddressContract.TaskExchangeTable.CONTENT_URI,
                "taskID=?",
                new String[]{String.valueOf(taskID)});
    }

    /**
     * Deletes all rows by passing no selection.
     */
    public static void removeTable(Context context) {
        context.getContentResolver().delete(AddressContract.TaskExchangeTable.CONTENT_URI,
                null,
                null);
    }

    /**
     * Checks only the first matching row. Any exception while reading it, such as a changeTime
     * that fails to parse, yields false.
     */
    public static boolean isTaskInProcess(Context context, String taskId) {
        boolean res = false;

        Cursor cursor = context.getContentResolver().query(AddressContract.TaskExchangeTable.CONTENT_URI,
                null,
                "taskID=?",
                new String[]{String.valueOf(taskId)},
                null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                if ((((new TaskExchange(cursor)).getInProcess() == TaskExchange.Condition.TASK_IN_PROCESS.ordinal()))) {
                    res = true;
                }
            }
        } catch (Exception e) {
            res = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return res;
    }

    /**
     * True when at least one row has this taskID, whatever its state.
     */
    public static boolean isTaskExists(Context context, String taskId) {
        boolean res = false;

        Cursor cursor = context.getContentResolver().query(AddressContract.TaskExchangeTable.CONTENT_URI,
                null,
                "taskID=?",
                new String[]{String.valueOf(taskId)},
                null);

        res = cursor != null && cursor.getCount() > 0;

        if (cursor != null) {
            cursor.close();
        }

        return res;
    }

    public long getChangeTime() {
        return changeTime;
    }

    public void setChangeTime(long changeTime) {
        this.changeTime = changeTime;
    }

    public int getInProcess() {
        return inProcess;
    }

    public void setInProcess(int inProcess) {
        this.inProcess = inProcess;
    }

    public int getId() {
        return _id;
    }

    public String getTaskId() {
        return taskID;
    }
}

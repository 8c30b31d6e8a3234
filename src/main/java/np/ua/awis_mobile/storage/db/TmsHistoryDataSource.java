/*
 * Saves task history records into tb_tms_history_table in one SQLite transaction on the helper's
 * writable database, and reads them all back through the ContentResolver at the history table's
 * content URI. Writes go straight to SQLite, while reads go through the provider. Both the
 * resolver and the helper come from the Context passed to the first getInstance call.
 */
package np.ua.awis_mobile.storage.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import np.ua.awis_mobile.storage.dbutil.AddressContract;
import np.ua.awis_mobile.storage.dbutil.AddressHelper;
import np.ua.awis_mobile.storage.model.TaskHistory;

public class TmsHistoryDataSource {
    private final ContentResolver mContentResolver;
    private final AddressHelper mAddressHelper;
    /**
     * Created once by getInstance and reused afterwards; the Context passed to later calls is
     * ignored.
     */
    private static TmsHistoryDataSource instance;

    private TmsHistoryDataSource(Context context) {
        mContentResolver = context.getContentResolver();
        mAddressHelper = new AddressHelper(context);
    }

    public static TmsHistoryDataSource getInstance(Context context) {
        if (instance == null) {
            instance = new TmsHistoryDataSource(context);
        }
        return instance;
    }


    /**
     * Puts the five lists and then the map's keys into one array in argument order; the map's
     * message values are never stored. Example: list sizes 2, 1, 0, 0, 0 and one map entry give 4
     * rows. A null argument throws NullPointerException when the sizes are added up.
     */
    public void saveTmsHistoryTask(List<TaskHistory> failedTasksId,
                                   List<TaskHistory> doneTasksId,
                                   List<TaskHistory> absentRecipientsTasksId,
                                   List<TaskHistory> allMixedTasksId,
                                   List<TaskHistory> reevaluatedTaskId,
                                   Map<TaskHistory, String> messageMap) {

        // The array is sized to the exact total, so each loop below fills the next slots with no
        // gaps.
        int allTasksSize = failedTasksId.size()
                        + doneTasksId.size()
                        + absentRecipientsTasksId.size()
                        + allMixedTasksId.size()
                        + reevaluatedTaskId.size()
                        + messageMap.size();
        ContentValues[] contentValues = new ContentValues[allTasksSize];
        int index = 0;
        for (TaskHistory history : failedTasksId) {
            contentValues[index] = TaskHistory.from(history);
            index++;
        }
        for (TaskHistory history : doneTasksId) {
            contentValues[index] = TaskHistory.from(history);
            index++;
        }
        for (TaskHistory history : absentRecipientsTasksId) {
            contentValues[index] = TaskHistory.from(history);
            index++;
        }
        for (TaskHistory history : allMixedTasksId) {
            contentValues[index] = TaskHistory.from(history);
            index++;
        }
        for (TaskHistory history : reevaluatedTaskId) {
            contentValues[index] = TaskHistory.from(history);
            index++;
        }
        for (TaskHistory history : messageMap.keySet()) {
            contentValues[index] = TaskHistory.from(history);
            index++;
        }

        // Either every row is committed or none is. Any failed insert is caught and printed, and
        // endTransaction then rolls back because setTransactionSuccessful was never reached. The
        // caller is not told that the save failed.
        SQLiteDatabase sqLiteDatabase = mAddressHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            for (int i = 0; i < allTasksSize; i++) {
                long rowId = sqLiteDatabase.insertOrThrow("tb_tms_history_table", null, contentValues[i]);
                // A failed insert already throws in insertOrThrow; this check also treats a
                // non-positive row id as a failure and rolls back the whole batch.
                if (rowId <= 0) {
                    throw new SQLException("Failed to insert row");
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Returns every history row in the provider's default order. The list is empty when the table
     * has no rows or the cursor is null.
     */
    public List<TaskHistory> getAllTasksHistory() {
        List<TaskHistory> result = new ArrayList<>();
        TaskHistory tmsTaskHistory;

        Cursor cursor = mContentResolver.query(AddressContract.TmsHistoryTable.CONTENT_URI, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                tmsTaskHistory = TaskHistory.from(cursor);
                result.add(tmsTaskHistory);
            } while(cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

}

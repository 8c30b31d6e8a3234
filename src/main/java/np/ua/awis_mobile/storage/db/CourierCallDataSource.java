/*
 * Keeps a table of courier call records through the content resolver and looks up the most
 * relevant entry in the phone's call log for a number. Saved calls are created from plain
 * arguments by CourierCall.from, listed in full, and deleted by id. getCourierCallLog needs the
 * READ_CALL_LOG permission and turns the first matching call-log row into a CourierCallLog
 * carrying a result label derived from the call type and duration.
 */
package np.ua.awis_mobile.storage.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CallLog;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.storage.dbutil.AddressContract;
import np.ua.awis_mobile.storage.model.CourierCall;
import np.ua.awis_mobile.util.calls.CourierCallLog;

public class CourierCallDataSource {

    private final String TAG = CourierCallDataSource.class.getSimpleName();

    private final ContentResolver mContentResolver;

    private static CourierCallDataSource instance;

    private CourierCallDataSource(ContentResolver contentResolver) {
        this.mContentResolver = contentResolver;
    }

    /**
     * The resolver passed on the first call is kept; later calls return the same instance and
     * ignore theirs.
     */
    public static CourierCallDataSource getInstance(ContentResolver contentResolver) {
        if (instance == null) instance = new CourierCallDataSource(contentResolver);
        return instance;
    }

    /**
     * LIKE with a plain id works as equality (case-insensitive for ASCII in SQLite); an id
     * containing % or _ would match more rows.
     */
    public void deleteCourierCall(String callId) {
        mContentResolver.delete(AddressContract.CourierCallTable.CONTENT_URI,
                "_id" + " LIKE ?",
                new String[]{
                        callId
                });
    }

    public void saveCourierCall(String id, String taskId, String blankId, String actionId, String number,
                                String date, long duration, long resultActionId) {
        ContentValues cv = CourierCall.from(id, taskId, blankId, actionId, number, date, duration, resultActionId);
        mContentResolver.insert(AddressContract.CourierCallTable.CONTENT_URI, cv);
    }

    /**
     * Returns every saved call, with no filter or ordering.
     */
    public List<CourierCall> getCourierCallList() {
        List<CourierCall> list = new ArrayList<>();
        Cursor cursor = mContentResolver.query(AddressContract.CourierCallTable.CONTENT_URI,
                null,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    CourierCall courierCall = CourierCall.from(cursor);
                    list.add(courierCall);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Returns null when the permission is not granted, the cursor is null, or no row's number
     * equals the given one exactly; formats such as "+380…" and "0…" do not match each other.
     */
    public CourierCallLog getCourierCallLog(final String number, Context context) {
        CourierCallLog callLog = null;
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CALL_LOG) ==
                PackageManager.PERMISSION_GRANTED) {
            // DEFAULT_SORT_ORDER is date descending, so the first match found is the most recent
            // call with that number.
            Cursor cursor = mContentResolver.query(CallLog.Calls.CONTENT_URI,
                    null,
                    null,
                    null,
                    CallLog.Calls.DEFAULT_SORT_ORDER);
            if (cursor != null) {
                int colCallerNumber = cursor.getColumnIndex(CallLog.Calls.NUMBER);
                int colCallerType = cursor.getColumnIndex(CallLog.Calls.TYPE);
                int colCallerDate = cursor.getColumnIndex(CallLog.Calls.DATE);
                int colCallDuration = cursor.getColumnIndex(CallLog.Calls.DURATION);
                while (cursor.moveToNext()) {
                    String callNumber = cursor.getString(colCallerNumber);
                    if (callNumber != null && number != null && number.equals(callNumber)) {
                        long callDuration = cursor.getLong(colCallDuration);
                        String callDate = cursor.getString(colCallerDate);
                        // The type column is read as a string and parsed; the cases below compare
                        // the parsed code against CallLog type constants.
                        int callTypeCode = Integer.parseInt(cursor.getString(colCallerType));
                        String callType;
                        // Missed maps to "NotTaken" and rejected to "Drop"; any other type is
                        // judged by duration, so an outgoing call of 0 seconds becomes "NotTaken"
                        // and one of 42 seconds becomes "Taken".
                        switch (callTypeCode) {
                            case CallLog.Calls.MISSED_TYPE:
                                callType = "NotTaken";
                                break;
                            case CallLog.Calls.REJECTED_TYPE:
                                callType = "Drop";
                                break;
                            default:
                                if (callDuration == 0) {
                                    callType = "NotTaken";
                                } else {
                                    callType = "Taken";
                                }
                        }
                        callLog = new CourierCallLog(callNumber, callType, callDate, callDuration);
                        // Stops at the first match, leaving older calls to the same number unread.
                        break;
                    }
                }
                cursor.close();
            }
        }
        return callLog;
    }
}

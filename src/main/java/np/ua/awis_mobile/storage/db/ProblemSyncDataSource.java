/*
 * Keeps problem-sync records keyed by an entry id and a unique id, each carrying a JSON list of
 * numbers. saveOrUpdateProblemSync either adds a number object to an existing record or creates a
 * new record whose list holds just that object, then writes through saveProblemSync. Records are
 * removed by unique id.
 */
package np.ua.awis_mobile.storage.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import np.ua.awis_mobile.storage.dbutil.AddressContract;
import np.ua.awis_mobile.storage.model.ProblemSync;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProblemSyncDataSource {

    private static ProblemSyncDataSource instance;

    private final ContentResolver mContentResolver;

    private ProblemSyncDataSource(ContentResolver contentResolver) {
        this.mContentResolver = contentResolver;
    }

    public static ProblemSyncDataSource getInstance(ContentResolver contentResolver) {
        if (instance == null) instance = new ProblemSyncDataSource(contentResolver);
        return instance;
    }

    /**
     * If several rows share the entry id, the last one read wins. An existing record gets the
     * number merged in by saveOrUpdateEwNumber and is written back through the same insert path;
     * otherwise a new record starts with a one-element array, e.g. "[{…}]".
     */
    public void saveOrUpdateProblemSync(String problemSyncEntryId, String problemSyncUniqueId, JSONObject ewNumberObject) {
        Cursor cursor = mContentResolver.query(AddressContract.ProblemSyncTable.CONTENT_URI,
                null,
                "problemSyncEntryId" + "=?",
                new String[]{
                        String.valueOf(problemSyncEntryId)
                },
                null);
        ProblemSync problemSync = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    problemSync = ProblemSync.from(cursor);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        if (problemSync != null) {
            problemSync.saveOrUpdateEwNumber(ewNumberObject);
            saveProblemSync(problemSync);

        } else {
            JSONArray findByFilterNumbers = new JSONArray();
            findByFilterNumbers.put(ewNumberObject);
            saveProblemSync(ProblemSync.createRequestForTransportationProblemSync(
                    problemSyncEntryId,
                    problemSyncUniqueId,
                    findByFilterNumbers.toString()));
        }
    }

    public void saveProblemSync(ProblemSync problemSync) {
        ContentValues cv = ProblemSync.from(problemSync);
        mContentResolver.insert(AddressContract.ProblemSyncTable.CONTENT_URI, cv);
    }

    /**
     * LIKE with no wildcard in the argument acts as equality, but a unique id containing % or _
     * would match more rows.
     */
    public void deleteProblemSync(String problemSyncUniqueId) {
        mContentResolver.delete(AddressContract.ProblemSyncTable.CONTENT_URI,
                "problemSyncUniqueId" + " LIKE ?",
                new String[]{
                        problemSyncUniqueId
                });
    }
}

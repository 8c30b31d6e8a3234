/*
 * Loads first names and middle names from two comma-separated asset files into a database table
 * once, then serves prefix-matched suggestions from that table. checkLoadToDb reads both files on
 * a background task, writes all rows in one transaction through the database helper, and sets a
 * shared-preferences flag only after the transaction commits. getNamesMiddlenamesSuggestions reads
 * back through the content resolver, choosing names or middle names by the isName column. The
 * loaded table and the flag must agree, because once the flag is set no further load is attempted.
 */
package np.ua.awis_mobile.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.storage.dbutil.AddressContract;
import np.ua.awis_mobile.storage.dbutil.AddressHelper;
import np.ua.awis_mobile.util.SharedPreferencesManager;

public class NameMiddlenameDataSource {

    private final String TAG = NameMiddlenameDataSource.class.getSimpleName();

    /**
     * Created by the first getInstance call; later calls return it and ignore their context.
     */
    private static NameMiddlenameDataSource instance;

    private final ContentResolver mContentResolver;

    private final AssetManager mAssetManager;

    private final AddressHelper mAddressHelper;


    private NameMiddlenameDataSource(Context context) {
        this.mAssetManager = context.getAssets();
        this.mContentResolver = context.getContentResolver();
        this.mAddressHelper = new AddressHelper(context);
    }

    public static NameMiddlenameDataSource getInstance(Context context) {
        if (instance == null) instance = new NameMiddlenameDataSource(context);
        return instance;
    }

    /**
     * The flag is written at the end of the background task only after a successful commit, so a
     * failed insert leaves it false and the next call tries the whole load again.
     */
    public synchronized void checkLoadToDb() {
        if (SharedPreferencesManager.getBooleanValue(SharedPreferencesManager.Name.NAMES_AND_MIDDLENAMES_WROTE)) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                long start = System.currentTimeMillis();
                List<String> names = new ArrayList<>();
                String[] lineArray;

                List<String> middlenames = new ArrayList<>();

                try {
                    // Every comma-separated piece of each line becomes one entry; String.split
                    // keeps inner empty pieces, so "a,,b" yields "a", "", "b". An IOException
                    // partway through keeps the entries read before it and goes on to the
                    // middle-name file.
                    BufferedReader r = new BufferedReader(new InputStreamReader(mAssetManager.open("names.txt")));
                    String line;
                    while ((line = r.readLine()) != null) {
                        lineArray = line.split(",");
                        for (String string : lineArray) {
                            names.add(string);
                        }
                    }
                    r.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    BufferedReader r = new BufferedReader(new InputStreamReader(mAssetManager.open("middlenames.txt")));
                    String line;
                    while ((line = r.readLine()) != null) {
                        lineArray = line.split(",");
                        for (String string : lineArray) {
                            middlenames.add(string);
                        }
                    }
                    r.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Names fill indices 0 to n-1 with isName 1 and middle names follow at n onward
                // with isName 0; with 3 names and 2 middle names the array has 5 rows and the
                // middle names sit at indices 3 and 4.
                ContentValues[] cvNamesMiddlenames = new ContentValues[names.size() + middlenames.size()];

                for (int i = 0; i < names.size(); i++) {
                    cvNamesMiddlenames[i] = new ContentValues();
                    cvNamesMiddlenames[i].put("value", names.get(i));
                    cvNamesMiddlenames[i].put("isName", 1);
                }

                for (int i = 0; i < middlenames.size(); i++) {
                    cvNamesMiddlenames[i + names.size()] = new ContentValues();
                    cvNamesMiddlenames[i + names.size()].put("value", middlenames.get(i));
                    cvNamesMiddlenames[i + names.size()].put("isName", 0);
                }

                SQLiteDatabase db = mAddressHelper.getWritableDatabase();
                // All rows share one transaction, so an insert failure rolls back every row and
                // returns before the flag is set.
                db.beginTransaction();

                try {
                    for (int i = 0; i < cvNamesMiddlenames.length; i++) {
                        long _id = db.insertOrThrow("tb_name_middlename", null, cvNamesMiddlenames[i]);
                        // insertOrThrow already throws on a database error; this check also
                        // rejects a non-positive row id.
                        if (_id <= 0) {
                            throw new SQLException("Failed to insert row");
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                } finally {
                    db.endTransaction();
                }

                long finish = System.currentTimeMillis();
                Log.e(TAG, "checkLoadToDb;Time:" + (finish - start));
                // The logged count covers names only, not middle names.
                Log.e(TAG, "checkLoadToDb;Count:" + names.size());
                SharedPreferencesManager.setBooleanValue(SharedPreferencesManager.Name.NAMES_AND_MIDDLENAMES_WROTE, true);
                return null;
            }
        }.execute();
    }

    /**
     * Every row of the chosen kind is fetched, and prefix filtering happens here, comparing the
     * lower-cased prefix with each trimmed, lower-cased value. An empty prefix therefore returns
     * all values of that kind.
     */
    public List<String> getNamesMiddlenamesSuggestions(String prefix, boolean isName) {
        String key = prefix.toLowerCase();
        List<String> list = new ArrayList<>();
        // The selection is isName LIKE "%1%" or "%0%", which matches any isName value containing
        // that digit; with the stored values 1 and 0 it acts as equality.
        Cursor cursor = mContentResolver.query(AddressContract.NameMiddlenameTable.CONTENT_URI,
                null,
                "isName"
                        + " LIKE \"%"
                        + (isName ? 1 : 0)
                        + "%\" ",
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String value = cursor.getString(cursor.getColumnIndexOrThrow("value")).trim();
                    if (value.toLowerCase().startsWith(key)) {
                        list.add(value);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;

    }
}

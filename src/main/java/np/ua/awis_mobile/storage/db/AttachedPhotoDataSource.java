/*
 * Stores attached photo records per task through the content resolver and reads them back as
 * AttachedPhoto objects. Rows are converted to ContentValues by AttachedPhoto.from and built from
 * cursor rows by the AttachedPhoto cursor constructor. A photo's status can be rewritten in place,
 * and the failed-photo query selects rows by that status.
 */
package np.ua.awis_mobile.storage.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.storage.dbutil.AddressContract;
import np.ua.awis_mobile.storage.model.AttachedPhoto;

public class AttachedPhotoDataSource {

    private static AttachedPhotoDataSource instance;

    private final ContentResolver mContentResolver;

    private AttachedPhotoDataSource(Context context) {
        this.mContentResolver = context.getContentResolver();
    }

    public static AttachedPhotoDataSource getInstance(Context context) {
        if (instance == null) instance = new AttachedPhotoDataSource(context);
        return instance;
    }

    /**
     * Inserts one new row; conflict handling is left to the provider.
     */
    public void saveAttachedPhoto(AttachedPhoto attachedPhoto) {
        ContentValues cv = AttachedPhoto.from(attachedPhoto);
        mContentResolver.insert(AddressContract.AttachedPhotoTable.CONTENT_URI, cv);
    }

    /**
     * Returns every photo whose task_id equals taskId, in the provider's order; an empty list when
     * there are no rows or the cursor is null.
     */
    public List<AttachedPhoto> getAttachedPhotoList(String taskId) {
        List<AttachedPhoto> list = new ArrayList<>();
        Cursor cursor = mContentResolver.query(AddressContract.AttachedPhotoTable.CONTENT_URI,
                null,
                "task_id" + "=?",
                new String[]{taskId},
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    AttachedPhoto attachedPhoto = new AttachedPhoto(cursor);
                    list.add(attachedPhoto);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Runs the same task query but keeps only photos whose status is exactly "STATUS_ERROR".
     */
    public List<AttachedPhoto> getFailedAttachedPhotoList(String taskId) {
        List<AttachedPhoto> list = new ArrayList<>();
        Cursor cursor = mContentResolver.query(AddressContract.AttachedPhotoTable.CONTENT_URI,
                null,
                "task_id" + "=?",
                new String[]{String.valueOf(taskId)},
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    AttachedPhoto attachedPhoto = new AttachedPhoto(cursor);
                    if (attachedPhoto.getStatus().equals("STATUS_ERROR")) {
                        list.add(attachedPhoto);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Sets the status on the passed object before writing, so the caller's instance changes even
     * if no row matches. All values from getContentValues are written to the row whose unique_id
     * equals the object's, with the id placed directly in the where clause.
     */
    public void updatePhotoDataWithStatus(AttachedPhoto attachedPhoto, String status) {
        attachedPhoto.setStatus(status);
        mContentResolver.update(AddressContract.AttachedPhotoTable.CONTENT_URI,
                attachedPhoto.getContentValues(),
                "unique_id" + "=" + attachedPhoto.getUniqueId(),
                null);
    }
}

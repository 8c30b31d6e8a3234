/*
 * Persists internet documents, express waybills and info records, writing batches straight through
 * the database helper inside transactions and reading or deleting through the content resolver.
 * Internet documents are upserted: an insert ignored on conflict is followed by an update, matched
 * by document_number for lists and unique_id for single saves. Express waybills are only inserted,
 * and their whole table can be cleared. Reads return the first matching row or every row for a
 * parent id or a positive paid status.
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

import np.ua.awis_mobile.storage.dbutil.AddressContract;
import np.ua.awis_mobile.storage.dbutil.AddressHelper;
import np.ua.awis_mobile.storage.model.RfTExpressWaybill;
import np.ua.awis_mobile.storage.model.RfTInternetDocument;
import np.ua.awis_mobile.storage.model.RftInfo;

public class RfTDataSource {

    private static RfTDataSource instance;

    private final ContentResolver mContentResolver;

    private final AddressHelper mAddressHelper;

    private RfTDataSource(Context context) {
        this.mContentResolver = context.getContentResolver();
        this.mAddressHelper = new AddressHelper(context);
    }

    public static RfTDataSource getInstance(Context context) {
        if (instance == null) instance = new RfTDataSource(context);
        return instance;
    }

    // Документы интернет магазина

    public void saveRfTInternetDocumentList(List<RfTInternetDocument> documentList, boolean isInsertMode) {
        // The whole list runs in one transaction. An insert ignored on conflict returns -1. In
        // insert mode such a row is updated by document_number, and a zero-row update throws,
        // which rolls back the entire batch and reaches the caller. Outside insert mode existing
        // rows are left unchanged.
        SQLiteDatabase db = mAddressHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (RfTInternetDocument document : documentList) {
                ContentValues cvDocument = RfTInternetDocument.from(document);
                long _id = db.insertWithOnConflict("tb_rft_internet_document",
                        null,
                        cvDocument,
                        SQLiteDatabase.CONFLICT_IGNORE);
                if (isInsertMode) {
                    if(_id == -1){
                        _id = db.update("tb_rft_internet_document",
                                RfTInternetDocument.from(document),
                                "document_number=?",
                                new String[]{String.valueOf(document.getDocumentNumber())});
                    }
                    // In insert mode _id holds either a new row id or, after the update, an
                    // affected-row count; both are positive on success, so an update of 1 row
                    // passes and 0 rows throws.
                    if (_id <= 0) {
                        throw new SQLException("DBRep;Failed to insert row");
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Errors here are printed and swallowed after rollback, so the caller gets no signal that the
     * document was not stored.
     */
    public void saveRfTInternetDocument(RfTInternetDocument document) {
        SQLiteDatabase db = mAddressHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cvDocument = RfTInternetDocument.from(document);
            long _id = db.insertWithOnConflict("tb_rft_internet_document",
                    null,
                    cvDocument,
                    SQLiteDatabase.CONFLICT_IGNORE);
            if (_id == -1) {
                _id = db.update("tb_rft_internet_document",
                        RfTInternetDocument.from(document),
                        "unique_id=?",
                        new String[]{String.valueOf(document.getUniqueId())});
            }
            if (_id <= 0) {
                throw new SQLException("DBRep;Failed to insert row");
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A waybill that conflicts with an existing row is skipped, never updated, and insert results
     * are not checked; an exception rolls back the whole list and is swallowed.
     */
    public void saveRfTExpressWaybillList(List<RfTExpressWaybill> expressWaybillList) {
        SQLiteDatabase db = mAddressHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (RfTExpressWaybill expressWaybill : expressWaybillList) {
                ContentValues cvDocument = RfTExpressWaybill.from(expressWaybill);
                db.insertWithOnConflict("tb_rft_express_waybill",
                        null,
                        cvDocument,
                        SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the first row whose unique_id matches, or null when none does.
     */
    public RfTInternetDocument getRfTInternetDocumentByUniqueId(String uniqueId) {
        Cursor cursor = mContentResolver.query(AddressContract.RfTInternetDocument.CONTENT_URI,
                null,
                "unique_id" + "=?",
                new String[]{uniqueId},
                null);

        RfTInternetDocument document = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                document = RfTInternetDocument.from(cursor);
            }

        } finally {
            if (cursor != null) cursor.close();
        }
        return document;
    }

    /**
     * Rows with document_paid_status 0, negative or NULL are excluded, since NULL > 0 is not true
     * in SQL.
     */
    public List<RfTInternetDocument> getRfTInternetDocumentWithProblemPaidStatusList() {
        List<RfTInternetDocument> result = new ArrayList<>();
        Cursor cursor = mContentResolver.query(AddressContract.RfTInternetDocument.CONTENT_URI,
                null,
                "document_paid_status" + "> 0",
                null,
                null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    result.add(RfTInternetDocument.from(cursor));
                } while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    /**
     * Returns all internet documents with the given parent_id; an empty list when none match.
     */
    public List<RfTInternetDocument> getRfTInternetDocumentListByParentId(String parentId) {
        List<RfTInternetDocument> result = new ArrayList<>();
        Cursor cursor = mContentResolver.query(AddressContract.RfTInternetDocument.CONTENT_URI,
                null,
                "parent_id" + "=?",
                new String[]{parentId},
                null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    result.add(RfTInternetDocument.from(cursor));
                } while (cursor.moveToNext());

            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    /**
     * Returns all express waybills with the given parent_id; an empty list when none match.
     */
    public List<RfTExpressWaybill> getRfTExpressWaybillListByParentId(String parentId) {
        List<RfTExpressWaybill> result = new ArrayList<>();
        Cursor cursor = mContentResolver.query(AddressContract.RfTExpressWaybill.CONTENT_URI,
                null,
                "parent_id" + "=?",
                new String[]{parentId},
                null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    result.add(RfTExpressWaybill.from(cursor));
                } while (cursor.moveToNext());

            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    /**
     * Deletes by unique id; any exception is printed and swallowed.
     */
    public void deleteRfTInternetDocument(RfTInternetDocument rfTInternetDocument) {
        try {
            mContentResolver.delete(AddressContract.RfTInternetDocument.CONTENT_URI,
                    "unique_id=?",
                    new String[]{String.valueOf(rfTInternetDocument.getUniqueId())});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void deleteRfTInternetDocumentByNumber(String number) {
        try {
            mContentResolver.delete(AddressContract.RfTInternetDocument.CONTENT_URI,
                    "document_number=?",
                    new String[]{String.valueOf(number)});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null selection deletes every row of the express waybill table.
     */
    public void deleteRfTExpressWaybillTable() {
        try {
            mContentResolver.delete(AddressContract.RfTExpressWaybill.CONTENT_URI,
                    null,
                    null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Plain insert through the provider, with no update on an existing number.
     */
    public void saveRfTInfo(RftInfo rftInfo) {
        mContentResolver.insert(AddressContract.RfTInfo.CONTENT_URI, RftInfo.from(rftInfo));
    }

    /**
     * Returns the first info row whose number matches, or null when none does.
     */
    public RftInfo getRfTInfoByNumber(String number) {
        Cursor cursor = mContentResolver.query(AddressContract.RfTInfo.CONTENT_URI,
                null,
                "number" + "=?",
                new String[]{number},
                null);

        RftInfo rftInfo = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                rftInfo = RftInfo.from(cursor);
            }

        } finally {
            if (cursor != null) cursor.close();
        }
        return rftInfo;
    }



}

/*
 * Maps rows of the subtype-of-reasons table, reached through a content resolver URI, to and from
 * Java objects. A ReasonSubtype is filled either field by field through setters or from a cursor
 * row, and save inserts its uid, name and owner uid as a new row. The static helpers read the same
 * table without building ReasonSubtype objects: getCount runs a count(*) projection, and
 * getSubtypeOfReasonss turns each row into a network-layer SubtypeOfReasons.
 */
package np.ua.awis_mobile.storage.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import np.ua.awis_mobile.network.model.catalog.subtypeofreasons.SubtypeOfReasons;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.storage.dbutil.AddressContract;

public class ReasonSubtype {

    /**
     * Row id, which stays 0 until it is set from a cursor; save never writes it.
     */
    private int _id = 0;
    private String refId;
    private String name;
    private String ownerRefId;

    public ReasonSubtype() {
    }

    public void setOwnerRefId(String ownerRefId) {
        this.ownerRefId = ownerRefId;
    }

    /**
     * Reads the cursor's current row only and does not move the cursor; a null cursor leaves every
     * field at its default, with id 0 and the strings null.
     */
    public ReasonSubtype(Cursor cursor) {
        if (cursor != null) {
            setID(cursor.getInt(cursor.getColumnIndex("_id")));
            setRefId(cursor.getString(cursor.getColumnIndex("subtype_reason_uid")));
            setName(cursor.getString(cursor.getColumnIndex("subtype_reason_name")));
            setOwnerRefId(cursor.getString(cursor.getColumnIndex("subtype_reason_owner_uid")));
        }
    }

    public static int getCount(Context context) {
        int result = 0;
        Cursor cursor = context.getContentResolver()

                .query(AddressContract.SubtypeOfReasonsTable.CONTENT_URI,
                        new String[] { "count(*) AS count" }, null, null, null);

        // The count(*) projection gives one row with the total in its only column, so column 0 of
        // the first row is the count; with no row the result stays 0.
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);

        }
        cursor.close();

        return result;
    }

    /**
     * Returns null, not an empty list, when the query gives no cursor or zero rows, so callers
     * must check for null before iterating. The owner uid column is not read here.
     */
    public static ArrayList<SubtypeOfReasons> getSubtypeOfReasonss(Context context) {

        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = null;

        ArrayList<SubtypeOfReasons> subtypeOfReasonsArrayList = new ArrayList<>();

        try {
            cursor = contentResolver.query(
                    AddressContract.SubtypeOfReasonsTable.CONTENT_URI,
                    null, null, null,
                    null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    String refId =
                            cursor.getString(cursor.getColumnIndex("subtype_reason_uid"));

                    String name =
                            cursor.getString(cursor.getColumnIndex("subtype_reason_name"));

                    SubtypeOfReasons sor = new SubtypeOfReasons();
                    // The name is stored twice, once inside the Ref beside the uid and once as the
                    // description.
                    sor.setRef(new Ref("Ref", sor.getObjectName(), refId, name));
                    sor.setDescription(name);
                    subtypeOfReasonsArrayList.add(sor);

                } while (cursor.moveToNext());

            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return subtypeOfReasonsArrayList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    /**
     * Always inserts and never looks up an existing row, so calling save twice on the same object
     * adds two rows with the same uid.
     */
    public void save(Context context) {
        ContentResolver resolver = context.getContentResolver();

        ContentValues contentValues = new ContentValues();
        contentValues.put("subtype_reason_uid", refId);
        contentValues.put("subtype_reason_name", name);
        contentValues.put("subtype_reason_owner_uid",
                ownerRefId);

        resolver.insert(AddressContract.SubtypeOfReasonsTable.CONTENT_URI, contentValues);
    }

    public int getID() {
        return _id;
    }

    public void setID(int id) {
        _id = id;
    }

}

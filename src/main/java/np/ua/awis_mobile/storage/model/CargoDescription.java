/*
 * Reads and writes cargo description rows through the ContentResolver at
 * AddressContract.CargoDescriptionTable.CONTENT_URI, using the columns cargo_description_ref and
 * cargo_description_name. The static lookups turn each row into the network-model CargoDescription
 * rather than into this class, with a Ref built from the row's ref and name. The text-filtered
 * lookup falls back to the unfiltered one when the filter is blank. The two lookups differ when no
 * rows match: the filtered one returns an empty list, the unfiltered one returns null. Instances
 * of this class serve as a holder for single-row inserts.
 */
package np.ua.awis_mobile.storage.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.storage.dbutil.AddressContract;

public class CargoDescription {
    private String name;
    private String refId;
    private int _id = 0;

    public CargoDescription() {

    }

    /**
     * A null cursor leaves every field at its default (_id 0, name and refId null); a non-null
     * cursor must already be positioned on a row.
     */
    public CargoDescription(Cursor c) {
        if (c != null) {
            setID(c.getInt(c.getColumnIndex("_id")));
            setRefId(c.getString(c.getColumnIndex("cargo_description_ref")));
            setName(c.getString(c.getColumnIndex("cargo_description_name")));
        }
    }

    public static int getCount(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        int count = 0;
        // Asks the provider for a single aggregate column, read back by index 0; if the cursor has
        // no row the count stays 0.
        String[] projection = new String[] {"count(*) AS count"};
        Cursor c = contentResolver.query(AddressContract.CargoDescriptionTable.CONTENT_URI, projection, null, null, null);
        try {
            if(c.moveToFirst()){
                count = c.getInt(0);
            }
        } finally {
            c.close();
        }
        return count;
    }

    public static ArrayList<np.ua.awis_mobile.network.model.catalog.cargodescription.CargoDescription> getCargoDescriptions(Context context, String where) {
        // A filter that is blank after trimming, such as "  ", delegates to the unfiltered
        // overload, which can return null.
        if (!where.trim().equals("")) {
            // double quotes are doubled so the text stays inside the quoted LIKE patterns
            String filterText = where.trim().replace("\"", "\"\"");

            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = null;
            ArrayList<np.ua.awis_mobile.network.model.catalog.cargodescription.CargoDescription> cargoDescriptions = new ArrayList<>();
            try {
                // Three LIKE patterns cover the text as typed, with its first letter upper-cased,
                // and fully upper-cased, e.g. "box" matches "%box%", "%Box%" or "%BOX%".
                cursor = contentResolver.query(AddressContract.CargoDescriptionTable.CONTENT_URI,
                        null,
                        "cargo_description_name LIKE \"%" + filterText + "%\" OR "
                        + "cargo_description_name LIKE \"%" + filterText.substring(0, 1).toUpperCase() + filterText.substring(1) + "%\" OR "
                        + "cargo_description_name LIKE \"%" + filterText.toUpperCase() + "%\"",
                        null,
                        null);
                // The do-while reads a row before it checks for the next one, so it needs at least
                // one row and the count check comes first; with no rows an empty list is returned.
                if ((cursor != null) && (cursor.getCount() > 0)) {
                    cursor.moveToFirst();
                    do {
                        String ref = cursor.getString(cursor.getColumnIndex("cargo_description_ref"));
                        String name = cursor.getString(cursor.getColumnIndex("cargo_description_name"));
                        np.ua.awis_mobile.network.model.catalog.cargodescription.CargoDescription cargoDescription
                                = new np.ua.awis_mobile.network.model.catalog.cargodescription.CargoDescription();
                        // Each row becomes a Ref made from "Ref", the result object's
                        // getObjectName(), and the stored ref and name; the name is repeated as
                        // the description.
                        cargoDescription.setRef(new Ref("Ref", cargoDescription.getObjectName(), ref, name));
                        cargoDescription.setDescription(name);
                        cargoDescriptions.add(cargoDescription);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return cargoDescriptions;
        } else
            return getCargoDescriptions(context);
    }

    public static ArrayList<np.ua.awis_mobile.network.model.catalog.cargodescription.CargoDescription> getCargoDescriptions(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList<np.ua.awis_mobile.network.model.catalog.cargodescription.CargoDescription> cargoDescriptions = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(AddressContract.CargoDescriptionTable.CONTENT_URI,
                    null,
                    null,
                    null,
                    null);
            // With no rows or a null cursor this overload returns null rather than an empty list;
            // the finally block still closes the cursor.
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    String ref = cursor.getString(cursor.getColumnIndex("cargo_description_ref"));
                    String name = cursor.getString(cursor.getColumnIndex("cargo_description_name"));
                    np.ua.awis_mobile.network.model.catalog.cargodescription.CargoDescription cargoDescription
                            = new np.ua.awis_mobile.network.model.catalog.cargodescription.CargoDescription();
                    cargoDescription.setRef(new Ref("Ref", cargoDescription.getObjectName(), ref, name));
                    cargoDescription.setDescription(name);
                    cargoDescriptions.add(cargoDescription);
                } while (cursor.moveToNext());
            } else
                return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return cargoDescriptions;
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
     * Inserts one row with only ref and name; the _id field is not written.
     */
    public void save(Context context) {
        ContentResolver contentResolver = context.getContentResolver();

        ContentValues cv = new ContentValues();
        cv.put("cargo_description_ref", refId);
        cv.put("cargo_description_name", name);

        contentResolver.insert(AddressContract.CargoDescriptionTable.CONTENT_URI, cv);
    }

    /**
     * Passes the prepared rows to the provider in one call without using this instance's fields,
     * so callers must build each ContentValues with the same two column names.
     */
    public void bulkInsert(Context context, ContentValues[] cargoDescriptions) {
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.bulkInsert(AddressContract.CargoDescriptionTable.CONTENT_URI, cargoDescriptions);
    }

    public int getID() {
        return this._id;
    }

    public void setID(int ID) {
        this._id = ID;
    }
}

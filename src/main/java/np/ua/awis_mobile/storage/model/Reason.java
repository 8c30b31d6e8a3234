package np.ua.awis_mobile.storage.model;

import android.content.ContentResolver;
import android.content.ContentValues;

import np.ua.awis_mobile.storage.dbutil.AddressContract;

/**
 * Row model for one cancel reason, stored through the content provider under
 * AddressContract.ReasonsTable.
 */
public class Reason {

    private String refId;
    private String name;
    private boolean forDelivery;

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * True for a reason of an undelivered cargo, false for one of an unpicked cargo.
     */
    public void setForDelivery(boolean forDelivery) {
        this.forDelivery = forDelivery;
    }

    /**
     * Always inserts a new row.
     */
    public void save(ContentResolver resolver) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(AddressContract.ReasonsTable.COLUMN_REASON_UID, refId);
        contentValues.put(AddressContract.ReasonsTable.COLUMN_REASON_NAME, name);
        contentValues.put(AddressContract.ReasonsTable.COLUMN_REASON_FOR_DELIVERY, forDelivery ? 1 : 0);
        resolver.insert(AddressContract.ReasonsTable.CONTENT_URI, contentValues);
    }
}

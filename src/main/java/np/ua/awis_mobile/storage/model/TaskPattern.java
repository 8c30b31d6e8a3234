package np.ua.awis_mobile.storage.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import np.ua.awis_mobile.network.model.document.tms.TmsTaskPatternModel;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.storage.dbutil.AddressContract;
import np.ua.awis_mobile.util.SolutionUtils;

/**
 * Task template row kept in the task pattern table. It can be built from a network model, from a
 * cursor row or from a Parcel.
 */
public class TaskPattern implements Parcelable {

    private Ref ref;

    private String id;

    private String code;

    private String description;

    private String phoneNumber;

    private Ref city;

    private Ref counterParty;

    private Ref address;

    private String contactName;

    public TaskPattern(TmsTaskPatternModel pattern) {
        this.id = pattern.getId();
        this.code = pattern.getCode();
        this.description = pattern.getDescription();
        this.phoneNumber = pattern.getPhoneNumber();

        this.city = pattern.getCity();
        this.counterParty = pattern.getCounterparty();
        this.address = pattern.getAddress();
        this.contactName = pattern.getContactName();

        this.ref = pattern.getRef();
    }

    /**
     * Reads the cursor's current row. The cursor must expose the column names written by
     * getContentValues.
     */
    public TaskPattern(Cursor cursor) {
        this.id = cursor.getString(cursor.getColumnIndex("patternId"));
        this.code = cursor.getString(cursor.getColumnIndex("patternCode"));
        this.description = cursor.getString(cursor.getColumnIndex("patternDescription"));
        this.phoneNumber = cursor.getString(cursor.getColumnIndex("patternPhoneNumber"));
        // Only ids and names are stored, so each Ref is rebuilt here with a fixed catalog type
        // name. The pattern's own ref reuses id and description.
        this.ref = new Ref("Catalog.RequestForTransportationTemplates", this.id, this.description);

        this.city = new Ref("Catalog.Cities",
                cursor.getString(cursor.getColumnIndex("patternCityID")),
                cursor.getString(cursor.getColumnIndex("patternCityName")));
        this.counterParty = new Ref("Catalog.Counterparties",
                cursor.getString(cursor.getColumnIndex("patternCounterPartyID")),
                cursor.getString(cursor.getColumnIndex("patternCounterPartyName")));
        this.address = new Ref("Catalog.Addresses",
                cursor.getString(cursor.getColumnIndex("patternAddressID")),
                cursor.getString(cursor.getColumnIndex("patternAddressName")));
        this.contactName = cursor.getString(cursor.getColumnIndex("patternContactPersonName"));
    }

    /**
     * Save task patterns in db
     *
     * @param context  - context
     * @param contents - task pattern content values
     */
    public static void save(Context context, ContentValues[] contents) {
        ContentResolver resolver = context.getContentResolver();
        resolver.bulkInsert(AddressContract.TaskPatternTable.CONTENT_URI, contents);
    }

    /**
     * Get all task patterns from db
     *
     * @param context - context
     * @return all task patterns
     */
    public static ArrayList<TaskPattern> getTaskPatterns(Context context) {
        ContentResolver resolver = context.getContentResolver();
        ArrayList<TaskPattern> result = new ArrayList<>();

        Cursor cursor = resolver.query(AddressContract.TaskPatternTable.CONTENT_URI, null, null, null, null);
        // A null cursor or an empty result gives an empty list.
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        TaskPattern pattern = new TaskPattern(cursor);
                        result.add(pattern);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Get task patterns filter by phone numbers
     *
     * @param context      - context
     * @param phoneNumbers - numbers by which task patterns are selected
     * @return list of patterns with specified phone numbers
     */
    public static ArrayList<TaskPattern> getPatternsByPhoneNumbers(Context context, ArrayList<String> phoneNumbers) {
        ArrayList<TaskPattern> result = new ArrayList<>();
        ArrayList<TaskPattern> patterns = TaskPattern.getTaskPatterns(context);
        for (String phoneNumber : phoneNumbers) {
            for (TaskPattern pattern : patterns) {
                // Both sides go through SolutionUtils.getPhoneQueryPart, so numbers match on that
                // part rather than on the raw string.
                if (SolutionUtils.getPhoneQueryPart(phoneNumber).equals(
                        SolutionUtils.getPhoneQueryPart(pattern.getPhoneNumber()))) {
                    result.add(pattern);
                }
            }
        }
        return result;

    }


    public Ref getRef() {
        return ref;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Ref getCity() {
        return city;
    }

    public Ref getCounterParty() {
        return counterParty;
    }

    public Ref getAddress() {
        return address;
    }

    public String getContactName() {
        return contactName;
    }


    /**
     * Column names must match those read by the Cursor constructor. city, address and counterParty
     * must be non-null, or this throws.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("patternId", this.id);
        values.put("patternCode", this.code);
        values.put("patternDescription", this.description);
        values.put("patternPhoneNumber", this.phoneNumber);

        values.put("patternCityID", this.city.getId());
        values.put("patternCityName", this.city.getName());

        values.put("patternAddressID", this.address.getId());
        values.put("patternAddressName", this.address.getName());

        values.put("patternCounterPartyID", this.counterParty.getId());
        values.put("patternCounterPartyName", this.counterParty.getName());

        values.put("patternContactPersonName", this.contactName);
        return values;
    }

    public void update(Context context) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = getContentValues();
        // Updates every row whose patternId equals this id. If none match, nothing is written.
        resolver.update(AddressContract.TaskPatternTable.CONTENT_URI, values, "patternId=?", new String[]{this.id});
    }

    public void remove(Context context) {
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(AddressContract.TaskPatternTable.CONTENT_URI, "patternId=?", new String[]{this.id});
    }

    public void save(Context context) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = getContentValues();

        // Inserts a new row, with no check for an existing patternId.
        resolver.insert(AddressContract.TaskPatternTable.CONTENT_URI, values);
    }

    public static void removeTable(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // A null selection deletes every row in the table.
        resolver.delete(AddressContract.TaskPatternTable.CONTENT_URI, null, null);
    }

    public static final Creator<TaskPattern> CREATOR = new Creator<TaskPattern>() {
        @Override
        public TaskPattern createFromParcel(Parcel in) {
            return new TaskPattern(in);
        }

        @Override
        public TaskPattern[] newArray(int size) {
            return new TaskPattern[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor exactly. Any field added
        // here must be read at the same position there.
        dest.writeParcelable(this.ref, 0);
        dest.writeString(this.id);
        dest.writeString(this.code);
        dest.writeString(this.description);
        dest.writeString(this.phoneNumber);

        dest.writeParcelable(this.city, 0);
        dest.writeParcelable(this.counterParty, 0);
        dest.writeParcelable(this.address, 0);
        dest.writeString(this.contactName);
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    protected TaskPattern(Parcel in) {
        this.ref = in.readParcelable(Ref.class.getClassLoader());
        this.id = in.readString();
        this.code = in.readString();
        this.description = in.readString();
        this.phoneNumber = in.readString();

        this.city = in.readParcelable(Ref.class.getClassLoader());
        this.counterParty = in.readParcelable(Ref.class.getClassLoader());
        this.address = in.readParcelable(Ref.class.getClassLoader());
        this.contactName = in.readString();
    }
}

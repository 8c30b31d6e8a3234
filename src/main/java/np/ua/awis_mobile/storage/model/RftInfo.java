/*
 * Holds one sender record (number, settlement, address, counterparty, name, phone and a count id)
 * and converts it to and from ContentValues and a Cursor row, using the same column names on every
 * path.
 */
package np.ua.awis_mobile.storage.model;

import android.content.ContentValues;
import android.database.Cursor;

public class RftInfo{
    private String mNumber;
    private String mSettlement;
    private String mAddress;
    private String mCounterParty;
    private String mName;
    private String mPhone;
    /**
     * Stored in and read from the count_id column; nothing here changes it after construction.
     */
    private int mCountId;

    public RftInfo(String number, String settlement, String address,String counterParty, String name, String phone,
                   int countId){
        mNumber = number;
        mSettlement = settlement;
        mAddress = address;
        mCounterParty = counterParty;
        mName = name;
        mPhone = phone;
        mCountId = countId;
    }

    /**
     * count_id is read as a boxed Integer, so a missing or non-numeric entry throws
     * NullPointerException on unboxing. Missing string entries become null.
     */
    public static RftInfo from(ContentValues cv){
        String number = cv.getAsString("number");
        String settlement = cv.getAsString("sender_settlement");
        String address = cv.getAsString("sender_address");
        String counterParty = cv.getAsString("sender_counter_party");
        String name = cv.getAsString("sender_name");
        String phone = cv.getAsString("sender_phone");
        int countId = cv.getAsInteger("count_id");

        return new RftInfo(number, settlement, address, counterParty, name, phone, countId);
    }

    /**
     * Writes exactly the keys that both from(ContentValues) and from(Cursor) read, so a renamed
     * column must change in all three.
     */
    public static ContentValues from(RftInfo info){
        ContentValues cv = new ContentValues();
        cv.put("number", info.getNumber());
        cv.put("sender_settlement", info.getSettlement());
        cv.put("sender_address", info.getAddress());
        cv.put("sender_counter_party", info.getCounterParty());
        cv.put("sender_name", info.getName());
        cv.put("sender_phone", info.getPhone());
        cv.put("count_id", info.getCountId());

        return cv;
    }

    /**
     * The cursor must already sit on a row. getColumnIndexOrThrow throws IllegalArgumentException
     * when a column is not in the result.
     */
    public static RftInfo from(Cursor cursor){
        String number = cursor.getString(cursor.getColumnIndexOrThrow("number"));
        String settlement = cursor.getString(cursor.getColumnIndexOrThrow("sender_settlement"));
        String address = cursor.getString(cursor.getColumnIndexOrThrow("sender_address"));
        String counterParty = cursor.getString(cursor.getColumnIndexOrThrow("sender_counter_party"));
        String name = cursor.getString(cursor.getColumnIndexOrThrow("sender_name"));
        String phone = cursor.getString(cursor.getColumnIndexOrThrow("sender_phone"));
        int countId = cursor.getInt(cursor.getColumnIndexOrThrow("count_id"));

        return new RftInfo(number, settlement, address, counterParty, name, phone, countId);
    }


    public String getNumber() {
        return mNumber;
    }

    public String getSettlement() {
        return mSettlement;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getCounterParty() {
        return mCounterParty;
    }

    public String getName() {
        return mName;
    }

    public String getPhone() {
        return mPhone;
    }

    public int getCountId() {
        return mCountId;
    }
}

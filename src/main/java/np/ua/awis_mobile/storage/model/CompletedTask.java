/*
 * Holds the outcome of a finished task, its document number, its sums and whether payment was by
 * card, and maps it to and from a database row. All fields are final and set once, either from the
 * constructor arguments or from the current row of a Cursor. The card flag is read back from an
 * integer column as true when it is greater than 0.
 */
package np.ua.awis_mobile.storage.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class CompletedTask implements Serializable {
    private final String mTaskId;
    private final String mDocumentNumber;
    private final float mServiceSum;
    private final float mStorageSum;
    private final float mOtherSumGp;
    private final float mOtherSumKo;
    private final boolean mIsCardPayment;

    public CompletedTask(String taskId, String documentNumber, float serviceSum, float storageSum,
                         float otherSumGp, float otherSumKo, boolean isCardPayment) {
        mTaskId = taskId;
        mDocumentNumber = documentNumber;
        mServiceSum = serviceSum;
        mStorageSum = storageSum;
        mOtherSumGp = otherSumGp;
        mOtherSumKo = otherSumKo;
        mIsCardPayment = isCardPayment;
    }

    public CompletedTask(Cursor cursor) {
        mTaskId = cursor.getString(cursor.getColumnIndex("task_id"));
        mDocumentNumber = cursor.getString(cursor.getColumnIndex("document_number"));
        mServiceSum = cursor.getFloat(cursor.getColumnIndex("service_sum"));
        mStorageSum = cursor.getFloat(cursor.getColumnIndex("storage_sum"));
        mOtherSumGp = cursor.getFloat(cursor.getColumnIndex("other_sum_gp"));
        mOtherSumKo = cursor.getFloat(cursor.getColumnIndex("other_sum_ko"));
        // Any positive value counts as card payment, e.g. 1 gives true and 0 gives false.
        mIsCardPayment = cursor.getInt(cursor.getColumnIndex("card_payment")) > 0;
    }

    public static ContentValues from(CompletedTask task) {
        ContentValues values = new ContentValues();
        values.put("task_id", task.getTaskId());
        values.put("document_number", task.getDocumentNumber());
        values.put("service_sum", task.getServiceSum());
        values.put("storage_sum", task.getStorageSum());
        values.put("other_sum_gp", task.getOtherSumGp());
        values.put("other_sum_ko", task.getOtherSumKo());
        // Stores the flag as 1 or 0 to match the integer check in the Cursor constructor.
        values.put("card_payment", task.isCardPayment() ? 1 : 0);

        return values;
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("task_id", getTaskId());
        values.put("document_number", getDocumentNumber());
        values.put("service_sum", getServiceSum());
        values.put("storage_sum", getStorageSum());
        values.put("other_sum_gp", getOtherSumGp());
        values.put("other_sum_ko", getOtherSumKo());
        // Unlike from, this puts the flag as a Boolean value rather than as 1 or 0.
        values.put("card_payment", isCardPayment());

        return values;
    }

    public String getTaskId() {
        return mTaskId;
    }

    public String getDocumentNumber() {
        return mDocumentNumber;
    }

    public float getServiceSum() {
        return mServiceSum;
    }

    public float getOtherSumGp() {
        return mOtherSumGp;
    }

    public float getOtherSumKo() {
        return mOtherSumKo;
    }

    public float getStorageSum() {
        return mStorageSum;
    }

    /**
     * Adds the service sum and both other sums but leaves out the storage sum, e.g. 100 + 20 + 5 =
     * 125 even when storage is 30.
     */
    public float getAllSum() {
        return mServiceSum + mOtherSumGp + mOtherSumKo;
    }

    public boolean isCardPayment() {
        return mIsCardPayment;
    }
}

/*
 * Holds one task record with its receipt, payment flags and sums, and maps it to and from database
 * rows using the task_* columns plus two upper-case JSON columns. The three from methods share the
 * same twenty column names, so adding a field means changing the constructor, all three mappers
 * and a getter. Booleans are stored as the integers 1 or 0 and read back as true only when greater
 * than zero. Apart from setNewModeAndStatus, every field is fixed at construction. getChequeMap
 * flattens the stored receipt JSON into a string map, and KEY_WORDS gathers the receipt key
 * constants declared at the bottom.
 */
package np.ua.awis_mobile.storage.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProblemTask {

    /**
     * Log tag used by getChequeMap when the receipt is empty.
     */
    private final String TAG = "ProblemTask";

    private String mTaskId;
    private String mDocumentNumber;
    private String mStatus;
    /**
     * JSON object text whose top-level keys become the entries returned by getChequeMap.
     */
    private String mReceipt;
    private String mTransactionId;
    private String mTransactionSn;
    private String mAddress;
    private String mCounterParty;
    private String mContactPerson;
    private String mDeliveryConfirmationJson;
    private boolean mIsPaymentConfirmation;
    private boolean mIsCardPayment;
    /**
     * Holds one of the MODE_* codes, but nothing here restricts it to those values.
     */
    private int mMode;
    /**
     * Amounts are stored and read as float, so they carry float precision; for example, 0.1 is not
     * held exactly.
     */
    private float mAllSum;
    private float mServiceSum;
    private float mStorageSum;
    private float mOtherSum;
    private boolean mIsPaymentControl;
    private String mPaymentNovapayRequestJson;
    private String mVdDescriptionTypeListJson;

    /**
     * Takes every field by position, and many neighbouring parameters share a type. The mappers
     * must pass arguments in exactly this order, or values swap without any error.
     */
    public ProblemTask(String taskId, String documentNumber, String status, String receipt,
                       String transactionId, String transactionSn, String address, String counterParty,
                       String contactPerson, String deliveryConfirmationJson, boolean isPaymentConfirmation,
                       boolean isCardPayment, int mode, float allSum, float serviceSum, float storageSum,
                       float otherSum, boolean isPaymentControl, String paymentNovapayRequestJson, String vdDescriptionTypeListJson) {
        mTaskId = taskId;
        mDocumentNumber = documentNumber;
        mStatus = status;
        mReceipt = receipt;
        mTransactionId = transactionId;
        mTransactionSn = transactionSn;
        mAddress = address;
        mCounterParty = counterParty;
        mContactPerson = contactPerson;
        mDeliveryConfirmationJson = deliveryConfirmationJson;
        mIsPaymentConfirmation = isPaymentConfirmation;
        mIsCardPayment = isCardPayment;
        mMode = mode;
        mAllSum = allSum;
        mServiceSum = serviceSum;
        mStorageSum = storageSum;
        mOtherSum = otherSum;
        mIsPaymentControl = isPaymentControl;
        mPaymentNovapayRequestJson = paymentNovapayRequestJson;
        mVdDescriptionTypeListJson = vdDescriptionTypeListJson;
    }

    /**
     * Changes mode and status together. The change stays in memory until the task is written back
     * through from(ProblemTask).
     */
    public void setNewModeAndStatus(int mode, String status) {
        mMode = mode;
        mStatus = status;
    }

    /**
     * The cursor must be positioned on a row that contains every listed column, or
     * getColumnIndexOrThrow throws IllegalArgumentException.
     */
    static public ProblemTask from(Cursor cursor) {
        String taskId = cursor.getString(cursor.getColumnIndexOrThrow("task_id"));
        String documentNumber = cursor.getString(cursor.getColumnIndexOrThrow("task_document_number"));
        String status = cursor.getString(cursor.getColumnIndexOrThrow("task_status"));
        String receipt = cursor.getString(cursor.getColumnIndexOrThrow("task_mpos_receipt"));
        String transactionId = cursor.getString(cursor.getColumnIndexOrThrow("task_mpos_transaction_id"));
        String transactionSn = cursor.getString(cursor.getColumnIndexOrThrow("task_mpos_transaction_sn"));
        String address = cursor.getString(cursor.getColumnIndexOrThrow("task_mpos_address"));
        String counterParty = cursor.getString(cursor.getColumnIndexOrThrow("task_mpos_counter_party"));
        String contactPerson = cursor.getString(cursor.getColumnIndexOrThrow("task_mpos_contact_person"));
        String deliveryConfirmationJson = cursor.getString(cursor.getColumnIndexOrThrow("task_delivery_confirmation_json"));
        // Any positive stored integer counts as true; zero or a negative value gives false.
        boolean isPaymentConfirmation = cursor.getInt(cursor.getColumnIndexOrThrow("task_payment_confirmation")) > 0;
        boolean isCardPayment = cursor.getInt(cursor.getColumnIndexOrThrow("task_card_payment")) > 0;
        int mode = cursor.getInt(cursor.getColumnIndexOrThrow("task_mode"));
        float allSum = cursor.getFloat(cursor.getColumnIndexOrThrow("task_all_sum"));
        float serviceSum = cursor.getFloat(cursor.getColumnIndexOrThrow("task_service_sum"));
        float storageSum = cursor.getFloat(cursor.getColumnIndexOrThrow("task_storage_sum"));
        float otherSum = cursor.getFloat(cursor.getColumnIndexOrThrow("task_other_sum"));
        boolean isPaymentControl = cursor.getInt(cursor.getColumnIndexOrThrow("task_is_payment_control")) > 0;
        // These two columns use upper-case names, unlike the task_* columns, and the other two
        // mappers must use the same spelling.
        String paymentNovapayRequestJson = cursor.getString(cursor.getColumnIndexOrThrow("NOVAPAY_REQUEST_JSON"));
        String vdDescriptionTypeListJson = cursor.getString(cursor.getColumnIndexOrThrow("VD_DESCRIPTION_TYPE_LIST_JSON"));
        return new ProblemTask(taskId, documentNumber, status, receipt, transactionId, transactionSn,
                address, counterParty, contactPerson, deliveryConfirmationJson, isPaymentConfirmation,
                isCardPayment, mode, allSum, serviceSum, storageSum, otherSum, isPaymentControl, paymentNovapayRequestJson, vdDescriptionTypeListJson);
    }

    /**
     * Every integer and float key must be present. getAsInteger and getAsFloat return boxed values
     * that are unboxed here, and a missing key yields null. String keys may be absent and then
     * read as null.
     */
    static public ProblemTask from(ContentValues values) {
        String taskId = values.getAsString("task_id");
        String documentNumber = values.getAsString("task_document_number");
        String status = values.getAsString("task_status");
        String receipt = values.getAsString("task_mpos_receipt");
        String transactionId = values.getAsString("task_mpos_transaction_id");
        String transactionSn = values.getAsString("task_mpos_transaction_sn");
        String address = values.getAsString("task_mpos_address");
        String counterParty = values.getAsString("task_mpos_counter_party");
        String contactPerson = values.getAsString("task_mpos_contact_person");
        String deliveryConfirmationJson = values.getAsString("task_delivery_confirmation_json");
        boolean isPaymentConfirmation = values.getAsInteger("task_payment_confirmation") > 0;
        boolean isCardPayment = values.getAsInteger("task_card_payment") > 0;
        int mode = values.getAsInteger("task_mode");
        float allSum = values.getAsFloat("task_all_sum");
        float serviceSum = values.getAsFloat("task_service_sum");
        float storageSum = values.getAsFloat("task_storage_sum");
        float otherSum = values.getAsFloat("task_other_sum");
        boolean isPaymentControl = values.getAsInteger("task_is_payment_control") > 0;
        String paymentNovapayRequestJson = values.getAsString("NOVAPAY_REQUEST_JSON");
        String vdDescriptionTypeListJson = values.getAsString("VD_DESCRIPTION_TYPE_LIST_JSON");
        return new ProblemTask(taskId, documentNumber, status, receipt, transactionId, transactionSn,
                address, counterParty, contactPerson, deliveryConfirmationJson, isPaymentConfirmation,
                isCardPayment, mode, allSum, serviceSum, storageSum, otherSum, isPaymentControl,
                 paymentNovapayRequestJson, vdDescriptionTypeListJson);
    }
    /**
     * Writes all twenty columns, storing the three booleans as 1 or 0 so that from(Cursor) and
     * from(ContentValues) read them back unchanged.
     */
    static public ContentValues from(ProblemTask task) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("task_id", task.getTaskId());
        contentValues.put("task_document_number", task.getDocumentNumber());
        contentValues.put("task_status", task.getStatus());
        contentValues.put("task_mpos_receipt", task.getReceipt());
        contentValues.put("task_mpos_transaction_id", task.getTransactionId());
        contentValues.put("task_mpos_transaction_sn", task.getTransactionSn());
        contentValues.put("task_mpos_address", task.getAddress());
        contentValues.put("task_mpos_counter_party", task.getCounterParty());
        contentValues.put("task_mpos_contact_person", task.getContactPerson());
        contentValues.put("task_mode", task.getMode());
        contentValues.put("task_all_sum", task.getAllSum());
        contentValues.put("task_service_sum", task.getServiceSum());
        contentValues.put("task_storage_sum", task.getStorageSum());
        contentValues.put("task_other_sum", task.getOtherSum());
        contentValues.put("task_is_payment_control", task.isPaymentControl() ? 1 : 0);

        contentValues.put("task_delivery_confirmation_json", task.getDeliveryConfirmationJson());
        contentValues.put("task_payment_confirmation", task.isPaymentConfirmation() ? 1 : 0);
        contentValues.put("task_card_payment", task.isCardPayment() ? 1 : 0);
        contentValues.put("NOVAPAY_REQUEST_JSON", task.getPaymentNovapayRequestJson());
        contentValues.put("VD_DESCRIPTION_TYPE_LIST_JSON", task.getVdDescriptionTypeListJson());

        return contentValues;
    }

    /**
     * Parses the receipt as a flat JSON object and copies every top-level key with its value as
     * text. For {"amount":"10.00","rrn":"42"} it returns two entries. An invalid receipt prints a
     * stack trace and yields an empty map.
     */
    public Map<String, String> getChequeMap() {
        Map<String, String> result = new HashMap<>();
        String receipt = getReceipt();
        if (!TextUtils.isEmpty(receipt)) {
            try {
                JSONObject rootObject = new JSONObject(receipt);
                Iterator<String> iterator = rootObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // getString converts non-string values to text, so numbers or nested objects
                    // come back in their JSON form.
                    String value = rootObject.getString(key);
                    result.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The map returned here is also empty, so callers cannot tell an empty receipt from
            // one that failed to parse.
            Log.e(TAG, "printMrroCheque;receipt is empty");
        }
        return result;
    }

    public String getTaskId() {
        return mTaskId;
    }

    public String getDocumentNumber() {
        return mDocumentNumber;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getReceipt() {
        return mReceipt;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public String getTransactionSn() {
        return mTransactionSn;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getCounterParty() {
        return mCounterParty;
    }

    public String getContactPerson() {
        return mContactPerson;
    }

    public String getDeliveryConfirmationJson() {
        return mDeliveryConfirmationJson;
    }

    public String getPaymentNovapayRequestJson() {
        return mPaymentNovapayRequestJson;
    }

    public String getVdDescriptionTypeListJson() {
        return mVdDescriptionTypeListJson;
    }

    public boolean isPaymentConfirmation() {
        return mIsPaymentConfirmation;
    }

    public boolean isCardPayment() {
        return mIsCardPayment;
    }

    public int getMode() {
        return mMode;
    }

    public float getAllSum() {
        return mAllSum;
    }

    public float getServiceSum() {
        return mServiceSum;
    }

    public float getStorageSum() {
        return mStorageSum;
    }

    public float getOtherSum() {
        return mOtherSum;
    }

    public boolean isPaymentControl() {
        return mIsPaymentControl;
    }

    /**
     * Refers to constants declared further down. This works because they are compile-time string
     * constants, so all eleven values are in place when the array is built.
     */
    static public final String[] KEY_WORDS = {
            ProblemTask.receiptHeader,
            ProblemTask.oper,
            ProblemTask.amount,
            ProblemTask.infoblockBottom,
            ProblemTask.maskedPan,
            ProblemTask.datetime,
            ProblemTask.receiptId,
            ProblemTask.merchant,
            ProblemTask.terminalName,
            ProblemTask.approvalCode,
            ProblemTask.rrn
    };

    /**
     * Codes held in mMode and the task_mode column.
     */
    public static int MODE_TRANSACTION_SUCCESS = 0;
    static public int MODE_PAYMENT_EWALLET = 1;
    static public int MODE_MASS_CLOSING = 2;
    static public int MODE_PAYMENT_REJECTED = 3;

    /**
     * Receipt key names, collected in KEY_WORDS above.
     */
    static public final String terminalName = "terminal_name";
    static public final String merchant = "merchant";
    static public final String maskedPan = "masked_pan";
    static public final String receiptId = "receipt_id";
    static public final String approvalCode = "approval_code";
    static public final String amount = "amount";
    static public final String rrn = "rrn";
    static public final String datetime = "datetime";
    static public final String infoblockBottom = "infoblock_bottom";
    static public final String receiptHeader = "receipt_header";
    static public final String oper = "oper";

}

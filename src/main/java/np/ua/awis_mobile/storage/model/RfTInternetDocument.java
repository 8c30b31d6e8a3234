/*
 * Holds one document entry within a parent record and maps it to and from Android storage rows.
 * from(RfTInternetDocument) flattens it into ContentValues, while from(ContentValues) and
 * from(Cursor) read the same column names and feed the full constructor. Marking file paths live
 * in a keyed map that is parsed from JSON on load and serialized back to JSON on save, so the map
 * and its JSON column stay in step. Payment state is a single int compared against the PAID_STATUS
 * constants, and the waybill and receipt data are kept as JSON strings that are parsed on demand.
 */
package np.ua.awis_mobile.storage.model;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillModel;

import org.json.JSONException;
import org.json.JSONObject;

public class RfTInternetDocument implements Serializable {
    /**
     * These values are stored in document_paid_status. isPayed, isPaidStatusEmpty,
     * isPayedWithProblems and getPaidStatusMessage branch on them, so changing a number changes
     * how stored rows are read.
     */
    public static final int PAID_STATUS_EMPTY = 0;
    public static final int PAID_STATUS_NEED_TO_PAY = 1;
    public static final int PAID_STATUS_REJECTED = 2;
    public static final int PAID_STATUS_PAID = -1;
    public static final int PAID_STATUS_CASH_EWALLET = 10;
    public static final int PAID_STATUS_CARD_PAID = 20;
    public static final int PAID_STATUS_CARD_EWALLET = 21;
    /**
     * Log tag used when getChequeMap finds no receipt text.
     */
    private final String TAG = RfTInternetDocument.class.getSimpleName();

    /**
     * Set only in the constructors, as parentId followed by docNumber: "P1" and "0042" give
     * "P10042". It is written to unique_id but never read back, because loading rebuilds it from
     * parent_id and document_number.
     */
    private String mUniqueId;
    private String mParentId;
    private String mDocumentNumber;
    private String mDocumentEwRefId;
    private String mDocumentEwJson;
    /**
     * Kept separately from the marking map. addMarking does not change it, while
     * setMarkingFilesCount and removeMarkings do.
     */
    private int mMarkingFilesCount;
    private String mAutoCreateError;
    private String mVdDescriptionTypeListJson;
    private String mTransactionId;
    private String mTransactionSn;
    private String mMposReceipt;
    private int mSeatsAmount;
    private double mWeight;
    private int mPaidStatus;
    private String mAddress;
    private String mCounterParty;
    private String mContactPerson;
    private String mCargoType;
    private String mPhone;
    private boolean mIsCanBePrinted;
    /**
     * Held only in memory: none of the from methods store or read it, and both constructors start
     * it as false.
     */
    private boolean mIsChecked;
    private String mNovaPayRequestJson;

    /**
     * Builds a fresh entry with no waybill JSON, no markings, and empty NovaPay and description
     * JSON. A true isPayed maps to PAID_STATUS_NEED_TO_PAY (1) and false to PAID_STATUS_EMPTY (0).
     * The transaction, receipt and auto-create error fields stay null.
     */
    public RfTInternetDocument(String parentId, String docNumber, String docEWRefId, int seatsAmount, double weight,
                               String address, String counterparty, String contactPerson, String cargoType, boolean isPayed,
                               boolean isCanBePrinted, String phone) {
        mIsChecked = false;
        // Java string concatenation turns a null part into the text "null", so a null parentId
        // with "0042" yields "null0042".
        mUniqueId = parentId + docNumber;
        mParentId = parentId;
        mDocumentNumber = docNumber;
        mDocumentEwRefId = docEWRefId;
        mDocumentEwJson = "";
        mMarkingFilesCount = 0;
        // Replaces the map already created by the field initializer with another empty one.
        mMarkingFileIndexToFilePathMap = new HashMap<>();

        mSeatsAmount = seatsAmount;
        mWeight = weight;
        mPaidStatus = isPayed ? PAID_STATUS_NEED_TO_PAY : PAID_STATUS_EMPTY;
        mAddress = address;
        mCounterParty = counterparty;
        mContactPerson = contactPerson;
        mCargoType = cargoType;
        mIsCanBePrinted = isCanBePrinted;
        mPhone = phone;
        mNovaPayRequestJson="";
        mVdDescriptionTypeListJson = "";
    }

    /**
     * Full constructor used by both loaders, with every stored column passed in. receiptId,
     * receiptUuid and mprroInfo land in the transaction id, transaction sn and mpos receipt
     * fields.
     */
    public RfTInternetDocument(String parentId, String docNumber, String docEWRefId, String docEWJson,
                               int markingFilesCount, String markingFilesJson, String autoCreateError, String receiptId,
                               String receiptUuid, String mprroInfo, int seatsAmount, double weight, int paidStatus,
                               String address, String counterparty, String contactPerson, String cargoType, boolean canBePrinted,
                               String phone, String novaPayRequestJson, String VdDescriptionTypeListJson) {
        mIsChecked = false;
        mUniqueId = parentId + docNumber;
        mParentId = parentId;
        mDocumentNumber = docNumber;
        mDocumentEwRefId = docEWRefId;
        mDocumentEwJson = docEWJson;
        mMarkingFilesCount = markingFilesCount;
        // Relies on the initializer at the map's declaration, which runs before this body, so the
        // map already exists when parsing fills it.
        setMarkingData(markingFilesJson);
        mAutoCreateError = autoCreateError;
        mTransactionId = receiptId;
        mTransactionSn = receiptUuid;
        mMposReceipt = mprroInfo;

        mSeatsAmount = seatsAmount;
        mWeight = weight;
        mPaidStatus = paidStatus;
        mAddress = address;
        mCounterParty = counterparty;
        mContactPerson = contactPerson;
        mCargoType = cargoType;
        mIsCanBePrinted = canBePrinted;
        mPhone = phone;
        mNovaPayRequestJson = novaPayRequestJson;

        mVdDescriptionTypeListJson = VdDescriptionTypeListJson;
    }

    /**
     * Writes every persisted field under the column names that both loaders read, so renaming a
     * column here needs the same change in from(ContentValues) and from(Cursor). The marking map
     * is stored as JSON through getMarkingFileJson, and the printing flag as 1 or 0.
     */
    public static ContentValues from(RfTInternetDocument record) {
        ContentValues values = new ContentValues();

        values.put("unique_id", record.getUniqueId());
        values.put("parent_id", record.getParentId());
        values.put("document_number", record.getDocumentNumber());
        values.put("document_ew_ref_id", record.getDocumentEwRefId());
        values.put("document_ew_json", record.getDocumentEwJson());
        values.put("document_marking_files_count", record.getMarkingFilesCount());
        values.put("document_marking_file_json", record.getMarkingFileJson());
        values.put("document_paid_status", record.getPaidStatus());
        values.put("auto_create_error", record.getAutoCreateError());
        values.put("transaction_id", record.getTransactionId());
        values.put("transaction_sn", record.getTransactionSn());
        values.put("mpos_receipt", record.getMposReceipt());

        values.put("document_seats_amount", record.getSeatsAmount());
        values.put("document_weight", record.getWeight());
        values.put("address", record.getAddress());
        values.put("counter_party", record.getCounterParty());
        values.put("contact_person", record.getContactPerson());
        values.put("cargo_type", record.getCargoType());
        values.put("can_be_printed", record.isCanBePrinted() ? 1 : 0);
        values.put("phone", record.getPhone());
        values.put("NOVAPAY_REQUEST_JSON", record.getNovaPayRequestJson());

        values.put("VD_DESCRIPTION_TYPE_LIST_JSON", record.getVdDescriptionTypeListJson());

        return values;
    }

    /**
     * getAsInteger and getAsDouble return boxed values. A missing or unconvertible count, seats,
     * weight, paid status or printing entry therefore throws NullPointerException when unboxed
     * into the primitives below, while missing string entries simply come back null.
     */
    public static RfTInternetDocument from(ContentValues values) {
        String parentId = values.getAsString("parent_id");
        String docNumber = values.getAsString("document_number");
        String docEwRefId = values.getAsString("document_ew_ref_id");
        String docEwJson = values.getAsString("document_ew_json");
        int markingFilesCount = values.getAsInteger("document_marking_files_count");
        String markingFilesJson = values.getAsString("document_marking_file_json");
        String autoCreateError = values.getAsString("auto_create_error");
        String transactionId = values.getAsString("transaction_id");
        String transactionSn = values.getAsString("transaction_sn");
        String receipt = values.getAsString("mpos_receipt");

        int seatsAmount = values.getAsInteger("document_seats_amount");
        double weight = values.getAsDouble("document_weight");
        int paidStatus = values.getAsInteger("document_paid_status");
        String address = values.getAsString("address");
        String counterParty = values.getAsString("counter_party");
        String contactPerson = values.getAsString("contact_person");
        String cargoType = values.getAsString("cargo_type");
        // Any value above zero counts as printable, matching the 1 or 0 written by
        // from(RfTInternetDocument).
        boolean canBePrinted = values.getAsInteger("can_be_printed") > 0;
        String phone = values.getAsString("phone");
        String novaPayRequestJson = values.getAsString("NOVAPAY_REQUEST_JSON");
        String vdDescriptionList = values.getAsString("VD_DESCRIPTION_TYPE_LIST_JSON");

        return new RfTInternetDocument(parentId, docNumber, docEwRefId, docEwJson, markingFilesCount, markingFilesJson,
                autoCreateError, transactionId, transactionSn, receipt, seatsAmount, weight, paidStatus,
                address, counterParty, contactPerson, cargoType, canBePrinted, phone, novaPayRequestJson, vdDescriptionList);
    }

    /**
     * Reads the current row, so the cursor must already be positioned on a valid row.
     * getColumnIndexOrThrow throws IllegalArgumentException if any listed column is absent from
     * the result.
     */
    public static RfTInternetDocument from(Cursor cursor) {
        String parentId = cursor.getString(cursor.getColumnIndexOrThrow("parent_id"));
        String docNumber = cursor.getString(cursor.getColumnIndexOrThrow("document_number"));
        String docEWRefId = cursor.getString(cursor.getColumnIndexOrThrow("document_ew_ref_id"));
        String docEWJson = cursor.getString(cursor.getColumnIndexOrThrow("document_ew_json"));
        int markingFilesCount = cursor.getInt(cursor.getColumnIndexOrThrow("document_marking_files_count"));

        String markingFilesJson = cursor.getString(cursor.getColumnIndexOrThrow("document_marking_file_json"));
        String autoCreateError = cursor.getString(cursor.getColumnIndexOrThrow("auto_create_error"));
        String transactionId = cursor.getString(cursor.getColumnIndexOrThrow("transaction_id"));
        String transactionSn = cursor.getString(cursor.getColumnIndexOrThrow("transaction_sn"));
        String receipt = cursor.getString(cursor.getColumnIndexOrThrow("mpos_receipt"));

        int seatsAmount = cursor.getInt(cursor.getColumnIndexOrThrow("document_seats_amount"));
        double weight = cursor.getDouble(cursor.getColumnIndexOrThrow("document_weight"));
        int paidStatus = cursor.getInt(cursor.getColumnIndexOrThrow("document_paid_status"));
        String address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
        String counterParty = cursor.getString(cursor.getColumnIndexOrThrow("counter_party"));
        String contactPerson = cursor.getString(cursor.getColumnIndexOrThrow("contact_person"));
        String cargoType = cursor.getString(cursor.getColumnIndexOrThrow("cargo_type"));
        boolean canBePrinted = cursor.getInt(cursor.getColumnIndexOrThrow("can_be_printed")) > 0;
        String phone = cursor.getString(cursor.getColumnIndexOrThrow("phone"));
        String novaPayRequestJson = cursor.getString(cursor.getColumnIndexOrThrow("NOVAPAY_REQUEST_JSON"));

        String VdDescriptionTypeListJson = cursor.getString(cursor.getColumnIndexOrThrow("VD_DESCRIPTION_TYPE_LIST_JSON"));

        return new RfTInternetDocument(parentId, docNumber, docEWRefId, docEWJson, markingFilesCount, markingFilesJson,
                autoCreateError, transactionId, transactionSn, receipt, seatsAmount, weight, paidStatus,
                address, counterParty, contactPerson, cargoType, canBePrinted, phone, novaPayRequestJson, VdDescriptionTypeListJson);
    }

    /**
     * Keys are marking numbers and values are image file paths, as addMarking stores them. A
     * HashMap keeps no order, so both the list and the JSON built from it come out in unspecified
     * order.
     */
    private HashMap<String, String> mMarkingFileIndexToFilePathMap = new HashMap<>();

    /**
     * Copies each top-level key of the JSON object into the map, reading its value as a string,
     * and overwrites keys already present. If parsing fails, the stack trace is printed and the
     * map keeps whatever was added before the failure, which is nothing when the text is not a
     * valid object.
     */
    private void setMarkingData(String markingJson) {
        try {
            JSONObject json = new JSONObject(markingJson);
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String index = iterator.next();
                mMarkingFileIndexToFilePathMap.put(index, json.getString(index));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //<editor-fold desc="Setters, Getters, Adder and Cleaners">

    public String getNovaPayRequestJson(){return mNovaPayRequestJson;}
    public void setNovaPayRequestJson(String json){mNovaPayRequestJson=json;}

    public String getUniqueId(){
        return mUniqueId;
    }

    public void setDocumentEwJson(String ewJson) {
        mDocumentEwJson = ewJson;
    }

    /**
     * Clearing the waybill JSON makes isEwCreated return false and makes isPayerSender fall back
     * to false.
     */
    public void removeEwInfo() {
        mDocumentEwJson = "";
    }

    public String getParentId() {
        return mParentId;
    }

    public String getDocumentNumber() {
        return mDocumentNumber;
    }

    public String getDocumentEwRefId() {
        return mDocumentEwRefId;
    }

    public String getDocumentEwJson() {
        return mDocumentEwJson;
    }

    public Integer getMarkingFilesCount() {
        return mMarkingFilesCount;
    }

    public void setAutoCreateError(String autoCreateError) {
        mAutoCreateError = autoCreateError;
    }

    public String getAutoCreateError() {
        return mAutoCreateError;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public void setTransactionId(String transactionId) {
        mTransactionId = transactionId;
    }

    public String getTransactionSn() {
        return mTransactionSn;
    }

    public void setTransactionSn(String transactionSn) {
        mTransactionSn = transactionSn;
    }

    public String getMposReceipt() {
        return mMposReceipt;
    }

    public void setMposReceipt(String mposReceipt) {
        mMposReceipt = mposReceipt;
    }

    public String getVdDescriptionTypeListJson(){
        return mVdDescriptionTypeListJson;
    }
    public void setVdDescriptionTypeListJson(String json){
        mVdDescriptionTypeListJson = json;
    }

    /**
     * A repeated marking number replaces the earlier path rather than adding a second entry.
     */
    public void addMarking(String markingNumber, String markingImagePath) {
        mMarkingFileIndexToFilePathMap.put(markingNumber, markingImagePath);
    }

    /**
     * Returns a new list, so changes to it do not reach the map.
     */
    public List<String> getMarkingFileList() {
        return new ArrayList<>(mMarkingFileIndexToFilePathMap.values());
    }

    /**
     * Builds a flat JSON object of marking number to path, the inverse of setMarkingData. An empty
     * map yields "{}", and a failed put only skips that entry.
     */
    public String getMarkingFileJson() {
        JSONObject markingJson = new JSONObject();

        for (String index : mMarkingFileIndexToFilePathMap.keySet()) {
            try {
                markingJson.put(index, mMarkingFileIndexToFilePathMap.get(index));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return markingJson.toString();
    }

    public boolean isMarkingLoaded() {
        return false;
    }

    /**
     * Resets both the map and the separate count, which can otherwise differ.
     */
    public void removeMarkings() {
        mMarkingFileIndexToFilePathMap.clear();
        mMarkingFilesCount = 0;
    }

    public void setMarkingFilesCount(int count) {
        mMarkingFilesCount = count;
    }

    public boolean isPayed() {
        return mPaidStatus == PAID_STATUS_PAID;
    }

    public boolean isPaidStatusEmpty() {
        return mPaidStatus == PAID_STATUS_EMPTY;
    }

    /**
     * True for every status above 1: PAID_STATUS_REJECTED (2), PAID_STATUS_CASH_EWALLET (10),
     * PAID_STATUS_CARD_PAID (20) and PAID_STATUS_CARD_EWALLET (21). False for PAID (-1), EMPTY (0)
     * and NEED_TO_PAY (1).
     */
    public boolean isPayedWithProblems() {
        return mPaidStatus > 1;
    }

    public void setPaidStatus(int status) {
        mPaidStatus = status;
    }

    public int getPaidStatus() {
        return mPaidStatus;
    }

    public int getSeatsAmount() {
        return mSeatsAmount;
    }

    public double getWeight() {
        return mWeight;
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

    public String getCargoType() {
        return mCargoType;
    }

    public String getPhone() {
        return mPhone;
    }

    public boolean isCanBePrinted() {
        return true;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setIsChecked(boolean check) {
        mIsChecked = check;
    }
    //</editor-fold>

    public String getPaidStatusMessage(Resources res) {
        // Only the status codes 10, 20 and 21 have a message. Any other status, including
        // REJECTED, gives an empty string.
        switch (mPaidStatus) {
            case PAID_STATUS_CASH_EWALLET:
                return res.getString(R.string.rft_paid_problem_cash_no_receipt);
            case PAID_STATUS_CARD_PAID:
                return res.getString(R.string.rft_paid_problem_card_ewallet);
            case PAID_STATUS_CARD_EWALLET:
                return res.getString(R.string.rft_paid_problem_card_no_receipt);
            default:
                return "";
        }
    }

    /**
     * Parses the receipt text as a flat JSON object into a new key-to-string map. An empty or null
     * receipt logs an error and returns an empty map, and a parse error prints its trace and
     * returns the entries read so far.
     */
    public Map<String, String> getChequeMap() {
        Map<String, String> chequeMap = new HashMap<>();
        String jsonString = getMposReceipt();

        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    chequeMap.put(key, jsonObject.getString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "printMrroCheque;receipt is empty");
        }

        return chequeMap;
    }

    /**
     * Deserializes the waybill JSON with Gson on every call and compares the payer type id with
     * "Sender" exactly, case included. With no waybill JSON it returns false.
     */
    public boolean isPayerSender() {
        if (!TextUtils.isEmpty(mDocumentEwJson)) {
            ExpressWaybillModel ew = new Gson().fromJson(mDocumentEwJson, ExpressWaybillModel.class);
            if (ew != null) {
                return ew.getPaymentDetails().getPayerType().getId().equals("Sender");
            }
        }

        return false;
    }

    /**
     * True once setDocumentEwJson stores non-empty text. Both the short constructor and
     * removeEwInfo leave it false.
     */
    public boolean isEwCreated() {
        return !TextUtils.isEmpty(mDocumentEwJson);
    }
}

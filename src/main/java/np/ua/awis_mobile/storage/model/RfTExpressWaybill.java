/*
 * Represents one express waybill attached to a parent record, stored as the parent id plus the raw
 * JSON text. The constructor parses that JSON once into typed fields: reference objects, recipient
 * and sender details, seat count, cost and weights. The getters only return those parsed values.
 * The static from methods move just the parent id and the JSON between cursor rows, ContentValues
 * and objects, so every load parses the JSON again. The checked flag and row number live only in
 * memory, set by the caller, and from(RfTExpressWaybill) never writes them.
 */
package np.ua.awis_mobile.storage.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

import np.ua.awis_mobile.network.model.RefSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RfTExpressWaybill implements Serializable {

    /**
     * Only this field and mJsonData are persisted; every other field is derived from the JSON or
     * set by the caller.
     */
    private String mParentId;
    private String mJsonData;
    private String mEwDocumentNumber;
    private String mEwRef;

    // props form json
    private RefSerializable mSettlementRecipientRef;
    private RefSerializable mAddressRecipientRef;
    private RefSerializable mCounterPartyRecipientRef;
    private RefSerializable mCargoType;
    private RefSerializable mPayerType;
    private RefSerializable mPaymentMethod;
    private RefSerializable mCounterpartyThirdPerson;
    private String mRecipientFio;
    private String mRecipientPhone;
    private String mCargoDescription;
    private String mSenderAddress;
    private String mSenderName;
    private int mSeatsAmount;
    private double mCost;
    private double mFactualWeight;
    private double mVolumetricWeight;
    // not from json
    private boolean mIsChecked = false;
    private int mRowNumber;

    /**
     * Parsing stops at the first missing or mistyped required key. The exception is caught and
     * printed, fields already set keep their values, and the rest stay null or 0. For example, if
     * CargoType is absent, the settlement, address and recipient counterparty refs are set, but
     * cargo type, payer type, payment method, the third-person ref, the names, the phone and the
     * numbers stay unset, and isNeedToPay then returns false.
     */
    public RfTExpressWaybill(String parentId, String jsonData) {
        mParentId = parentId;
        mJsonData = jsonData;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonData);
            mEwDocumentNumber = jsonObject.getString("ExpressWaybillNumber");
            // optString does not throw on a missing key, so the waybill ref, sender address and
            // sender name are optional, while every key read with getString, getJSONObject, getInt
            // or getDouble is required.
            mEwRef = jsonObject.optString("ExpresWaybillRef");
            JSONObject settlementRecipientJsonObject = jsonObject.getJSONObject
                    ("SettlementRecipient");
            // Each nested object is passed to RefSerializable as its JSON text, not as a
            // JSONObject.
            mSettlementRecipientRef = new RefSerializable
                    (settlementRecipientJsonObject.toString());

            JSONObject addressRecipientJsonObject = jsonObject.getJSONObject
                    ("RecipientAddress");
            mAddressRecipientRef = new RefSerializable(addressRecipientJsonObject.toString());

            JSONObject counterPartyRecipientJsonObject = jsonObject.getJSONObject
                    ("CounterpartyRecipient");

            mCounterPartyRecipientRef =
                    new RefSerializable(counterPartyRecipientJsonObject.toString());

            JSONObject cargoTypeJsonObject = jsonObject.getJSONObject("CargoType");
            mCargoType = new RefSerializable(cargoTypeJsonObject.toString());

            JSONObject payerTypeJsonObject = jsonObject.getJSONObject("PayerType");
            mPayerType = new RefSerializable(payerTypeJsonObject.toString());

            JSONObject paymentMethodJsonObject = jsonObject.getJSONObject("PaymentMethod");
            mPaymentMethod = new RefSerializable(paymentMethodJsonObject.toString());

            JSONObject counterpartyThirdPersonJsonObject = jsonObject.getJSONObject(
                    "CounterpartyThirdPerson");
            mCounterpartyThirdPerson = new RefSerializable(counterpartyThirdPersonJsonObject
                    .toString());

            mRecipientFio = jsonObject.getString("RecipientName");
            mRecipientPhone = jsonObject.getString("PhoneRecipient");
            mCargoDescription = jsonObject.getString("CargoDescriptionString");
            mSenderAddress = jsonObject.optString("SenderAddress");
            mSenderName = jsonObject.optString("SenderName");
            mSeatsAmount = jsonObject.getInt("SeatsAmount");
            mCost = jsonObject.getDouble("Cost");
            mFactualWeight = jsonObject.getDouble("FactualWeight");
            mVolumetricWeight = jsonObject.getDouble("VolumetricWeight");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the current row; getColumnIndexOrThrow throws if parent_id or json_data is not in the
     * cursor.
     */
    public static RfTExpressWaybill from(Cursor cursor) {

        String id = cursor.getString(cursor.getColumnIndexOrThrow
                ("parent_id"));
        String jsonForData = cursor.getString(cursor.getColumnIndexOrThrow
                ("json_data"));
        return new RfTExpressWaybill(id, jsonForData);
    }

    /**
     * An absent key gives a null argument to the constructor.
     */
    public static RfTExpressWaybill from(ContentValues cv) {
        String id = cv.getAsString
                ("parent_id");
        String jsonForData = cv.getAsString
                ("json_data");
        return new RfTExpressWaybill(id, jsonForData);
    }

    /**
     * Only the parent id and the JSON text are written, so a waybill that is saved and loaded
     * again comes back with the checked flag false and the row number 0.
     */
    public static ContentValues from(RfTExpressWaybill rfTExpressWaybill) {
        ContentValues cv = new ContentValues();
        cv.put("parent_id", rfTExpressWaybill.getParentId());
        cv.put("json_data", rfTExpressWaybill.getJsonData());
        return cv;
    }

    public String getParentId() {
        return mParentId;
    }

    public String getJsonData() {
        return mJsonData;
    }

    public String getEwDocumentNumber() {
        return mEwDocumentNumber;
    }

    public String getEwRef() {
        return mEwRef;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setIsChecked(boolean isChecked) {
        mIsChecked = isChecked;
    }

    public RefSerializable getSettlementRecipientRef() {
        return mSettlementRecipientRef;
    }

    public RefSerializable getAddressRecipientRef() {
        return mAddressRecipientRef;
    }

    public RefSerializable getCounterPartyRecipientRef() {
        return mCounterPartyRecipientRef;
    }

    public RefSerializable getCargoType() {
        return mCargoType;
    }

    public RefSerializable getPayerType() {
        return mPayerType;
    }

    public RefSerializable getPaymentMethod() {
        return mPaymentMethod;
    }

    public RefSerializable getCounterpartyThirdPerson() {
        return mCounterpartyThirdPerson;
    }

    public String getCargoDescription() {
        return mCargoDescription;
    }

    public String getRecipientFio() {
        return mRecipientFio;
    }

    public String getRecipientPhone() {
        return mRecipientPhone;
    }

    public int getSeatsAmount() {
        return mSeatsAmount;
    }

    public double getCost() {
        return mCost;
    }

    public double getFactualWeight() {
        return mFactualWeight;
    }

    public double getVolumetricWeight() {
        return mVolumetricWeight;
    }

    /**
     * Set by the caller rather than parsed from the JSON; it is 0 until set.
     */
    public void setRowNumber(int rowNumber) {
        mRowNumber = rowNumber;
    }

    public int getRowNumber() {
        return mRowNumber;
    }

    /**
     * Returns false if PayerType or PaymentMethod did not parse. The
     * id comparison is exact and case-sensitive.
     */
    public boolean isNeedToPay() {
        // For example, a payer type id Recipient with a payment method id Cash gives true, while
        // Sender with Cash, or Recipient with any other method, gives false.
        return mPayerType != null && mPaymentMethod != null
                && mPayerType.getId().equals("Recipient") && mPaymentMethod.getId().equals("Cash");
    }

    public String getSenderAddress() {
        return mSenderAddress;
    }

    public String getSenderName() {
        return mSenderName;
    }
}

/*
 * Models one recipient entry of a transportation request. Gson fills the private fields from the
 * JSON keys named in the annotations, the getters expose them, and the Parcelable methods carry
 * the whole object between Android components. Nested references are Ref objects and the extra
 * options are a RecipientDataAdditionalData, and each is parcelled through its own writeToParcel
 * and CREATOR. The Parcel constructor must read the fields in exactly the order writeToParcel
 * writes them, and that order is not the field declaration order. isNeedToPay derives a flag from
 * the payer type and payment method ids.
 */
package np.ua.awis_mobile.network.model.document.tms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class RecipientData implements Parcelable {

    @Expose
    @SerializedName("CityRecipient")
    private Ref mCityRecipient;

    @Expose
    @SerializedName("CounterpartyRecipient")
    private Ref mCounterpartyRecipient;

    /**
     * The JSON key is spelled ExpresWaybillRef while the field and getter use another spelling,
     * and Gson matches the annotation string exactly, so this key must stay as written for the
     * value to bind.
     */
    @Expose
    @SerializedName("ExpresWaybillRef")
    private String mExpressWaybillRef;

    @Expose
    @SerializedName("ExpressWaybillNumber")
    private String mExpressWaybillNumber;

    @Expose
    @SerializedName("RecipientAddress")
    private Ref mRecipientAddress;

    @Expose
    @SerializedName("RecipientName")
    private String mRecipientName;

    @Expose
    @SerializedName("PhoneRecipient")
    private String mPhoneRecipient;

    @Expose
    @SerializedName("CargoType")
    private Ref mCargoType;

    /**
     * Boxed numeric fields stay null when the JSON omits them, and the parcel methods use
     * writeValue and readValue so that null survives a round trip.
     */
    @Expose
    @SerializedName("SeatsAmount")
    private Integer mSeatsAmount;

    @Expose
    @SerializedName("FactualWeight")
    private Float mFactualWeight;

    @Expose
    @SerializedName("VolumetricWeight")
    private Float mVolumetricWeight;

    @Expose
    @SerializedName("Cost")
    private Float mCost;

    @Expose
    @SerializedName("CargoDescriptionString")
    private String mCargoDescriptionString;

    @Expose
    @SerializedName("ServiceType")
    private Ref mServiceType;

    @Expose
    @SerializedName("PayerType")
    private Ref mPayerType;

    @Expose
    @SerializedName("CounterpartyThirdPerson")
    private Ref mCounterpartyThirdPerson;

    @Expose
    @SerializedName("PaymentMethod")
    private Ref mPaymentMethod;

    @Expose
    @SerializedName("AdditionalData")
    private RecipientDataAdditionalData mAdditionalData;

    @Expose
    @SerializedName("SettlementRecipient")
    private Ref mSettlementRecipient;

    /**
     * Gson and callers start from this empty instance, so every field is null until JSON or the
     * setter fills it.
     */
    public RecipientData(){}


    public Ref getCityRecipient() {
        return mCityRecipient;
    }

    public String getExpressWaybillNumber() {
        return mExpressWaybillNumber;
    }

    public Ref getRecipientAddress() {
        return mRecipientAddress;
    }

    public String getRecipientName() {
        return mRecipientName;
    }

    public String getPhoneRecipient() {
        return mPhoneRecipient;
    }

    public Ref getCargoType() {
        return mCargoType;
    }

    public Integer getSeatsAmount() {
        return mSeatsAmount;
    }

    public Float getFactualWeight() {
        return mFactualWeight;
    }

    public Float getVolumetricWeight() {
        return mVolumetricWeight;
    }

    public Float getCost() {
        return mCost;
    }

    public String getCargoDescriptionString() {
        return mCargoDescriptionString;
    }

    public Ref getServiceType() {
        return mServiceType;
    }

    public Ref getPayerType() {
        return mPayerType;
    }

    public Ref getPaymentMethod() {
        return mPaymentMethod;
    }

    public RecipientDataAdditionalData getAdditionalData() {
        return mAdditionalData;
    }

    public Ref getCounterpartyRecipient() {
        return mCounterpartyRecipient;
    }
    public Ref getSettlementRecipient() {
        return mSettlementRecipient;
    }
    public Ref getCounterpartyThirdPerson() {
        return mCounterpartyThirdPerson;
    }

    public String getExpressWaybillRef() {
        return mExpressWaybillRef;
    }

    /**
     * Reads in the same sequence writeToParcel writes: waybill ref and number first, then the
     * refs, strings and values in that method's order. A new field must be added at the same
     * position in both methods, or every later read takes the wrong bytes.
     */
    protected RecipientData(Parcel in) {
        mExpressWaybillRef = in.readString();
        mExpressWaybillNumber = in.readString();
        // Ref's class loader lets the nested parcelable's CREATOR be found, and a null written by
        // writeParcelable reads back as null.
        mCityRecipient = in.readParcelable(Ref.class.getClassLoader());
        mCounterpartyRecipient = in.readParcelable(Ref.class.getClassLoader());
        mRecipientAddress = in.readParcelable(Ref.class.getClassLoader());
        mRecipientName = in.readString();
        mPhoneRecipient = in.readString();
        mCargoType = in.readParcelable(Ref.class.getClassLoader());
        mSeatsAmount = (Integer) in.readValue(Integer.class.getClassLoader());
        mFactualWeight = (Float) in.readValue(Float.class.getClassLoader());
        mVolumetricWeight = (Float) in.readValue(Float.class.getClassLoader());
        mCost = (Float) in.readValue(Float.class.getClassLoader());
        mCargoDescriptionString = in.readString();
        mServiceType = in.readParcelable(Ref.class.getClassLoader());
        mPayerType = in.readParcelable(Ref.class.getClassLoader());
        mCounterpartyThirdPerson = in.readParcelable(Ref.class.getClassLoader());
        mPaymentMethod = in.readParcelable(Ref.class.getClassLoader());
        mAdditionalData = in.readParcelable(RecipientDataAdditionalData.class.getClassLoader());
        mSettlementRecipient = in.readParcelable(Ref.class.getClassLoader());
    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays from a Parcel, for example when
     * this object travels in an Intent extra or Bundle.
     */
    public static final Creator<RecipientData> CREATOR = new Creator<RecipientData>() {
        @Override
        public RecipientData createFromParcel(Parcel in) {
            return new RecipientData(in);
        }

        @Override
        public RecipientData[] newArray(int size) {
            return new RecipientData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // The flags i are passed on to every nested parcelable so they write under the same flags.
        dest.writeString(mExpressWaybillRef);
        dest.writeString(mExpressWaybillNumber);
        dest.writeParcelable(mCityRecipient, i);
        dest.writeParcelable(mCounterpartyRecipient, i);
        dest.writeParcelable(mRecipientAddress, i);
        dest.writeString(mRecipientName);
        dest.writeString(mPhoneRecipient);
        dest.writeParcelable(mCargoType, i);
        dest.writeValue(mSeatsAmount);
        dest.writeValue(mFactualWeight);
        dest.writeValue(mVolumetricWeight);
        dest.writeValue(mCost);
        dest.writeString(mCargoDescriptionString);
        dest.writeParcelable(mServiceType, i);
        dest.writeParcelable(mPayerType, i);
        dest.writeParcelable(mCounterpartyThirdPerson, i);
        dest.writeParcelable(mPaymentMethod, i);
        dest.writeParcelable(mAdditionalData, i);
        dest.writeParcelable(mSettlementRecipient, i);
    }


    /**
     * True only when the payer type id equals "Sender" and the payment method id equals "Cash",
     * compared case sensitively. Both refs must be set and the payer type id must be non-null,
     * because getId is called on each and equals is called on its result. The payment method is
     * read only when the payer matches, so any other payer returns false without touching it.
     */
    public boolean isNeedToPay() {
        return this.getPayerType().getId().equals("Sender") && this.getPaymentMethod().getId().equals("Cash");
    }


    /**
     * The only setter here, so the waybill number can be filled in after parsing; writeToParcel
     * carries it with the rest.
     */
    public void setExpressWaybillNumber(String expressWaybillNumber) {
        mExpressWaybillNumber = expressWaybillNumber;
    }
}

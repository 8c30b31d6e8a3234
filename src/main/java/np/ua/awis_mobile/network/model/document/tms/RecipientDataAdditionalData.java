/*
 * Holds the optional service settings of a recipient entry, such as backward delivery, floor
 * counts and pallet data, as public fields filled by Gson and moved between components as a
 * Parcelable. Every value is boxed or a reference, so a key absent from the JSON stays null
 * instead of defaulting to false or zero. writeToParcel and the Parcel constructor must handle the
 * fields in the same order. The date and the pallet count use their own encodings, and every other
 * field uses writeValue or writeString, both of which keep nulls.
 */
package np.ua.awis_mobile.network.model.document.tms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import np.ua.awis_mobile.network.model.model_util.JsonDateAdapter;

public class RecipientDataAdditionalData implements Parcelable{
    /**
     * JsonDateAdapter is used for this field in place of Gson's built-in date parsing.
     */
    @Expose
    @SerializedName("AddingDate")
    @JsonAdapter(JsonDateAdapter.class)
    public Date addingDate;

    @Expose
    @SerializedName("BackwardDelivery")
    public Boolean backwardDelivery;

    @Expose
    @SerializedName("IsWarehouseAddress")
    public Boolean isWareHouseAddress;

    @Expose
    @SerializedName("BackwardDeliveryPayerType")
    public String backwardDeliveryPayer;

    @Expose
    @SerializedName("BackwardDeliveryCargoType")
    public String backwardDeliveryCargoType;

    @Expose
    @SerializedName("BackwardDeliveryDescription")
    public String backwardDeliveryDescription;

    @Expose
    @SerializedName("BackwardDeliveryCost")
    public Float backwardDeliveryCost;

    @Expose
    @SerializedName("DeliveryByHand")
    public Boolean deliveryByHand;

    @Expose
    @SerializedName("SaturdayDelivery")
    public Boolean saturdayDelivery;

    @Expose
    @SerializedName("Palletizing")
    public Boolean palletizing;

    @Expose
    @SerializedName("PalletsAmount")
    public Number palletsAmount;

    @Expose
    @SerializedName("PickAttorney")
    public Boolean pickAttorney;

    @Expose
    @SerializedName("AmountOfUnitsForwarding")
    public String amountOfUnitsForwarding;

    @Expose
    @SerializedName("ExpressPallet")
    public Boolean expressPallet;

    @Expose
    @SerializedName("SameDayDelivery")
    public Boolean sameDayDelivery;

    @Expose
    @SerializedName("NumberOfFloorsDescent")
    public Integer numberOfFloorsDescent;

    @Expose
    @SerializedName("NumberOfFloorsLifting")
    public Integer numberOfFloorsLifting;

    @Expose
    @SerializedName("FillingWarranty")
    public Boolean fillingWarranty;

    @Expose
    @SerializedName("ElevatorSender")
    public Boolean elevatorSender;

    @Expose
    @SerializedName("ElevatorRecipient")
    public Boolean elevatorRecipient;

    @Expose
    @SerializedName("AfterpaymentOnGoodsCost")
    public Float afterpaymentOnGoodsCost;

    /**
     * The empty constructor used by Gson, so every field starts null.
     */
    public RecipientDataAdditionalData() {

    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // A null date is written as -1 and any other date as its epoch milliseconds. For example,
        // a Date of 1000 ms writes 1000, which the Parcel constructor turns back into new
        // Date(1000).
        dest.writeLong(addingDate != null ? addingDate.getTime() : -1);
        dest.writeValue(backwardDelivery);
        dest.writeValue(isWareHouseAddress);
        dest.writeString(backwardDeliveryPayer);
        dest.writeString(backwardDeliveryCargoType);
        dest.writeString(backwardDeliveryDescription);
        dest.writeValue(backwardDeliveryCost);
        dest.writeValue(deliveryByHand);
        dest.writeValue(saturdayDelivery);
        dest.writeValue(palletizing);
        // Number is Serializable, so writeSerializable carries whatever concrete subclass is held,
        // or null, and the constructor casts the result back to Number.
        dest.writeSerializable(palletsAmount);
        dest.writeValue(pickAttorney);
        dest.writeString(amountOfUnitsForwarding);
        dest.writeValue(expressPallet);
        dest.writeValue(sameDayDelivery);
        dest.writeValue(numberOfFloorsDescent);
        dest.writeValue(numberOfFloorsLifting);
        dest.writeValue(fillingWarranty);
        dest.writeValue(elevatorSender);
        dest.writeValue(elevatorRecipient);
        dest.writeValue(afterpaymentOnGoodsCost);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirrors writeToParcel step for step, so a field added to one method must go in at the same
     * position in the other.
     */
    protected RecipientDataAdditionalData(Parcel in) {
        long tmpAddingDate = in.readLong();
        // -1 is the marker writeToParcel uses for a missing date, so it maps back to null.
        addingDate = tmpAddingDate == -1 ? null : new Date(tmpAddingDate);
        backwardDelivery = (Boolean) in.readValue(Boolean.class.getClassLoader());
        isWareHouseAddress = (Boolean) in.readValue(Boolean.class.getClassLoader());
        backwardDeliveryPayer = in.readString();
        backwardDeliveryCargoType = in.readString();
        backwardDeliveryDescription = in.readString();
        backwardDeliveryCost = (Float) in.readValue(Float.class.getClassLoader());
        deliveryByHand = (Boolean) in.readValue(Boolean.class.getClassLoader());
        saturdayDelivery = (Boolean) in.readValue(Boolean.class.getClassLoader());
        palletizing = (Boolean) in.readValue(Boolean.class.getClassLoader());
        palletsAmount = (Number) in.readSerializable();
        pickAttorney = (Boolean) in.readValue(Boolean.class.getClassLoader());
        amountOfUnitsForwarding = in.readString();
        expressPallet = (Boolean) in.readValue(Boolean.class.getClassLoader());
        sameDayDelivery = (Boolean) in.readValue(Boolean.class.getClassLoader());
        numberOfFloorsDescent = (Integer) in.readValue(Integer.class.getClassLoader());
        numberOfFloorsLifting = (Integer) in.readValue(Integer.class.getClassLoader());
        fillingWarranty = (Boolean) in.readValue(Boolean.class.getClassLoader());
        elevatorSender = (Boolean) in.readValue(Boolean.class.getClassLoader());
        elevatorRecipient = (Boolean) in.readValue(Boolean.class.getClassLoader());
        afterpaymentOnGoodsCost = (Float) in.readValue(Float.class.getClassLoader());
    }

    /**
     * RecipientData's Parcel constructor reaches this CREATOR through readParcelable to rebuild
     * the nested object.
     */
    public static final Creator<RecipientDataAdditionalData> CREATOR = new Creator<RecipientDataAdditionalData>() {
        @Override
        public RecipientDataAdditionalData createFromParcel(Parcel in) {
            return new RecipientDataAdditionalData(in);
        }

        @Override
        public RecipientDataAdditionalData[] newArray(int size) {
            return new RecipientDataAdditionalData[size];
        }
    };
}

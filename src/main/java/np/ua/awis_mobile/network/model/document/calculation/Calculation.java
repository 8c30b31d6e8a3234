/*
 * Models a shipping cost calculation that Gson turns into JSON and reads back, and that Android
 * passes between components as a Parcelable. Gson maps each field to the key in its SerializedName
 * annotation and reads the date through JsonDateAdapter. getObjectName and getRequestPath give the
 * Objectable side a fixed object name and endpoint path for this type. A new instance starts with
 * the current time, the CARGO cargo type, one seat and the DOORS_WAREHOUSE service type, so
 * callers set only what differs. The Parcel constructor and writeToParcel must visit the same
 * fields in the same order, and the transient fields travel through neither JSON nor the parcel.
 */
package np.ua.awis_mobile.network.model.document.calculation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.network.model.model_util.JsonDateAdapter;
import np.ua.awis_mobile.network.model.model_util.Objectable;
import np.ua.awis_mobile.network.model.model_util.Ref;

public class Calculation implements Objectable, Parcelable {
    /**
     * Static, so every instance reports the same name through getObjectName.
     */
    private static final String objectName = "Document.Calculations";
    /**
     * Android finds this public static CREATOR by name to rebuild instances from a Parcel;
     * newArray only allocates the array and leaves every slot null.
     */
    public static final Parcelable.Creator<Calculation> CREATOR = new Parcelable.Creator<Calculation>() {
        @Override
        public Calculation createFromParcel(Parcel source) {
            return new Calculation(source);
        }

        @Override
        public Calculation[] newArray(int size) {
            return new Calculation[size];
        }
    };
    /*
            * Date of calculation
            * */
    @JsonAdapter(JsonDateAdapter.class)
    @SerializedName("DateTime")
    private Date dateTime = new Date();
    //here is some additional fields
    @SerializedName("CheckWeight")
    private Number checkWeight;
    /**
     * Defaults to the predefined CARGO reference, so a calculation sent without a call to
     * setCargoType still carries a cargo type.
     */
    @SerializedName("CargoType")
    private Ref cargoType = PredefinedValues.CargoType.CARGO.getRef();
    /**
     * Starts as the Integer 1; any Number subtype set later keeps its concrete class through the
     * parcel, because it is written with writeSerializable.
     */
    @SerializedName("SeatsAmount")
    private Number seatsAmount = 1;
    /**
     * Defaults to the predefined DOORS_WAREHOUSE reference; setServiceType replaces it, and
     * passing null removes it.
     */
    @SerializedName("ServiceType")
    private Ref serviceType = PredefinedValues.ServiceType.DOORS_WAREHOUSE.getRef();
    /*
        DELIVERY SERVICES
     */
    @Expose
    @SerializedName("OwnerDocument")
    private Ref ownerDocument;
    /**
     * Expose matters only to a Gson instance built to exclude fields that lack it; a default Gson
     * serializes every non-transient field, whether or not it is marked.
     */
    @Expose
    @SerializedName("ObjectRef")
    private Ref objectRef;
    @Expose
    @SerializedName("CarCall")
    private Boolean carCall;
    @Expose
    @SerializedName("CarCallTime")
    private Number carCallTime;
    @Expose
    @SerializedName("MileageOnIntercity")
    private Number mileageOnIntercity;
    @Expose
    @SerializedName("PalletsAmount")
    private Number palletsAmount;
    @Expose
    @SerializedName("Redelivery")
    private Boolean redelivery;
    @Expose
    @SerializedName("AfterpaymentOnGoodsCost")
    private Number afterpaymentOnGoodsCost;
    @Expose
    @SerializedName("Palletizing")
    private Boolean palletizing;
    @Expose
    @SerializedName("PalletTransportation")
    private Boolean palletTransportation;
    @Expose
    @SerializedName("Downtime")
    private Number downtime;
    @Expose
    @SerializedName("SaturdayDelivery")
    private Boolean saturdayDelivery;
    @Expose
    @SerializedName("Redirecting")
    private Boolean redirecting;
    @Expose
    @SerializedName("Forwarding")
    private Boolean forwarding;
    @Expose
    @SerializedName("NumberOfFloorsLifting")
    private Number numberOfFloorsLifting;
    @Expose
    @SerializedName("SameDayDelivery")
    private Boolean sameDayDelivery;
    @Expose
    @SerializedName("SameDayDeliveryStandart")
    private Boolean sameDayDeliveryStandart;
    @Expose
    @SerializedName("AmountFloorDescent")
    private Number amountFloorDescent;
    @Expose
    @SerializedName("CreditDocuments")
    private Boolean creditDocuments;
    @Expose
    @SerializedName("AmountOfUnitsForwarding")
    private Number amountOfUnitsForwarding;
    @Expose
    @SerializedName("SumDiscountOneTime")
    private Number sumDiscountOneTime;
    @Expose
    @SerializedName("Rerouting")
    private Boolean rerouting;
    @Expose
    @SerializedName("DeliveryByHand")
    private Boolean deliveryByHand;
    @Expose
    @SerializedName("PickAttorney")
    private Boolean pickAttorney;
    @Expose
    @SerializedName("ExpressPallet")
    private Boolean expressPallet;
    @Expose
    @SerializedName("AddressDocumentDelivery")
    private Boolean addressDocumentDelivery;
    @Expose
    @SerializedName("Promocode")
    private String promocode;
    @Expose
    @SerializedName("ErrorMsg")
    private String errorMsg;
    @Expose
    @SerializedName("AmountOfFreight")
    private Number amountOfFreight;

    @Expose
    @SerializedName("SupermarketSurcharge")
    private Boolean supermarketSurcharge;

    //private wo Expose
    private transient String deliveryBranch;

    /*
        CALCULATION TABLE
     */
    @SerializedName("CitySender")
    private Ref citySender;
    @SerializedName("CityRecipient")
    private Ref cityRecepient;
    @SerializedName("CounterpartySender")
    private Ref counterpartySender;
    @SerializedName("CounterpartyRecipient")
    private Ref counterpartyRecipient;
    /**
     * Travels under the JSON key FactualWeight, not under the transient factualWeight field below;
     * set it through setWeight, which also fills calculatedWeight.
     */
    @SerializedName("FactualWeight")
    private Number weight;
    @SerializedName("CalculatedWeight")
    private Number calculatedWeight;
    @SerializedName("Cost")
    private Number cost;
    @SerializedName("ValuablePapersCost")
    private Number valuablePapersCost;

    /**
     * Lives only in memory: being transient, Gson skips it, and writeToParcel does not write it,
     * so a copy rebuilt from a parcel has it null and its getter returns 0.
     */
    private transient Number factualWeight;
    /**
     * Same in-memory-only rules as factualWeight: not serialized, not parcelled, and read as 0
     * when unset.
     */
    private transient Number volumetricWeight;

    /**
     * Gson calls this no-argument constructor, so the field initializers run first and their
     * defaults stay in place for any key missing from the JSON.
     */
    public Calculation() {
    }

    public Number getCheckWeight() {
        return checkWeight;
    }

    public void setCheckWeight(Number checkWeight) {
        this.checkWeight = checkWeight;
    }

    public Number getAfterpaymentOnGoodsCost() {
        return afterpaymentOnGoodsCost;
    }

    public void setAfterpaymentOnGoodsCost(Number afterpaymentOnGoodsCost) {
        this.afterpaymentOnGoodsCost = afterpaymentOnGoodsCost;
    }

    public void setOwnerDocument(Ref ownerDocument) {
        this.ownerDocument = ownerDocument;
    }

    public void setObjectRef(Ref objectRef) {
        this.objectRef = objectRef;
    }

    public void setCarCall(Boolean carCall) {
        this.carCall = carCall;
    }

    public void setCarCallTime(Number carCallTime) {
        this.carCallTime = carCallTime;
    }

    public void setMileageOnIntercity(Number mileageOnIntercity) {
        this.mileageOnIntercity = mileageOnIntercity;
    }

    public void setPalletsAmount(Number palletsAmount) {
        this.palletsAmount = palletsAmount;
    }

    public void setRedelivery(Boolean redelivery) {
        this.redelivery = redelivery;
    }

    public void setPalletizing(Boolean palletizing) {
        this.palletizing = palletizing;
    }

    public void setPalletTransportation(Boolean palletTransportation) {
        this.palletTransportation = palletTransportation;
    }

    public void setDowntime(Number downtime) {
        this.downtime = downtime;
    }

    public void setSaturdayDelivery(Boolean saturdayDelivery) {
        this.saturdayDelivery = saturdayDelivery;
    }

    public void setRedirecting(Boolean redirecting) {
        this.redirecting = redirecting;
    }

    public void setForwarding(Boolean forwarding) {
        this.forwarding = forwarding;
    }

    public void setNumberOfFloorsLifting(Number numberOfFloorsLifting) {
        this.numberOfFloorsLifting = numberOfFloorsLifting;
    }

    public void setSameDayDelivery(Boolean sameDayDelivery) {
        this.sameDayDelivery = sameDayDelivery;
    }

    public void setSameDayDeliveryStandart(Boolean sameDayDeliveryStandart) {
        this.sameDayDeliveryStandart = sameDayDeliveryStandart;
    }

    public void setAmountFloorDescent(Number amountFloorDescent) {
        this.amountFloorDescent = amountFloorDescent;
    }

    public void setCreditDocuments(Boolean creditDocuments) {
        this.creditDocuments = creditDocuments;
    }

    public void setAmountOfUnitsForwarding(Number amountOfUnitsForwarding) {
        this.amountOfUnitsForwarding = amountOfUnitsForwarding;
    }

    public void setSumDiscountOneTime(Number sumDiscountOneTime) {
        this.sumDiscountOneTime = sumDiscountOneTime;
    }

    public void setRerouting(Boolean rerouting) {
        this.rerouting = rerouting;
    }

    public void setDeliveryByHand(Boolean deliveryByHand) {
        this.deliveryByHand = deliveryByHand;
    }

    public void setPickAttorney(Boolean pickAttorney) {
        this.pickAttorney = pickAttorney;
    }

    public void setExpressPallet(Boolean expressPallet) {
        this.expressPallet = expressPallet;
    }

    public void setAddressDocumentDelivery(Boolean addressDocumentDelivery) {
        this.addressDocumentDelivery = addressDocumentDelivery;
    }

    public void setPromocode(String promocode) {
        this.promocode = promocode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setAmountOfFreight(Number amountOfFreight) {
        this.amountOfFreight = amountOfFreight;
    }

    public void setSupermarketSurcharge(Boolean supermarketSurcharge) {
        this.supermarketSurcharge = supermarketSurcharge;
    }

    /**
     * setWeight overwrites this value, so call this after setWeight when the calculated weight
     * must differ from the factual one.
     */
    public void setCalculatedWeight(Number calculatedWeight) {
        this.calculatedWeight = calculatedWeight;
    }

    /**
     * deliveryBranch is transient and not parcelled, so it is lost both in JSON and in a parcel
     * round trip.
     */
    public String getDeliveryBranch() {
        return deliveryBranch;
    }

    public void setDeliveryBranch(String deliveryBranch) {
        this.deliveryBranch = deliveryBranch;
    }

    public Number getCost() {
        return cost;
    }

    public void setCost(Number cost) {
        this.cost = cost;
    }

    public Number getValuablePapersCost() {
        return valuablePapersCost;
    }

    public void setValuablePapersCost(Number valuablePapersCost) {
        this.valuablePapersCost = valuablePapersCost;
    }

    /**
     * Returns 0 instead of null so callers can compute without a null check; the 0 is an Integer,
     * so read it with a conversion such as floatValue rather than a cast to Float.
     */
    public Number getFactualWeight() {
        return factualWeight == null ? 0 : factualWeight;
    }

    public void setFactualWeight(Number factualWeight) {
        this.factualWeight = factualWeight;
    }

    /**
     * Same null-to-0 rule as getFactualWeight, with the same Integer caveat for the returned 0.
     */
    public Number getVolumetricWeight() {
        return volumetricWeight == null ? 0 : volumetricWeight;
    }

    public void setVolumetricWeight(Number volumetricWeight) {
        this.volumetricWeight = volumetricWeight;
    }

    public Number getWeight() {
        return weight;
    }

    /**
     * Copies the value into both fields. For example, setWeight(5) then setCalculatedWeight(6)
     * sends FactualWeight 5 and CalculatedWeight 6, while the reverse order sends 5 for both.
     */
    public void setWeight(Number weight) {
        this.weight = weight;
        this.calculatedWeight = weight;
    }

    public Ref getServiceType() {
        return serviceType;
    }

    public void setServiceType(Ref serviceType) {
        this.serviceType = serviceType;
    }

    public Ref getCounterpartyRecipient() {
        return counterpartyRecipient;
    }

    public void setCounterpartyRecipient(Ref counterpartyRecipient) {
        this.counterpartyRecipient = counterpartyRecipient;
    }

    public Ref getCounterpartySender() {
        return counterpartySender;
    }

    public void setCounterpartySender(Ref counterpartySender) {
        this.counterpartySender = counterpartySender;
    }

    public Date getDateTime() {
        return dateTime;
    }

    /**
     * Accepts null; writeToParcel then writes the -1 marker, and the Parcel constructor reads it
     * back as null.
     */
    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public Ref getCitySender() {
        return citySender;
    }

    public void setCitySender(Ref citySender) {
        this.citySender = citySender;
    }

    public Ref getCityRecepient() {
        return cityRecepient;
    }

    public void setCityRecepient(Ref cityRecepient) {
        this.cityRecepient = cityRecepient;
    }

    public Ref getCargoType() {
        return cargoType;
    }

    public void setCargoType(Ref cargoType) {
        this.cargoType = cargoType;
    }

    public Number getSeatsAmount() {
        return seatsAmount;
    }

    public void setSeatsAmount(Number seatsAmount) {
        this.seatsAmount = seatsAmount;
    }

    @Override
    public String getObjectName() {
        return objectName;
    }

    @Override
    public Ref getRef() {
        // Builds a fresh Ref from this object on every call, so two calls return distinct Ref
        // instances.
        return new Ref(this);
    }

    @Override
    public String getRequestPath() {
        // The same fixed path for every instance, independent of any field value.
        return "/Pricing/Calculations";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in one method but not the other shifts every later read onto the wrong value or
     * type.
     */
    protected Calculation(Parcel in) {
        long tmpDateTime = in.readLong();
        // -1 is the marker writeToParcel writes for a null date, so null survives the round trip;
        // a date whose epoch milliseconds are exactly -1 also comes back as null.
        this.dateTime = tmpDateTime == -1 ? null : new Date(tmpDateTime);
        // readParcelable gives null when writeParcelable was passed null, so optional references
        // stay optional.
        this.ownerDocument = in.readParcelable(Ref.class.getClassLoader());
        this.objectRef = in.readParcelable(Ref.class.getClassLoader());
        // readValue restores null as well as true or false, which keeps the three states of a
        // Boolean that a primitive boolean read would collapse.
        this.carCall = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // readSerializable returns the same Number subtype that was written, or null, so the cast
        // to Number holds for every value writeToParcel can produce.
        this.carCallTime = (Number) in.readSerializable();
        this.mileageOnIntercity = (Number) in.readSerializable();
        this.palletsAmount = (Number) in.readSerializable();
        this.redelivery = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.afterpaymentOnGoodsCost = (Number) in.readSerializable();
        this.palletizing = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.palletTransportation = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.downtime = (Number) in.readSerializable();
        this.saturdayDelivery = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.redirecting = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.forwarding = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.numberOfFloorsLifting = (Number) in.readSerializable();
        this.sameDayDelivery = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.sameDayDeliveryStandart = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.amountFloorDescent = (Number) in.readSerializable();
        this.creditDocuments = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.amountOfUnitsForwarding = (Number) in.readSerializable();
        this.sumDiscountOneTime = (Number) in.readSerializable();
        this.rerouting = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.deliveryByHand = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.pickAttorney = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.expressPallet = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.addressDocumentDelivery = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // readString restores a null written by writeString as null rather than as an empty
        // string.
        this.promocode = in.readString();
        this.errorMsg = in.readString();
        this.amountOfFreight = (Number) in.readSerializable();
        this.supermarketSurcharge = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.citySender = in.readParcelable(Ref.class.getClassLoader());
        this.cityRecepient = in.readParcelable(Ref.class.getClassLoader());
        this.counterpartySender = in.readParcelable(Ref.class.getClassLoader());
        this.counterpartyRecipient = in.readParcelable(Ref.class.getClassLoader());
        this.cargoType = in.readParcelable(Ref.class.getClassLoader());
        // The parcelled value replaces the field default of 1, including a null if null was
        // written.
        this.seatsAmount = (Number) in.readSerializable();
        this.serviceType = in.readParcelable(Ref.class.getClassLoader());
        this.weight = (Number) in.readSerializable();
        this.calculatedWeight = (Number) in.readSerializable();
        this.cost = (Number) in.readSerializable();
        this.valuablePapersCost = (Number) in.readSerializable();
    }

    @Override
    public int describeContents() {
        // 0 because none of the written values is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes epoch milliseconds, or the -1 marker for a null date; the Parcel constructor
        // turns that marker back into null.
        dest.writeLong(this.dateTime != null ? this.dateTime.getTime() : -1);
        // Each write below must stay in the same position as its matching read in the Parcel
        // constructor.
        dest.writeParcelable(this.ownerDocument, flags);
        dest.writeParcelable(this.objectRef, flags);
        // writeValue tags the value with its type, so a null Boolean is written as null and read
        // back as null.
        dest.writeValue(this.carCall);
        // writeSerializable stores the concrete class of the Number, so an Integer comes back as
        // an Integer and a Double as a Double.
        dest.writeSerializable(this.carCallTime);
        dest.writeSerializable(this.mileageOnIntercity);
        dest.writeSerializable(this.palletsAmount);
        dest.writeValue(this.redelivery);
        dest.writeSerializable(this.afterpaymentOnGoodsCost);
        dest.writeValue(this.palletizing);
        dest.writeValue(this.palletTransportation);
        dest.writeSerializable(this.downtime);
        dest.writeValue(this.saturdayDelivery);
        dest.writeValue(this.redirecting);
        dest.writeValue(this.forwarding);
        dest.writeSerializable(this.numberOfFloorsLifting);
        dest.writeValue(this.sameDayDelivery);
        dest.writeValue(this.sameDayDeliveryStandart);
        dest.writeSerializable(this.amountFloorDescent);
        dest.writeValue(this.creditDocuments);
        dest.writeSerializable(this.amountOfUnitsForwarding);
        dest.writeSerializable(this.sumDiscountOneTime);
        dest.writeValue(this.rerouting);
        dest.writeValue(this.deliveryByHand);
        dest.writeValue(this.pickAttorney);
        dest.writeValue(this.expressPallet);
        dest.writeValue(this.addressDocumentDelivery);
        dest.writeString(this.promocode);
        dest.writeString(this.errorMsg);
        dest.writeSerializable(this.amountOfFreight);
        dest.writeValue(this.supermarketSurcharge);
        dest.writeParcelable(this.citySender, flags);
        dest.writeParcelable(this.cityRecepient, flags);
        dest.writeParcelable(this.counterpartySender, flags);
        dest.writeParcelable(this.counterpartyRecipient, flags);
        dest.writeParcelable(this.cargoType, flags);
        dest.writeSerializable(this.seatsAmount);
        dest.writeParcelable(this.serviceType, flags);
        dest.writeSerializable(this.weight);
        dest.writeSerializable(this.calculatedWeight);
        dest.writeSerializable(this.cost);
        dest.writeSerializable(this.valuablePapersCost);
    }

    /**
     * Multiplies the three sides and divides by 4000. For example, 40 * 30 * 20 = 24000 gives 6.
     */
    public static float getCalculatedValumetricWeigth(float length, float width, float height){
        return (length * width * height)/4000f;
    }
}

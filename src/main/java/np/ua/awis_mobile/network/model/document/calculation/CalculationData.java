/*
 * Holds one calculation record that Gson reads from and writes to JSON, with each exposed field
 * bound to a server key by @SerializedName, and that Android can pass between components as a
 * Parcelable. The Parcel constructor and writeToParcel walk the same field sequence, so the two
 * must stay in lockstep. equals and hashCode cover that same set of fields. backwardDelivery sits
 * outside all of these paths: it is transient, is never parceled or compared, and is only set and
 * read locally, with a zero fallback. The Objectable methods return a fixed object name, a fixed
 * request path and a Ref built from this instance.
 */
package np.ua.awis_mobile.network.model.document.calculation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Objectable;
import np.ua.awis_mobile.network.model.model_util.Ref;

/**
 * Each Number field keeps whatever boxed subclass it was given (Integer, Float, Double and so on).
 * That subclass matters later, because equals, hashCode and the Parcel round-trip all preserve it
 * rather than normalising it.
 */
public class CalculationData implements Objectable,Parcelable {

    /**
     * Android looks up this static CREATOR by name when unparceling. createFromParcel delegates to
     * the Parcel constructor, so any change to the read order there must be mirrored in
     * writeToParcel.
     */
    public static final Parcelable.Creator<CalculationData> CREATOR = new Parcelable.Creator<CalculationData>() {
        public CalculationData createFromParcel(Parcel in) {
            return new CalculationData(in);
        }

        // Used when unparceling typed arrays, and returns an array of null slots of the requested
        // size; for example, size 3 gives three nulls that the framework then fills.
        public CalculationData[] newArray(int size) {
            return new CalculationData[size];
        }
    };
    /**
     * Shared by getObjectName and the static getObjectClassName, so callers with or without an
     * instance see the same name.
     */
    private static final String objectName = "Document.Calculations";
    @Expose
    @SerializedName("InitialInsurance")
    private Number initialInsurance;
    @Expose
    @SerializedName("InitialSaturdayDelivery")
    private Number initialSaturdayDelivery;
    @Expose
    @SerializedName("SaturdayDelivery")
    private Number saturdayDelivery;
    @Expose
    @SerializedName("Palletizing")
    private Number palletizing;
    @Expose
    @SerializedName("Storage")
    private Number storage;
    @Expose
    @SerializedName("Packaging")
    private Number packaging;
    @Expose
    @SerializedName("WithoutDiscounts")
    private Number withoutDiscounts;
    @Expose
    @SerializedName("FloorLifting")
    private Number floorLifting;
    @Expose
    @SerializedName("Afterpayment")
    private Number afterpayment;
    @Expose
    @SerializedName("DeliveryByHand")
    private Number deliveryByHand;
    /**
     * The only String among the exposed values, so it is parceled with writeString and readString
     * rather than the serializable calls used for the numbers.
     */
    @Expose
    @SerializedName("DecryptionOfCost")
    private String decryptionOfCost;
    @Expose
    @SerializedName("Forwarding")
    private Number forwarding;
    @Expose
    @SerializedName("InitialCreditDocuments")
    private Number initialCreditDocuments;
    @Expose
    @SerializedName("InitialForServices")
    private Number initialForServices;
    @Expose
    @SerializedName("SignedDocuments")
    private Number signedDocuments;
    @Expose
    @SerializedName("InitialSuperMarket")
    private Number initialSuperMarket;
    @Expose
    @SerializedName("ForServices")
    private Number forServices;
    /**
     * The only Boolean field, so it travels through the Parcel with writeValue and readValue,
     * which also carry null.
     */
    @Expose
    @SerializedName("SurchargeSuperMarket")
    private Boolean surchargeSuperMarket;
    @Expose
    @SerializedName("AmountFloorDescent")
    private Number amountFloorDescent;
    @Expose
    @SerializedName("CreditDocuments")
    private Number creditDocuments;
    @Expose
    @SerializedName("PretensionSum")
    private Number pretensionSum;
    @Expose
    @SerializedName("InitialAmountFloorDescent")
    private Number initialAmountFloorDescent;
    @Expose
    @SerializedName("SuperMarket")
    private Number superMarket;
    @Expose
    @SerializedName("ForMachineStop")
    private Number forMachineStop;
    @Expose
    @SerializedName("PickAttorney")
    private Number pickAttorney;
    /**
     * amount is the only field that has a Float setter next to its Number one.
     */
    @Expose
    @SerializedName("Amount")
    private Number amount;
    @Expose
    @SerializedName("SurchargeMileageOutsideCity")
    private Number surchargeMileageOutsideCity;
    @Expose
    @SerializedName("Discounts")
    private Number discounts;
    /**
     * A nested reference object, parceled through its own Parcelable implementation and compared
     * with Ref.equals.
     */
    @Expose
    @SerializedName("CategoryPriceList")
    private Ref categoryPriceList;
    @Expose
    @SerializedName("Insurance")
    private Number insurance;
    @Expose
    @SerializedName("MoneyTransfer")
    private Number moneyTransfer;
    @Expose
    @SerializedName("Commission")
    private Number commission;
    @Expose
    @SerializedName("StorageSum")
    private Number storageSum;
    /**
     * transient keeps Gson from reading or writing this value. It is also left out of the Parcel,
     * equals and hashCode, so it is lost when the object is parceled, and two objects that differ
     * only here compare equal.
     */
    private transient Number backwardDelivery;

    /**
     * Leaves every field null. Gson can use this no-arg constructor to create the instance before
     * filling fields from JSON, so keys missing from the JSON stay null.
     */
    public CalculationData() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel has no keys, so
     * swapping two lines on either side would assign one field's bytes to another field or fail
     * the cast.
     */
    protected CalculationData(Parcel in) {
        // readSerializable returns the same Number subclass that was written: an Integer 5 comes
        // back as Integer 5, and a null written at this position reads back as null.
        initialInsurance = (Number) in.readSerializable();
        initialSaturdayDelivery = (Number) in.readSerializable();
        saturdayDelivery = (Number) in.readSerializable();
        palletizing = (Number) in.readSerializable();
        storage = (Number) in.readSerializable();
        packaging = (Number) in.readSerializable();
        withoutDiscounts = (Number) in.readSerializable();
        floorLifting = (Number) in.readSerializable();
        afterpayment = (Number) in.readSerializable();
        deliveryByHand = (Number) in.readSerializable();
        decryptionOfCost = in.readString();
        forwarding = (Number) in.readSerializable();
        initialCreditDocuments = (Number) in.readSerializable();
        initialForServices = (Number) in.readSerializable();
        signedDocuments = (Number) in.readSerializable();
        initialSuperMarket = (Number) in.readSerializable();
        forServices = (Number) in.readSerializable();
        // Boolean's class loader is enough for readValue because the stored value is a boxed
        // Boolean or null.
        surchargeSuperMarket = (Boolean) in.readValue(Boolean.class.getClassLoader());
        amountFloorDescent = (Number) in.readSerializable();
        creditDocuments = (Number) in.readSerializable();
        pretensionSum = (Number) in.readSerializable();
        initialAmountFloorDescent = (Number) in.readSerializable();
        superMarket = (Number) in.readSerializable();
        forMachineStop = (Number) in.readSerializable();
        pickAttorney = (Number) in.readSerializable();
        amount = (Number) in.readSerializable();
        surchargeMileageOutsideCity = (Number) in.readSerializable();
        discounts = (Number) in.readSerializable();
        // readParcelable needs Ref's class loader to find Ref's CREATOR. A null written by
        // writeParcelable reads back as null.
        categoryPriceList = in.readParcelable(Ref.class.getClassLoader());
        insurance = (Number) in.readSerializable();
        moneyTransfer = (Number) in.readSerializable();
        commission = (Number) in.readSerializable();
        storageSum = (Number) in.readSerializable();
    }

    public Number getStorageSum() {
        return storageSum;
    }

    /**
     * storageSum, like moneyTransfer and commission, has only a Number setter, so any numeric
     * subclass is accepted and stored as given.
     */
    public void setStorageSum(Number storageSum) {
        this.storageSum = storageSum;
    }

    /**
     * Substitutes 0 for an unset value so callers can do arithmetic without a null check. The
     * fallback is a boxed Integer, while a stored value keeps its own subclass; for example, a
     * stored Double 12.5 returns Double 12.5.
     */
    public Number getBackwardDelivery() {
        return backwardDelivery == null ? 0 : backwardDelivery;
    }

    /**
     * Accepts null. Because the getter then reports 0, callers cannot tell an unset value from an
     * explicit zero.
     */
    public void setBackwardDelivery(Number backwardDelivery) {
        this.backwardDelivery = backwardDelivery;
    }

    /**
     * Most numeric fields have both a Number setter and an Integer setter, and both only assign.
     * For setInitialInsurance(5) or setInitialInsurance(null), Java picks the Integer overload as
     * the more specific one. A double argument such as 5.0 boxes to Double and matches only the
     * Number overload.
     */
    public void setInitialInsurance(Number initialInsurance) {
        this.initialInsurance = initialInsurance;
    }

    public void setInitialSaturdayDelivery(Number initialSaturdayDelivery) {
        this.initialSaturdayDelivery = initialSaturdayDelivery;
    }

    public void setSaturdayDelivery(Number saturdayDelivery) {
        this.saturdayDelivery = saturdayDelivery;
    }

    public void setPalletizing(Number palletizing) {
        this.palletizing = palletizing;
    }

    public void setStorage(Number storage) {
        this.storage = storage;
    }

    public void setPackaging(Number packaging) {
        this.packaging = packaging;
    }

    public void setWithoutDiscounts(Number withoutDiscounts) {
        this.withoutDiscounts = withoutDiscounts;
    }

    public void setFloorLifting(Number floorLifting) {
        this.floorLifting = floorLifting;
    }

    public void setAfterpayment(Number afterpayment) {
        this.afterpayment = afterpayment;
    }

    public void setDeliveryByHand(Number deliveryByHand) {
        this.deliveryByHand = deliveryByHand;
    }

    public void setForwarding(Number forwarding) {
        this.forwarding = forwarding;
    }

    public void setInitialCreditDocuments(Number initialCreditDocuments) {
        this.initialCreditDocuments = initialCreditDocuments;
    }

    public void setInitialForServices(Number initialForServices) {
        this.initialForServices = initialForServices;
    }

    public void setSignedDocuments(Number signedDocuments) {
        this.signedDocuments = signedDocuments;
    }

    public void setInitialSuperMarket(Number initialSuperMarket) {
        this.initialSuperMarket = initialSuperMarket;
    }

    public void setForServices(Number forServices) {
        this.forServices = forServices;
    }

    public void setAmountFloorDescent(Number amountFloorDescent) {
        this.amountFloorDescent = amountFloorDescent;
    }

    public void setCreditDocuments(Number creditDocuments) {
        this.creditDocuments = creditDocuments;
    }

    public void setPretensionSum(Number pretensionSum) {
        this.pretensionSum = pretensionSum;
    }

    public void setInitialAmountFloorDescent(Number initialAmountFloorDescent) {
        this.initialAmountFloorDescent = initialAmountFloorDescent;
    }

    public void setSuperMarket(Number superMarket) {
        this.superMarket = superMarket;
    }

    public void setForMachineStop(Number forMachineStop) {
        this.forMachineStop = forMachineStop;
    }

    public void setPickAttorney(Number pickAttorney) {
        this.pickAttorney = pickAttorney;
    }

    public void setAmount(Number amount) {
        this.amount = amount;
    }

    public void setSurchargeMileageOutsideCity(Number surchargeMileageOutsideCity) {
        this.surchargeMileageOutsideCity = surchargeMileageOutsideCity;
    }

    public void setDiscounts(Number discounts) {
        this.discounts = discounts;
    }

    public void setInsurance(Number insurance) {
        this.insurance = insurance;
    }

    /**
     * These getters return the raw field, which is null when the JSON lacked the key or nothing
     * was set, unlike getBackwardDelivery, which falls back to 0.
     */
    public Number getInitialInsurance() {
        return initialInsurance;
    }

    public void setInitialInsurance(Integer initialInsurance) {
        this.initialInsurance = initialInsurance;
    }

    public Number getInitialSaturdayDelivery() {
        return initialSaturdayDelivery;
    }

    public void setInitialSaturdayDelivery(Integer initialSaturdayDelivery) {
        this.initialSaturdayDelivery = initialSaturdayDelivery;
    }

    public Number getSaturdayDelivery() {
        return saturdayDelivery;
    }

    public void setSaturdayDelivery(Integer saturdayDelivery) {
        this.saturdayDelivery = saturdayDelivery;
    }

    public Number getPalletizing() {
        return palletizing;
    }

    public void setPalletizing(Integer palletizing) {
        this.palletizing = palletizing;
    }

    public Number getStorage() {
        return storage;
    }

    public void setStorage(Integer storage) {
        this.storage = storage;
    }

    public Number getPackaging() {
        return packaging;
    }

    public void setPackaging(Integer packaging) {
        this.packaging = packaging;
    }

    public Number getWithoutDiscounts() {
        return withoutDiscounts;
    }

    public void setWithoutDiscounts(Integer withoutDiscounts) {
        this.withoutDiscounts = withoutDiscounts;
    }

    public Number getFloorLifting() {
        return floorLifting;
    }

    public void setFloorLifting(Integer floorLifting) {
        this.floorLifting = floorLifting;
    }

    public Number getAfterpayment() {
        return afterpayment;
    }

    public void setAfterpayment(Integer afterpayment) {
        this.afterpayment = afterpayment;
    }

    public Number getDeliveryByHand() {
        return deliveryByHand;
    }

    public void setDeliveryByHand(Integer deliveryByHand) {
        this.deliveryByHand = deliveryByHand;
    }

    public String getDecryptionOfCost() {
        return decryptionOfCost;
    }

    public void setDecryptionOfCost(String decryptionOfCost) {
        this.decryptionOfCost = decryptionOfCost;
    }

    public Number getForwarding() {
        return forwarding;
    }

    public void setForwarding(Integer forwarding) {
        this.forwarding = forwarding;
    }

    public Number getInitialCreditDocuments() {
        return initialCreditDocuments;
    }

    public void setInitialCreditDocuments(Integer initialCreditDocuments) {
        this.initialCreditDocuments = initialCreditDocuments;
    }

    public Number getInitialForServices() {
        return initialForServices;
    }

    public void setInitialForServices(Integer initialForServices) {
        this.initialForServices = initialForServices;
    }

    public Number getSignedDocuments() {
        return signedDocuments;
    }

    public void setSignedDocuments(Integer signedDocuments) {
        this.signedDocuments = signedDocuments;
    }

    public Number getInitialSuperMarket() {
        return initialSuperMarket;
    }

    public void setInitialSuperMarket(Integer initialSuperMarket) {
        this.initialSuperMarket = initialSuperMarket;
    }

    public Number getForServices() {
        return forServices;
    }

    public void setForServices(Integer forServices) {
        this.forServices = forServices;
    }

    /**
     * Returns the boxed value, so unboxing it straight into a boolean throws NullPointerException
     * when the value was never set.
     */
    public Boolean getSurchargeSuperMarket() {
        return surchargeSuperMarket;
    }

    public void setSurchargeSuperMarket(Boolean surchargeSuperMarket) {
        this.surchargeSuperMarket = surchargeSuperMarket;
    }

    public Number getAmountFloorDescent() {
        return amountFloorDescent;
    }

    public void setAmountFloorDescent(Integer amountFloorDescent) {
        this.amountFloorDescent = amountFloorDescent;
    }

    public Number getCreditDocuments() {
        return creditDocuments;
    }

    public void setCreditDocuments(Integer creditDocuments) {
        this.creditDocuments = creditDocuments;
    }

    public Number getPretensionSum() {
        return pretensionSum;
    }

    public void setPretensionSum(Integer pretensionSum) {
        this.pretensionSum = pretensionSum;
    }

    public Number getInitialAmountFloorDescent() {
        return initialAmountFloorDescent;
    }

    public void setInitialAmountFloorDescent(Integer initialAmountFloorDescent) {
        this.initialAmountFloorDescent = initialAmountFloorDescent;
    }

    public Number getSuperMarket() {
        return superMarket;
    }

    public void setSuperMarket(Integer superMarket) {
        this.superMarket = superMarket;
    }

    public Number getForMachineStop() {
        return forMachineStop;
    }

    public void setForMachineStop(Integer forMachineStop) {
        this.forMachineStop = forMachineStop;
    }

    public Number getPickAttorney() {
        return pickAttorney;
    }

    public void setPickAttorney(Integer pickAttorney) {
        this.pickAttorney = pickAttorney;
    }

    public Number getAmount() {
        return amount;
    }

    /**
     * setAmount(5.0f) selects this Float overload. setAmount(5) boxes to Integer and, with no
     * Integer overload here, lands on the Number one. Either way the field keeps the argument's
     * subclass, which then decides equality.
     */
    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public Number getSurchargeMileageOutsideCity() {
        return surchargeMileageOutsideCity;
    }

    public void setSurchargeMileageOutsideCity(Integer surchargeMileageOutsideCity) {
        this.surchargeMileageOutsideCity = surchargeMileageOutsideCity;
    }

    public Number getDiscounts() {
        return discounts;
    }

    public void setDiscounts(Integer discounts) {
        this.discounts = discounts;
    }

    public Ref getCategoryPriceList() {
        return categoryPriceList;
    }

    public void setCategoryPriceList(Ref categoryPriceList) {
        this.categoryPriceList = categoryPriceList;
    }

    public Number getInsurance() {
        return insurance;
    }

    public void setInsurance(Integer insurance) {
        this.insurance = insurance;
    }

    public Number getMoneyTransfer() {
        return moneyTransfer;
    }

    public void setMoneyTransfer(Number moneyTransfer) {
        this.moneyTransfer = moneyTransfer;
    }

    public Number getCommission() {
        return commission;
    }

    public void setCommission(Number commission) {
        this.commission = commission;
    }

    /**
     * Returns 0 because nothing written into the Parcel is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Ref getRef() {
        return new Ref(this);
    }

    @Override
    public String getObjectName() {
        return objectName;
    }

    /**
     * The same constant path is returned for every instance, whatever its field values.
     */
    @Override
    public String getRequestPath() {
        return "/Pricing/Calculations";
    }

    /**
     * The static counterpart of getObjectName, for code that needs the name without an instance.
     */
    public static String getObjectClassName() {
        return objectName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CalculationData that = (CalculationData) o;

        // Numbers compare through their own equals, which requires the same boxed type: Integer 5
        // against Double 5.0 gives false. The setter overload used, or the type produced while
        // parsing, therefore decides equality.
        if (initialInsurance != null ? !initialInsurance.equals(that.initialInsurance) : that.initialInsurance != null)
            return false;
        if (initialSaturdayDelivery != null ? !initialSaturdayDelivery.equals(that.initialSaturdayDelivery) : that.initialSaturdayDelivery != null)
            return false;
        if (saturdayDelivery != null ? !saturdayDelivery.equals(that.saturdayDelivery) : that.saturdayDelivery != null)
            return false;
        if (palletizing != null ? !palletizing.equals(that.palletizing) : that.palletizing != null)
            return false;
        if (storage != null ? !storage.equals(that.storage) : that.storage != null) return false;
        if (packaging != null ? !packaging.equals(that.packaging) : that.packaging != null)
            return false;
        if (withoutDiscounts != null ? !withoutDiscounts.equals(that.withoutDiscounts) : that.withoutDiscounts != null)
            return false;
        if (floorLifting != null ? !floorLifting.equals(that.floorLifting) : that.floorLifting != null)
            return false;
        if (afterpayment != null ? !afterpayment.equals(that.afterpayment) : that.afterpayment != null)
            return false;
        if (deliveryByHand != null ? !deliveryByHand.equals(that.deliveryByHand) : that.deliveryByHand != null)
            return false;
        if (decryptionOfCost != null ? !decryptionOfCost.equals(that.decryptionOfCost) : that.decryptionOfCost != null)
            return false;
        if (forwarding != null ? !forwarding.equals(that.forwarding) : that.forwarding != null)
            return false;
        if (initialCreditDocuments != null ? !initialCreditDocuments.equals(that.initialCreditDocuments) : that.initialCreditDocuments != null)
            return false;
        if (initialForServices != null ? !initialForServices.equals(that.initialForServices) : that.initialForServices != null)
            return false;
        if (signedDocuments != null ? !signedDocuments.equals(that.signedDocuments) : that.signedDocuments != null)
            return false;
        if (initialSuperMarket != null ? !initialSuperMarket.equals(that.initialSuperMarket) : that.initialSuperMarket != null)
            return false;
        if (forServices != null ? !forServices.equals(that.forServices) : that.forServices != null)
            return false;
        if (surchargeSuperMarket != null ? !surchargeSuperMarket.equals(that.surchargeSuperMarket) : that.surchargeSuperMarket != null)
            return false;
        if (amountFloorDescent != null ? !amountFloorDescent.equals(that.amountFloorDescent) : that.amountFloorDescent != null)
            return false;
        if (creditDocuments != null ? !creditDocuments.equals(that.creditDocuments) : that.creditDocuments != null)
            return false;
        if (pretensionSum != null ? !pretensionSum.equals(that.pretensionSum) : that.pretensionSum != null)
            return false;
        if (initialAmountFloorDescent != null ? !initialAmountFloorDescent.equals(that.initialAmountFloorDescent) : that.initialAmountFloorDescent != null)
            return false;
        if (superMarket != null ? !superMarket.equals(that.superMarket) : that.superMarket != null)
            return false;
        if (forMachineStop != null ? !forMachineStop.equals(that.forMachineStop) : that.forMachineStop != null)
            return false;
        if (pickAttorney != null ? !pickAttorney.equals(that.pickAttorney) : that.pickAttorney != null)
            return false;
        if (amount != null ? !amount.equals(that.amount) : that.amount != null) return false;
        if (surchargeMileageOutsideCity != null ? !surchargeMileageOutsideCity.equals(that.surchargeMileageOutsideCity) : that.surchargeMileageOutsideCity != null)
            return false;
        if (discounts != null ? !discounts.equals(that.discounts) : that.discounts != null)
            return false;
        // Delegates to Ref.equals for the nested reference.
        if (categoryPriceList != null ? !categoryPriceList.equals(that.categoryPriceList) : that.categoryPriceList != null)
            return false;
        if (insurance != null ? !insurance.equals(that.insurance) : that.insurance != null)
            return false;
        if (moneyTransfer != null ? !moneyTransfer.equals(that.moneyTransfer) : that.moneyTransfer != null)
            return false;
        if (commission != null ? !commission.equals(that.commission) : that.commission != null)
            return false;
        // The last field decides the result directly. backwardDelivery is not compared, which
        // matches hashCode.
        return storageSum != null ? storageSum.equals(that.storageSum) : that.storageSum == null;

    }

    @Override
    public int hashCode() {
        int result = initialInsurance != null ? initialInsurance.hashCode() : 0;
        result = 31 * result + (initialSaturdayDelivery != null ? initialSaturdayDelivery.hashCode() : 0);
        result = 31 * result + (saturdayDelivery != null ? saturdayDelivery.hashCode() : 0);
        result = 31 * result + (palletizing != null ? palletizing.hashCode() : 0);
        result = 31 * result + (storage != null ? storage.hashCode() : 0);
        result = 31 * result + (packaging != null ? packaging.hashCode() : 0);
        result = 31 * result + (withoutDiscounts != null ? withoutDiscounts.hashCode() : 0);
        result = 31 * result + (floorLifting != null ? floorLifting.hashCode() : 0);
        result = 31 * result + (afterpayment != null ? afterpayment.hashCode() : 0);
        result = 31 * result + (deliveryByHand != null ? deliveryByHand.hashCode() : 0);
        result = 31 * result + (decryptionOfCost != null ? decryptionOfCost.hashCode() : 0);
        result = 31 * result + (forwarding != null ? forwarding.hashCode() : 0);
        result = 31 * result + (initialCreditDocuments != null ? initialCreditDocuments.hashCode() : 0);
        result = 31 * result + (initialForServices != null ? initialForServices.hashCode() : 0);
        result = 31 * result + (signedDocuments != null ? signedDocuments.hashCode() : 0);
        result = 31 * result + (initialSuperMarket != null ? initialSuperMarket.hashCode() : 0);
        result = 31 * result + (forServices != null ? forServices.hashCode() : 0);
        result = 31 * result + (surchargeSuperMarket != null ? surchargeSuperMarket.hashCode() : 0);
        result = 31 * result + (amountFloorDescent != null ? amountFloorDescent.hashCode() : 0);
        result = 31 * result + (creditDocuments != null ? creditDocuments.hashCode() : 0);
        result = 31 * result + (pretensionSum != null ? pretensionSum.hashCode() : 0);
        result = 31 * result + (initialAmountFloorDescent != null ? initialAmountFloorDescent.hashCode() : 0);
        result = 31 * result + (superMarket != null ? superMarket.hashCode() : 0);
        result = 31 * result + (forMachineStop != null ? forMachineStop.hashCode() : 0);
        result = 31 * result + (pickAttorney != null ? pickAttorney.hashCode() : 0);
        result = 31 * result + (amount != null ? amount.hashCode() : 0);
        result = 31 * result + (surchargeMileageOutsideCity != null ? surchargeMileageOutsideCity.hashCode() : 0);
        result = 31 * result + (discounts != null ? discounts.hashCode() : 0);
        result = 31 * result + (categoryPriceList != null ? categoryPriceList.hashCode() : 0);
        result = 31 * result + (insurance != null ? insurance.hashCode() : 0);
        result = 31 * result + (moneyTransfer != null ? moneyTransfer.hashCode() : 0);
        result = 31 * result + (commission != null ? commission.hashCode() : 0);
        result = 31 * result + (storageSum != null ? storageSum.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeSerializable stores the Number together with its class, so the reader gets back the
        // same subclass. It also accepts null.
        dest.writeSerializable(initialInsurance);
        dest.writeSerializable(initialSaturdayDelivery);
        dest.writeSerializable(saturdayDelivery);
        dest.writeSerializable(palletizing);
        dest.writeSerializable(storage);
        dest.writeSerializable(packaging);
        dest.writeSerializable(withoutDiscounts);
        dest.writeSerializable(floorLifting);
        dest.writeSerializable(afterpayment);
        dest.writeSerializable(deliveryByHand);
        // writeString accepts null, and readString restores it as null.
        dest.writeString(decryptionOfCost);
        dest.writeSerializable(forwarding);
        dest.writeSerializable(initialCreditDocuments);
        dest.writeSerializable(initialForServices);
        dest.writeSerializable(signedDocuments);
        dest.writeSerializable(initialSuperMarket);
        dest.writeSerializable(forServices);
        // writeValue tags the value's type, which lets readValue restore either a Boolean or null.
        dest.writeValue(surchargeSuperMarket);
        dest.writeSerializable(amountFloorDescent);
        dest.writeSerializable(creditDocuments);
        dest.writeSerializable(pretensionSum);
        dest.writeSerializable(initialAmountFloorDescent);
        dest.writeSerializable(superMarket);
        dest.writeSerializable(forMachineStop);
        dest.writeSerializable(pickAttorney);
        dest.writeSerializable(amount);
        dest.writeSerializable(surchargeMileageOutsideCity);
        dest.writeSerializable(discounts);
        // Passes the caller's flags through so the nested Ref is parceled under the same
        // conditions as this object.
        dest.writeParcelable(categoryPriceList, flags);
        dest.writeSerializable(insurance);
        dest.writeSerializable(moneyTransfer);
        dest.writeSerializable(commission);
        dest.writeSerializable(storageSum);
    }
}

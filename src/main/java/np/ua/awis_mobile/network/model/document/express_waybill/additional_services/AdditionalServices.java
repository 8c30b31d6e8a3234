/*
 * Groups every optional service of an express waybill: ten service objects, each created up front,
 * plus a goods-cost amount, two floor counts and two elevator flags. Gson maps the keyed fields to
 * JSON. The Parcelable code writes and reads all fifteen fields in one fixed sequence so the
 * bundle can cross Android component boundaries. equals and hashCode cover the same fifteen
 * fields, so two bundles match only when every service and value matches.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.additional_services;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.document.express_waybill.additional_services.backward_delivery.BackwardDelivery;

public class AdditionalServices implements Parcelable {
    @SerializedName("SaturdayDelivery")
    private SaturdayDelivery saturdayDelivery = new SaturdayDelivery();

    @SerializedName("BackwardDelivery")
    private BackwardDelivery backwardDelivery = new BackwardDelivery();

    @SerializedName("CollectOnDelivery")
    private CollectOnDelivery collectOnDelivery = new CollectOnDelivery();

    @SerializedName("LiftingOnTheFloor")
    private LiftingOnTheFloor liftingOnTheFloor = new LiftingOnTheFloor();

    @SerializedName("SameDayDelivery")
    private SameDayDelivery sameDayDelivery = new SameDayDelivery();

    @SerializedName("CarCall")
    private CarCall carCall = new CarCall();

    @SerializedName("Downtime")
    private Downtime downtime = new Downtime();

    @SerializedName("Forwarding")
    private Forwarding forwarding = new Forwarding();

    @SerializedName("Palletizing")
    private Palletizing palletizing = new Palletizing();

    @SerializedName("HandToHand")
    private HandToHand handToHand = new HandToHand();

    /**
     * Expose marks these three fields for Gson configurations that include only exposed fields.
     * They are also public, so callers can change them without the setters.
     */
    @Expose
    @SerializedName("AfterpaymentOnGoodsCost")
    public Float afterpaymentOnGoodsCost;

    @Expose
    @SerializedName("NumberOfFloorsDescent")
    public Integer numberOfFloorsDescent;

    @Expose
    @SerializedName("NumberOfFloorsLifting")
    public Integer numberOfFloorsLifting;

    /**
     * Carried in the parcel and compared in equals. Its getter turns null into false.
     */
    private Boolean isDescentWithElevator;

    private Boolean isLiftingWithElevator;

    public Boolean getLiftingWithElevator() {
        // Returns the stored value, which can be null, unlike getDescentWithElevator. Unboxing a
        // null here into a boolean throws NullPointerException.
        return isLiftingWithElevator;
    }

    public void setLiftingWithElevator(Boolean liftingWithElevator) {
        isLiftingWithElevator = liftingWithElevator;
    }

    public Float getAfterpaymentOnGoodsCost() {
        return afterpaymentOnGoodsCost;
    }

    public void setAfterpaymentOnGoodsCost(Float afterpaymentOnGoodsCost) {
        this.afterpaymentOnGoodsCost = afterpaymentOnGoodsCost;
    }

    public Boolean getDescentWithElevator() {
        return isDescentWithElevator != null && isDescentWithElevator;
    }

    public void setDescentWithElevator(Boolean descentWithElevator) {
        isDescentWithElevator = descentWithElevator;
    }

    public Integer getNumberOfFloorsDescent() {
        return numberOfFloorsDescent;
    }

    public void setNumberOfFloorsDescent(Integer numberOfFloorsDescent) {
        this.numberOfFloorsDescent = numberOfFloorsDescent;
    }

    public Integer getNumberOfFloorsLifting() {
        return numberOfFloorsLifting;
    }

    public void setNumberOfFloorsLifting(Integer numberOfFloorsLifting) {
        this.numberOfFloorsLifting = numberOfFloorsLifting;
    }

    public SaturdayDelivery getSaturdayDelivery() {
        return saturdayDelivery;
    }

    public void setSaturdayDelivery(SaturdayDelivery saturdayDelivery) {
        this.saturdayDelivery = saturdayDelivery;
    }

    public BackwardDelivery getBackwardDelivery() {
        return backwardDelivery;
    }

    public void setBackwardDelivery(BackwardDelivery backwardDelivery) {
        this.backwardDelivery = backwardDelivery;
    }

    /**
     * collectOnDelivery, liftingOnTheFloor, sameDayDelivery, carCall and forwarding have no
     * setter. Callers change them only through the returned object, and only Gson or the Parcel
     * constructor replaces the instance.
     */
    public CollectOnDelivery getCollectOnDelivery() {
        return collectOnDelivery;
    }

    public LiftingOnTheFloor getLiftingOnTheFloor() {
        return liftingOnTheFloor;
    }

    public SameDayDelivery getSameDayDelivery() {
        return sameDayDelivery;
    }

    public CarCall getCarCall() {
        return carCall;
    }

    public Downtime getDowntime() {
        return downtime;
    }

    public void setDowntime(Downtime downtime) {
        this.downtime = downtime;
    }

    public Forwarding getForwarding() {
        return forwarding;
    }

    public Palletizing getPalletizing() {
        return palletizing;
    }

    public void setPalletizing(Palletizing palletizing) {
        this.palletizing = palletizing;
    }

    public HandToHand getHandToHand() {
        return handToHand;
    }

    public void setHandToHand(HandToHand handToHand) {
        this.handToHand = handToHand;
    }

    /**
     * Returns 0 because none of the written fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable implementations
     */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: three numbers, four services, two elevator flags, then six services. The
        // Parcel constructor reads in the same order. A field added in one method must go to the
        // same position in the other, or every later read gets the wrong value. writeValue copes
        // with null boxed numbers, and writeParcelable records each service's class so
        // readParcelable can rebuild it.
        dest.writeValue(this.afterpaymentOnGoodsCost);
        dest.writeValue(this.numberOfFloorsDescent);
        dest.writeValue(this.numberOfFloorsLifting);
        dest.writeParcelable(this.saturdayDelivery, flags);
        dest.writeParcelable(this.backwardDelivery, flags);
        dest.writeParcelable(this.collectOnDelivery, flags);
        dest.writeParcelable(this.liftingOnTheFloor, flags);
        dest.writeValue(this.isDescentWithElevator);
        dest.writeValue(this.isLiftingWithElevator);
        dest.writeParcelable(this.sameDayDelivery, flags);
        dest.writeParcelable(this.carCall, flags);
        dest.writeParcelable(this.downtime, flags);
        dest.writeParcelable(this.forwarding, flags);
        dest.writeParcelable(this.palletizing, flags);
        dest.writeParcelable(this.handToHand, flags);
    }

    public AdditionalServices() {
    }

    protected AdditionalServices(Parcel in) {
        // The casts match what writeValue stored for each position; a null written value reads
        // back as null.
        this.afterpaymentOnGoodsCost = (Float) in.readValue(Float.class.getClassLoader());
        this.numberOfFloorsDescent = (Integer) in.readValue(Integer.class.getClassLoader());
        this.numberOfFloorsLifting = (Integer) in.readValue(Integer.class.getClassLoader());
        // A service written as null comes back as null here, replacing the instance the field
        // initializer created.
        this.saturdayDelivery = in.readParcelable(SaturdayDelivery.class.getClassLoader());
        this.backwardDelivery = in.readParcelable(BackwardDelivery.class.getClassLoader());
        this.collectOnDelivery = in.readParcelable(CollectOnDelivery.class.getClassLoader());
        this.liftingOnTheFloor = in.readParcelable(LiftingOnTheFloor.class.getClassLoader());
        this.isDescentWithElevator = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isLiftingWithElevator = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.sameDayDelivery = in.readParcelable(SameDayDelivery.class.getClassLoader());
        this.carCall = in.readParcelable(CarCall.class.getClassLoader());
        this.downtime = in.readParcelable(Downtime.class.getClassLoader());
        this.forwarding = in.readParcelable(Forwarding.class.getClassLoader());
        this.palletizing = in.readParcelable(Palletizing.class.getClassLoader());
        this.handToHand = in.readParcelable(HandToHand.class.getClassLoader());
    }

    /**
     * Android uses this creator to rebuild bundles from a Parcel and to size arrays of them.
     */
    public static final Parcelable.Creator<AdditionalServices> CREATOR = new Parcelable.Creator<AdditionalServices>() {
        @Override
        public AdditionalServices createFromParcel(Parcel source) {
            return new AdditionalServices(source);
        }

        @Override
        public AdditionalServices[] newArray(int size) {
            return new AdditionalServices[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdditionalServices services = (AdditionalServices) o;

        // Each field is compared null-safely: two nulls match, otherwise the field's own equals
        // decides. The services therefore compare by their own equals, so two bundles with
        // separately built but equal services are equal.
        if (afterpaymentOnGoodsCost != null ? !afterpaymentOnGoodsCost.equals(services.afterpaymentOnGoodsCost) : services.afterpaymentOnGoodsCost != null)
            return false;
        if (numberOfFloorsDescent != null ? !numberOfFloorsDescent.equals(services.numberOfFloorsDescent) : services.numberOfFloorsDescent != null)
            return false;
        if (numberOfFloorsLifting != null ? !numberOfFloorsLifting.equals(services.numberOfFloorsLifting) : services.numberOfFloorsLifting != null)
            return false;
        if (saturdayDelivery != null ? !saturdayDelivery.equals(services.saturdayDelivery) : services.saturdayDelivery != null)
            return false;
        if (backwardDelivery != null ? !backwardDelivery.equals(services.backwardDelivery) : services.backwardDelivery != null)
            return false;
        if (collectOnDelivery != null ? !collectOnDelivery.equals(services.collectOnDelivery) : services.collectOnDelivery != null)
            return false;
        if (liftingOnTheFloor != null ? !liftingOnTheFloor.equals(services.liftingOnTheFloor) : services.liftingOnTheFloor != null)
            return false;
        if (isDescentWithElevator != null ? !isDescentWithElevator.equals(services.isDescentWithElevator) : services.isDescentWithElevator != null)
            return false;
        if (isLiftingWithElevator != null ? !isLiftingWithElevator.equals(services.isLiftingWithElevator) : services.isLiftingWithElevator != null)
            return false;
        if (sameDayDelivery != null ? !sameDayDelivery.equals(services.sameDayDelivery) : services.sameDayDelivery != null)
            return false;
        if (carCall != null ? !carCall.equals(services.carCall) : services.carCall != null)
            return false;
        if (downtime != null ? !downtime.equals(services.downtime) : services.downtime != null)
            return false;
        if (forwarding != null ? !forwarding.equals(services.forwarding) : services.forwarding != null)
            return false;
        if (palletizing != null ? !palletizing.equals(services.palletizing) : services.palletizing != null)
            return false;
        return handToHand != null ? handToHand.equals(services.handToHand) : services.handToHand == null;
    }

    @Override
    public int hashCode() {
        // Combines the same fifteen fields as equals, in the same order, with the usual 31
        // multiplier and 0 for null. Bundles that are equal therefore hash alike.
        int result = afterpaymentOnGoodsCost != null ? afterpaymentOnGoodsCost.hashCode() : 0;
        result = 31 * result + (numberOfFloorsDescent != null ? numberOfFloorsDescent.hashCode() : 0);
        result = 31 * result + (numberOfFloorsLifting != null ? numberOfFloorsLifting.hashCode() : 0);
        result = 31 * result + (saturdayDelivery != null ? saturdayDelivery.hashCode() : 0);
        result = 31 * result + (backwardDelivery != null ? backwardDelivery.hashCode() : 0);
        result = 31 * result + (collectOnDelivery != null ? collectOnDelivery.hashCode() : 0);
        result = 31 * result + (liftingOnTheFloor != null ? liftingOnTheFloor.hashCode() : 0);
        result = 31 * result + (isDescentWithElevator != null ? isDescentWithElevator.hashCode() : 0);
        result = 31 * result + (isLiftingWithElevator != null ? isLiftingWithElevator.hashCode() : 0);
        result = 31 * result + (sameDayDelivery != null ? sameDayDelivery.hashCode() : 0);
        result = 31 * result + (carCall != null ? carCall.hashCode() : 0);
        result = 31 * result + (downtime != null ? downtime.hashCode() : 0);
        result = 31 * result + (forwarding != null ? forwarding.hashCode() : 0);
        result = 31 * result + (palletizing != null ? palletizing.hashCode() : 0);
        result = 31 * result + (handToHand != null ? handToHand.hashCode() : 0);
        return result;
    }
}

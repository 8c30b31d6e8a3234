/*
 * Collect-on-delivery service with an optional cost that Gson fills from "Cost" and that travels
 * through a Parcel after the fields of AdditionalService.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.additional_services;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import java.util.Objects;

/**
 * Payment control: the sum the recipient pays for the goods.
 */
public class CollectOnDelivery extends AdditionalService implements Parcelable {

    /**
     * Kept boxed so an absent cost stays null; equals and hashCode treat null and 0 as different,
     * even though getCost returns 0 for both.
     */
    @SerializedName("Cost")
    private Float cost;

    /**
     * A missing value reads as 0.
     */
    public float getCost() {
        return cost == null ? 0f : cost;
    }

    public void setCost(float cost) {
        this.cost = cost;
    }

    public CollectOnDelivery() {
    }

    public CollectOnDelivery(boolean isOrdered) {
        setOrdered(isOrdered);
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(cost, ((CollectOnDelivery) o).cost);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(cost);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue tags the value with its type, so a null cost survives the round trip; the
        // parcel constructor below must read it after super(in), in the same order.
        dest.writeValue(cost);
    }

    protected CollectOnDelivery(Parcel in) {
        super(in);
        cost = (Float) in.readValue(Float.class.getClassLoader());
    }

    public static final Parcelable.Creator<CollectOnDelivery> CREATOR = new Parcelable.Creator<CollectOnDelivery>() {
        @Override
        public CollectOnDelivery createFromParcel(Parcel source) {
            return new CollectOnDelivery(source);
        }

        @Override
        public CollectOnDelivery[] newArray(int size) {
            return new CollectOnDelivery[size];
        }
    };
}

/*
 * Item kind for money sent back, adding a cost held as a Number under the Gson name Cost. A
 * missing cost reads as 0, and the description then leaves out the amount. Otherwise the
 * description shows the amount with two decimals in Ukrainian locale formatting. Equality and
 * hashing extend the base ones by comparing the cost as a float.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.additional_services.backward_delivery;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class BackwardDeliveryItemMoney extends BackwardDeliveryItem implements Parcelable {

    @SerializedName("Cost")
    private Number cost;

    /**
     * A null cost and a zero cost both read as 0 here, but equals still tells them apart.
     */
    public float getCost() {
        return cost == null ? 0 : cost.floatValue();
    }

    /**
     * The float is boxed to Float, which is the Number type this setter leaves in the field.
     */
    public void setCost(float cost) {
        this.cost = cost;
    }

    @Override
    public String getDescription() {
        if (cost == null){
            return "Гроші";
        }else {
            // The Ukrainian locale uses a comma as the decimal separator, so a cost of 150 is
            // shown as 150,00.
            return String.format(new Locale("uk", "UA"),"Гроші (%.2f)", cost.floatValue());
        }
    }

    @Override
    public boolean equals(Object o) {
        // super.equals has already checked for the exact class, so the cast below cannot throw.
        if (!super.equals(o)) return false;

        BackwardDeliveryItemMoney that = (BackwardDeliveryItemMoney) o;

        // Compared by value: Gson, setCost and a parcel may each leave a different Number type.
        return cost != null ? that.cost != null && Float.compare(cost.floatValue(), that.cost.floatValue()) == 0 : that.cost == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Hashes the same float value that equals compares, so costs equal in equals hash alike.
        result = 31 * result + (cost != null ? Float.floatToIntBits(cost.floatValue()) : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The base fields, then cost, so the parcel constructor must read them in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeSerializable keeps the runtime Number type, and a null cost is written and read
        // back as null.
        dest.writeSerializable(this.cost);
    }

    public BackwardDeliveryItemMoney() {
    }

    protected BackwardDeliveryItemMoney(Parcel in) {
        super(in);
        this.cost = (Number) in.readSerializable();
    }

    /**
     * Used by Parcel.readList in BackwardDelivery to rebuild money items, together with their
     * cost.
     */
    public static final Creator<BackwardDeliveryItemMoney> CREATOR = new Creator<BackwardDeliveryItemMoney>() {
        @Override
        public BackwardDeliveryItemMoney createFromParcel(Parcel source) {
            return new BackwardDeliveryItemMoney(source);
        }

        @Override
        public BackwardDeliveryItemMoney[] newArray(int size) {
            return new BackwardDeliveryItemMoney[size];
        }
    };
}

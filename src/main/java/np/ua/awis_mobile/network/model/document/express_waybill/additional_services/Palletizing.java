/*
 * Palletizing service holding an optional pallet count from "PalletsAmount"; the subclass adds
 * that one value to the equality, the hash and the Parcel form of AdditionalService.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.additional_services;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import java.util.Objects;

/**
 * Palletizing of the cargo.
 */
public class Palletizing extends AdditionalService implements Parcelable {

    /**
     * Null until Gson finds the key or setPalletsAmount runs; the int setter cannot put null back.
     */
    @SerializedName("PalletsAmount")
    private Integer palletsAmount;

    /**
     * A missing value reads as 0.
     */
    public int getPalletsAmount() {
        return palletsAmount == null ? 0 : palletsAmount;
    }

    public void setPalletsAmount(int palletsAmount) {
        this.palletsAmount = palletsAmount;
    }

    public Palletizing() {
    }

    public Palletizing(boolean isOrdered) {
        setOrdered(isOrdered);
    }

    @Override
    public boolean equals(Object o) {
        // Reaches the cast only after super.equals is true; two objects with null counts are
        // equal, while one with null and one with 0 are not.
        return super.equals(o) && Objects.equals(palletsAmount, ((Palletizing) o).palletsAmount);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(palletsAmount);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue stores a type tag with the value, which lets a null count come back as null
        // from readValue.
        dest.writeValue(palletsAmount);
    }

    protected Palletizing(Parcel in) {
        super(in);
        palletsAmount = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<Palletizing> CREATOR = new Parcelable.Creator<Palletizing>() {
        @Override
        public Palletizing createFromParcel(Parcel source) {
            return new Palletizing(source);
        }

        @Override
        public Palletizing[] newArray(int size) {
            return new Palletizing[size];
        }
    };
}

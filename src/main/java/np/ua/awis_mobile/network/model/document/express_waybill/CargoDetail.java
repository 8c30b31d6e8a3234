/*
 * Holds one cargo line of an express waybill: a quantity and a cargo description reference, mapped
 * to the JSON keys Amount and CargoDescription. It also travels between Android components as a
 * Parcelable, and the parcel constructor must read fields in exactly the order writeToParcel
 * writes them.
 */
package np.ua.awis_mobile.network.model.document.express_waybill;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class CargoDetail implements Parcelable {

    @Expose
    @SerializedName("CargoDescription")
    public Ref cargoDescription;
    @Expose
    @SerializedName("Amount")
    public Integer amount;

    public CargoDetail(Integer amount, Ref cargoDescription) {
        this.amount = amount;
        this.cargoDescription = cargoDescription;
    }

    public CargoDetail() {
    }

    protected CargoDetail(Parcel in) {
        // readValue gives back null when a null amount was written, because writeValue records the
        // null instead of writing a primitive.
        amount = (Integer) in.readValue(Integer.class.getClassLoader());
        cargoDescription = in.readParcelable(Ref.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(amount);
        dest.writeParcelable(cargoDescription, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CargoDetail> CREATOR = new Creator<CargoDetail>() {
        @Override
        public CargoDetail createFromParcel(Parcel in) {
            return new CargoDetail(in);
        }

        @Override
        public CargoDetail[] newArray(int size) {
            return new CargoDetail[size];
        }
    };

}

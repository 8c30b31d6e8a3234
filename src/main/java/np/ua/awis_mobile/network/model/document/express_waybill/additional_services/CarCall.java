/*
 * A car-call service that adds a minute count to the ordered flag from its base class. Cancelling
 * the order drops the minutes, and the parcel holds the base flag first and the minutes after it.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.additional_services;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CarCall extends AdditionalService implements Parcelable {
    @SerializedName("Minutes")
    private Number minutes;

    /**
     * Null means no minutes were given and reads as 0. Otherwise intValue drops any fraction, so a
     * value of 15.7 gives 15.
     */
    public int getMinutes() {
        if (minutes == null) {
            return 0;
        }
        return minutes.intValue();
    }

    public void setMinutes(int minutes) {
        this.minutes = new Integer(minutes);
    }

    @Override
    public void setOrdered(boolean isOrdered) {
        super.setOrdered(isOrdered);
        // Clearing minutes on cancel means getMinutes reports 0 and equals no longer sees the old
        // value.
        if (!isOrdered) {
            minutes = null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        CarCall carCall = (CarCall) o;
        return minutes != null ? minutes.equals(carCall.minutes) : carCall.minutes == null;
    }

    @Override
    public int hashCode() {
        // Example: ordered true has Boolean hash 1231; with minutes 30 the result is 1231 * 31 +
        // 30 = 38191.
        int result = super.hashCode();
        result = 31 * result + (minutes != null ? minutes.hashCode() : 0);
        return result;
    }

    /**
     * Parcelable implementations
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base flag goes first, and the Parcel constructor calls super(in) before reading
        // minutes, so both sides stay in step. Minutes travel by Java serialization, which the
        // Number type supports.
        super.writeToParcel(dest, flags);
        dest.writeSerializable(this.minutes);
    }

    public CarCall() {
    }

    protected CarCall(Parcel in) {
        super(in);
        this.minutes = (Number) in.readSerializable();
    }

    public static final Parcelable.Creator<CarCall> CREATOR = new Parcelable.Creator<CarCall>() {
        @Override
        public CarCall createFromParcel(Parcel source) {
            return new CarCall(source);
        }

        @Override
        public CarCall[] newArray(int size) {
            return new CarCall[size];
        }
    };
}

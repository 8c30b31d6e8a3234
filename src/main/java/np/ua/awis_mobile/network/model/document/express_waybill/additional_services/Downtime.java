/*
 * Downtime service: an optional minute count that Gson reads from "Minutes" and that is compared,
 * hashed and parcelled on top of the AdditionalService state.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.additional_services;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import java.util.Objects;

/**
 * Waiting of the car at the address, in minutes.
 */
public class Downtime extends AdditionalService implements Parcelable {

    /**
     * Boxed, so null means the server sent no minutes; getMinutes shows that as 0, but equals
     * still tells null from 0.
     */
    @SerializedName("Minutes")
    private Integer minutes;

    /**
     * A missing value reads as 0.
     */
    public int getMinutes() {
        return minutes == null ? 0 : minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public Downtime() {
    }

    public Downtime(boolean isOrdered) {
        setOrdered(isOrdered);
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(minutes, ((Downtime) o).minutes);
    }

    @Override
    public int hashCode() {
        // An Integer hashes to its own value and null hashes to 0, so with a super hash of 2 and
        // 15 minutes the result is 31 * 2 + 15 = 77.
        return 31 * super.hashCode() + Objects.hashCode(minutes);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(minutes);
    }

    protected Downtime(Parcel in) {
        super(in);
        minutes = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<Downtime> CREATOR = new Parcelable.Creator<Downtime>() {
        @Override
        public Downtime createFromParcel(Parcel source) {
            return new Downtime(source);
        }

        @Override
        public Downtime[] newArray(int size) {
            return new Downtime[size];
        }
    };
}

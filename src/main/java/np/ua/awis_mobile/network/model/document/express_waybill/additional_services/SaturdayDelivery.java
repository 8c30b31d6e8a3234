/*
 * Saturday delivery service whose only own value is a description string from "Description"; there
 * is no setter, so it comes only from Gson or from a Parcel.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.additional_services;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import java.util.Objects;

/**
 * Delivery on Saturday; the server describes it in Description.
 */
public class SaturdayDelivery extends AdditionalService implements Parcelable {

    @SerializedName("Description")
    private String description;

    public String getDescription() {
        return description;
    }

    public SaturdayDelivery() {
    }

    /**
     * Leaves the description null; getDescription returns it as is, with no fallback to an empty
     * string.
     */
    public SaturdayDelivery(boolean isOrdered) {
        setOrdered(isOrdered);
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(description, ((SaturdayDelivery) o).description);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(description);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(description);
    }

    protected SaturdayDelivery(Parcel in) {
        super(in);
        // readValue returns the string that writeValue stored, or null if none was set, and it
        // must come after super(in).
        description = (String) in.readValue(String.class.getClassLoader());
    }

    public static final Parcelable.Creator<SaturdayDelivery> CREATOR = new Parcelable.Creator<SaturdayDelivery>() {
        @Override
        public SaturdayDelivery createFromParcel(Parcel source) {
            return new SaturdayDelivery(source);
        }

        @Override
        public SaturdayDelivery[] newArray(int size) {
            return new SaturdayDelivery[size];
        }
    };
}

/*
 * Base for an optional waybill service whose only state is a nullable ordered flag. The flag maps
 * to the Ordered JSON key and is carried in a Parcel, and subclasses append their own fields after
 * it.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.additional_services;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AdditionalService implements Parcelable {
    @SerializedName("Ordered")
    private Boolean ordered;

    public boolean isOrdered() {
        // The flag stays null when the key is absent, and null reads as not ordered.
        if (ordered == null) {
            return false;
        }
        return ordered;
    }

    public void setOrdered(boolean isOrdered) {
        this.ordered = isOrdered;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdditionalService that = (AdditionalService) o;
        // Uses getClass, so a base instance never equals a subclass instance, even with the same
        // flag.
        return ordered != null ? ordered.equals(that.ordered) : that.ordered == null;
    }

    @Override
    public int hashCode() {
        return ordered != null ? ordered.hashCode() : 0;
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
        // writeValue tags the type and handles null, so a missing flag returns from readValue in
        // the constructor as null.
        dest.writeValue(this.ordered);
    }

    public AdditionalService() {
    }

    protected AdditionalService(Parcel in) {
        this.ordered = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Parcelable.Creator<AdditionalService> CREATOR = new Parcelable.Creator<AdditionalService>() {
        @Override
        public AdditionalService createFromParcel(Parcel source) {
            return new AdditionalService(source);
        }

        @Override
        public AdditionalService[] newArray(int size) {
            return new AdditionalService[size];
        }
    };
}

/*
 * Same-day delivery service with no fields of its own; all state, equality and hashing come from
 * AdditionalService.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.additional_services;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Delivery on the day of sending.
 */
public class SameDayDelivery extends AdditionalService implements Parcelable {

    public SameDayDelivery() {
    }

    public SameDayDelivery(boolean isOrdered) {
        setOrdered(isOrdered);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected SameDayDelivery(Parcel in) {
        super(in);
    }

    /**
     * CREATOR builds each instance through the protected parcel constructor, which reads only what
     * AdditionalService wrote, so the write and read sides stay in step.
     */
    public static final Parcelable.Creator<SameDayDelivery> CREATOR = new Parcelable.Creator<SameDayDelivery>() {
        @Override
        public SameDayDelivery createFromParcel(Parcel source) {
            return new SameDayDelivery(source);
        }

        @Override
        public SameDayDelivery[] newArray(int size) {
            return new SameDayDelivery[size];
        }
    };
}

/*
 * Hand-to-hand delivery service with no data beyond AdditionalService, so equals and hashCode are
 * inherited and the Parcel holds only what the parent writes.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.additional_services;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Delivery into the recipient's own hands.
 */
public class HandToHand extends AdditionalService implements Parcelable {

    public HandToHand() {
    }

    public HandToHand(boolean isOrdered) {
        setOrdered(isOrdered);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing of its own to write; the parcel constructor below likewise reads only through
        // super(in).
        super.writeToParcel(dest, flags);
    }

    protected HandToHand(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<HandToHand> CREATOR = new Parcelable.Creator<HandToHand>() {
        @Override
        public HandToHand createFromParcel(Parcel source) {
            return new HandToHand(source);
        }

        @Override
        public HandToHand[] newArray(int size) {
            return new HandToHand[size];
        }
    };
}

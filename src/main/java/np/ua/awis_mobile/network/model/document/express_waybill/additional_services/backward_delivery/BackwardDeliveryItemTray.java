/*
 * Item kind for trays sent back. It adds no fields, so Gson and parcels carry only the base payer,
 * waybill and note. Its description is a fixed label, and equality comes from the base class,
 * which keeps it distinct from the other kinds through the exact-class check.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.additional_services.backward_delivery;

import android.os.Parcel;
import android.os.Parcelable;

public class BackwardDeliveryItemTray extends BackwardDeliveryItem implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getDescription() {
        return "Піддони";
    }

    /**
     * Writes only the base fields, matching the parcel constructor. Change both together or
     * reading goes out of step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public BackwardDeliveryItemTray() {
    }

    protected BackwardDeliveryItemTray(Parcel in) {
        super(in);
    }

    /**
     * Used by Parcel.readList in BackwardDelivery to rebuild tray items through the parcel
     * constructor.
     */
    public static final Creator<BackwardDeliveryItemTray> CREATOR = new Creator<BackwardDeliveryItemTray>() {
        @Override
        public BackwardDeliveryItemTray createFromParcel(Parcel source) {
            return new BackwardDeliveryItemTray(source);
        }

        @Override
        public BackwardDeliveryItemTray[] newArray(int size) {
            return new BackwardDeliveryItemTray[size];
        }
    };
}

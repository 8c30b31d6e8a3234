/*
 * Item kind for other cargo sent back. It adds no fields, so only the base payer, waybill and note
 * travel through Gson and parcels. Its description is a fixed label, and equality comes from the
 * base class, which treats it as distinct from other item kinds because of the exact-class check.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.additional_services.backward_delivery;

import android.os.Parcel;
import android.os.Parcelable;

public class BackwardDeliveryItemOther extends BackwardDeliveryItem implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getDescription() {
        return "Інше";
    }

    /**
     * Writes only the base fields, matching the parcel constructor. Change both together or
     * reading goes out of step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public BackwardDeliveryItemOther() {
    }

    protected BackwardDeliveryItemOther(Parcel in) {
        super(in);
    }

    /**
     * Used by Parcel.readList in BackwardDelivery to rebuild items of this kind through the parcel
     * constructor.
     */
    public static final Creator<BackwardDeliveryItemOther> CREATOR = new Creator<BackwardDeliveryItemOther>() {
        @Override
        public BackwardDeliveryItemOther createFromParcel(Parcel source) {
            return new BackwardDeliveryItemOther(source);
        }

        @Override
        public BackwardDeliveryItemOther[] newArray(int size) {
            return new BackwardDeliveryItemOther[size];
        }
    };
}

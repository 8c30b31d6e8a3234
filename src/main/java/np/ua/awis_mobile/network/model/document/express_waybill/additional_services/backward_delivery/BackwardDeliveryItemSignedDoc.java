/*
 * Item kind for signed documents sent back. It adds no fields, so Gson and parcels carry only the
 * base payer, waybill and note. In BackwardDelivery it has its own typed list, while
 * getRefCurrentSelectedTypes returns null for it.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.additional_services.backward_delivery;

import android.os.Parcel;
import android.os.Parcelable;

public class BackwardDeliveryItemSignedDoc extends BackwardDeliveryItem implements Parcelable {

    public BackwardDeliveryItemSignedDoc() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A fixed label that toString also returns through the base class.
     */
    @Override
    public String getDescription() {
        return "Підписані документи";
    }

    /**
     * Writes only the base fields, matching the parcel constructor. Change both together or
     * reading goes out of step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected BackwardDeliveryItemSignedDoc(Parcel in) {
        super(in);
    }

    /**
     * Used by Parcel.readList in BackwardDelivery to rebuild signed-document items through the
     * parcel constructor.
     */
    public static final Creator<BackwardDeliveryItemSignedDoc> CREATOR = new Creator<BackwardDeliveryItemSignedDoc>() {
        @Override
        public BackwardDeliveryItemSignedDoc createFromParcel(Parcel source) {
            return new BackwardDeliveryItemSignedDoc(source);
        }

        @Override
        public BackwardDeliveryItemSignedDoc[] newArray(int size) {
            return new BackwardDeliveryItemSignedDoc[size];
        }
    };
}

/*
 * Item kind for returned documents. It adds no fields, so Gson and parcels carry only the base
 * payer, waybill and note. Its description is a fixed label, and equality and hashing come
 * unchanged from the base class, whose exact-class check keeps it apart from other kinds.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.additional_services.backward_delivery;

import android.os.Parcel;
import android.os.Parcelable;

public class BackwardDeliveryItemDocument extends BackwardDeliveryItem implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getDescription() {
        return "Документи";
    }

    /**
     * Writes only the base fields, matching the parcel constructor. Change both together or
     * reading goes out of step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public BackwardDeliveryItemDocument() {
    }

    protected BackwardDeliveryItemDocument(Parcel in) {
        super(in);
    }

    /**
     * Used by Parcel.readList in BackwardDelivery to rebuild document items through the parcel
     * constructor.
     */
    public static final Creator<BackwardDeliveryItemDocument> CREATOR = new Creator<BackwardDeliveryItemDocument>() {
        @Override
        public BackwardDeliveryItemDocument createFromParcel(Parcel source) {
            return new BackwardDeliveryItemDocument(source);
        }

        @Override
        public BackwardDeliveryItemDocument[] newArray(int size) {
            return new BackwardDeliveryItemDocument[size];
        }
    };
}

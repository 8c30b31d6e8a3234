/*
 * Forwarding service carrying an optional count of accompanying documents, taken from
 * "DocumentsAmount" and kept through equals, hashCode and the Parcel on top of the
 * AdditionalService fields.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.additional_services;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import java.util.Objects;

/**
 * Forwarding of accompanying documents.
 */
public class Forwarding extends AdditionalService implements Parcelable {

    @SerializedName("DocumentsAmount")
    private Integer documentsAmount;

    /**
     * A missing value reads as 0.
     */
    public int getDocumentsAmount() {
        return documentsAmount == null ? 0 : documentsAmount;
    }

    public void setDocumentsAmount(int documentsAmount) {
        this.documentsAmount = documentsAmount;
    }

    public Forwarding() {
    }

    public Forwarding(boolean isOrdered) {
        setOrdered(isOrdered);
    }

    @Override
    public boolean equals(Object o) {
        // The cast runs only when super.equals has already returned true, because && stops at the
        // first false; after that, two null amounts count as equal, while null and 0 do not.
        return super.equals(o) && Objects.equals(documentsAmount, ((Forwarding) o).documentsAmount);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(documentsAmount);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(documentsAmount);
    }

    protected Forwarding(Parcel in) {
        super(in);
        // Read right after super(in), in the same order writeToParcel wrote it; swapping the order
        // would make this read take the first value the parent wrote.
        documentsAmount = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<Forwarding> CREATOR = new Parcelable.Creator<Forwarding>() {
        @Override
        public Forwarding createFromParcel(Parcel source) {
            return new Forwarding(source);
        }

        @Override
        public Forwarding[] newArray(int size) {
            return new Forwarding[size];
        }
    };
}

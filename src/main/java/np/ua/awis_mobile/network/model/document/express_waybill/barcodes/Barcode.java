/*
 * Wraps one barcode value, read from the JSON key Barcode, and bases equality and hashing on that
 * value alone, so instances behave as set members or map keys. It can also be parcelled as a
 * single string.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.barcodes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Data model of model extracted from scanned barcode
 */
public class Barcode implements Parcelable {

    @SerializedName("Barcode")
    private String barcodeValue;

    public Barcode() {}

    public String getBarcode() {
        return barcodeValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Barcode that = (Barcode) o;
        // The comparison is null-safe: two barcodes whose values are both null are equal, and a
        // null value never equals a non-null one.
        return barcodeValue != null ? barcodeValue.equals(that.barcodeValue) : that.barcodeValue
                == null;
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals: equal values give equal hashes, and a null value hashes to
        // 0.
        return barcodeValue != null ? barcodeValue.hashCode() : 0;
    }

    // Parcelable methods
    protected Barcode(Parcel in) {
        barcodeValue = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(barcodeValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Barcode> CREATOR = new Creator<Barcode>() {
        @Override
        public Barcode createFromParcel(Parcel in) {
            return new Barcode(in);
        }

        @Override
        public Barcode[] newArray(int size) {
            return new Barcode[size];
        }
    };
}

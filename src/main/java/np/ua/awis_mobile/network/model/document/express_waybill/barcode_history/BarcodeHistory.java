/*
 * Holds one barcode's tracking history as read from JSON: a header text, a calculated date, the
 * current placement, a delivered flag and a list of ScanData entries. Gson fills the public fields
 * by their serialized names, and the getters and setters read and replace them. The Parcelable
 * methods pass the whole object, scans included, between Android components, and the parcel
 * constructor must read the fields in the same order that writeToParcel writes them.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.barcode_history;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Data model for express_waybill Barcode History.
 */
public class BarcodeHistory implements Parcelable {

    @Expose
    @SerializedName("HeaderText")
    public String headerText;
    @Expose
    @SerializedName("CalculatedDate")
    public String calculatedDate;
    @Expose
    @SerializedName("CurPlacement")
    public String curPlacement;
    @Expose
    @SerializedName("Delivered")
    public Boolean delivered;
    /**
     * Starts as an empty list, so a new object, or one parsed from JSON with no Data key, gives an
     * empty list; setData(null) or a null list in the parcel leaves it null.
     */
    @Expose
    @SerializedName("Data")
    public List<ScanData> data = new ArrayList<>();

    public BarcodeHistory() {}

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public String getCalculatedDate() {
        return calculatedDate;
    }

    public void setCalculatedDate(String calculatedDate) {
        this.calculatedDate = calculatedDate;
    }

    public String getCurPlacement() {
        return curPlacement;
    }

    public void setCurPlacement(String curPlacement) {
        this.curPlacement = curPlacement;
    }

    public Boolean getDelivered() {
        return delivered;
    }

    public void setDelivered(Boolean delivered) {
        this.delivered = delivered;
    }

    public List<ScanData> getData() {
        return data;
    }

    public void setData(List<ScanData> data) {
        this.data = data;
    }

    // Parcelable methods
    protected BarcodeHistory(Parcel in) {
        headerText = in.readString();
        calculatedDate = in.readString();
        curPlacement = in.readString();
        // The flag goes through writeValue/readValue so that a null Boolean survives the round
        // trip along with true and false.
        delivered = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Each scan is rebuilt through ScanData.CREATOR, and a null list written by writeTypedList
        // comes back as null.
        data = in.createTypedArrayList(ScanData.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(headerText);
        dest.writeString(calculatedDate);
        dest.writeString(curPlacement);
        dest.writeValue(delivered);
        dest.writeTypedList(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BarcodeHistory> CREATOR = new Creator<BarcodeHistory>() {
        @Override
        public BarcodeHistory createFromParcel(Parcel in) {
            return new BarcodeHistory(in);
        }

        @Override
        public BarcodeHistory[] newArray(int size) {
            return new BarcodeHistory[size];
        }
    };
}

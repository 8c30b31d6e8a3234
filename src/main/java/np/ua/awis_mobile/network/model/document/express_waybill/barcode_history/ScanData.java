/*
 * Describes one scan in a barcode's history: when and where it happened, the operation, the
 * related document, vehicle and document number, and references used to open that document's
 * details. Gson fills the public fields from the keys named in SerializedName, and the getters
 * expose them read-only. writeToParcel and the parcel constructor copy all eleven strings in one
 * fixed order, so the object can be passed between Android components.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.barcode_history;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Data model for model that holds data of barcode scanning.
 */
public class ScanData implements Parcelable {

    @Expose
    @SerializedName("ScanDate")
    public String scanDate;
    @Expose
    @SerializedName("Zone")
    public String zone;
    @Expose
    @SerializedName("Operation")
    public String operation;
    @Expose
    @SerializedName("Document")
    public String document;
    @Expose
    @SerializedName("City")
    public String city;
    @Expose
    @SerializedName("Warehouse")
    public String warehouse;
    @Expose
    @SerializedName("Vehicle")
    public String vehicle;
    @Expose
    @SerializedName("DocNumber")
    public String docNumber;
    @Expose
    @SerializedName("OpenDetailsDocumentRef")
    public String openDetailsDocumentRef;
    @Expose
    @SerializedName("OpenDetailsDocumentType")
    public String openDetailsDocumentType;
    @Expose
    @SerializedName("onDblClickJS")
    public String onDblClickJS;

    /**
     * Gson uses this constructor before it sets the fields. The class has no setters, so outside
     * Gson and the parcel constructor the values change only through direct assignment to the
     * public fields.
     */
    public ScanData() {}

    public String getScanDate() {
        return scanDate;
    }

    public String getZone() {
        return zone;
    }

    public String getOperation() {
        return operation;
    }

    public String getDocument() {
        return document;
    }

    public String getCity() {
        return city;
    }

    public String getWarehouse() {
        return warehouse;
    }

    public String getVehicle() {
        return vehicle;
    }

    public String getDocNumber() {
        return docNumber;
    }

    public String getOpenDetailsDocumentRef() {
        return openDetailsDocumentRef;
    }

    public String getOpenDetailsDocumentType() {
        return openDetailsDocumentType;
    }

    public String getOnDblClickJS() {
        return onDblClickJS;
    }

    // Parcelable methods
    protected ScanData(Parcel in) {
        // Reads must follow the same order as writeToParcel. Adding or moving a field in only one
        // of the two methods shifts every later string into the wrong field.
        scanDate = in.readString();
        zone = in.readString();
        operation = in.readString();
        document = in.readString();
        city = in.readString();
        warehouse = in.readString();
        vehicle = in.readString();
        docNumber = in.readString();
        openDetailsDocumentRef = in.readString();
        openDetailsDocumentType = in.readString();
        onDblClickJS = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field is a String, so null values round-trip unchanged through writeString and
        // readString.
        dest.writeString(scanDate);
        dest.writeString(zone);
        dest.writeString(operation);
        dest.writeString(document);
        dest.writeString(city);
        dest.writeString(warehouse);
        dest.writeString(vehicle);
        dest.writeString(docNumber);
        dest.writeString(openDetailsDocumentRef);
        dest.writeString(openDetailsDocumentType);
        dest.writeString(onDblClickJS);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    public static final Creator<ScanData> CREATOR = new Creator<ScanData>() {
        @Override
        public ScanData createFromParcel(Parcel in) {
            return new ScanData(in);
        }

        @Override
        public ScanData[] newArray(int size) {
            return new ScanData[size];
        }
    };
}

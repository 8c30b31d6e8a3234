/*
 * Holds how a shipment was handed over: the recipient's name, identity document, occupation, extra
 * phone and time of receipt, mapped to JSON keys for Gson and also passable between Android
 * components as a Parcelable. Gson reads and writes the annotated fields. The three transient name
 * parts are skipped by Gson and exist only in memory and in parcels. writeToParcel and the Parcel
 * constructor must stay in step field for field, because a parcel carries values in order without
 * keys. The nested IdentityDocument follows the same Parcelable pattern and compares by value.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.delivery_confirmation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import np.ua.awis_mobile.network.model.model_util.JsonDateAdapter;
import np.ua.awis_mobile.network.model.model_util.Ref;

public class DeliveryConfirmation implements Parcelable {
    @SerializedName("IdentityDocument")
    IdentityDocument identityDocument = new IdentityDocument();
    @SerializedName("RecipientFullName")
    private String recipientFullName;
    @SerializedName("AdditionalRecipientPhone")
    private String additionalRecipientPhone;
    @SerializedName("RecipientOccupation")
    private String recipientOccupation;
    @SerializedName("DateOfReceipt")
    @JsonAdapter(JsonDateAdapter.class)
    private Date dateOfReceipt;

    /**
     * The transient modifier keeps these out of Gson's JSON. They start as empty strings rather
     * than null, and writeToParcel carries them across parcels.
     */
    private transient String mFirstName = "";
    private transient String mMiddleName = "";
    private transient String mLastName = "";


    public DeliveryConfirmation() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: identity document, full name, occupation,
     * receipt time, then first, middle and last name. Moving a read on either side shifts every
     * later value.
     */
    protected DeliveryConfirmation(Parcel in) {
        identityDocument = in.readParcelable(IdentityDocument.class.getClassLoader());
        recipientFullName = in.readString();
        recipientOccupation = in.readString();
        long tmpDateOfReceipt = in.readLong();
        // -1 is the marker writeToParcel writes for a null date. Any other long is epoch
        // milliseconds, so 0 comes back as 1970-01-01T00:00:00Z.
        dateOfReceipt = tmpDateOfReceipt == -1 ? null : new Date(tmpDateOfReceipt);
        mFirstName = in.readString();
        mMiddleName = in.readString();
        mLastName = in.readString();
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    public String getMiddleName() {
        return mMiddleName;
    }

    public void setMiddleName(String mMiddleName) {
        this.mMiddleName = mMiddleName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    public String getRecipientFullName() {
        return recipientFullName;
    }

    public void setRecipientFullName(String recipientFullName) {
        this.recipientFullName = recipientFullName;
    }

    public void setAdditionalRecipientPhone(String additionalRecipientPhone) {
        this.additionalRecipientPhone = additionalRecipientPhone;
    }

    public String getAdditionalRecipientPhone() {
        return additionalRecipientPhone;
    }

    public String getRecipientOccupation() {
        return recipientOccupation;
    }

    public void setRecipientOccupation(String recipientOccupation) {
        this.recipientOccupation = recipientOccupation;
    }

    public Date getDateOfReceipt() {
        return dateOfReceipt;
    }

    public void setDateOfReceipt(Date dateOfReceipt) {
        this.dateOfReceipt = dateOfReceipt;
    }

    public IdentityDocument getIdentityDocument() {
        return identityDocument;
    }

    public void setIdentityDocument(IdentityDocument identityDocument) {
        this.identityDocument = identityDocument;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested parcelable is written with the same flags. On the read side it needs
        // IdentityDocument's class loader to be rebuilt.
        dest.writeParcelable(this.identityDocument, flags);
        dest.writeString(this.recipientFullName);
        dest.writeString(this.recipientOccupation);
        // A null date is encoded as -1 because a long cannot hold null. The constructor maps it
        // back.
        dest.writeLong(this.dateOfReceipt != null ? this.dateOfReceipt.getTime() : -1);
        dest.writeString(this.mFirstName);
        dest.writeString(this.mMiddleName);
        dest.writeString(this.mLastName);
    }

    public static final Parcelable.Creator<DeliveryConfirmation> CREATOR = new Parcelable.Creator<DeliveryConfirmation>() {
        @Override
        public DeliveryConfirmation createFromParcel(Parcel source) {
            return new DeliveryConfirmation(source);
        }

        @Override
        public DeliveryConfirmation[] newArray(int size) {
            return new DeliveryConfirmation[size];
        }
    };

    /**
     * The recipient's identity document: a type reference plus series and serial number. Two
     * instances are equal when all three fields match.
     */
    public static class IdentityDocument implements Parcelable {
        @SerializedName("Type")
        private Ref type;
        @SerializedName("Series")
        private String series;
        @SerializedName("SerialNumber")
        private String serialNumber;


        public IdentityDocument() {

        }

        public IdentityDocument(Ref type, String series, String serialNumber) {
            this.type = type;
            this.series = series;
            this.serialNumber = serialNumber;
        }

        /**
         * Must read the type, series and serial number in the same order that writeToParcel writes
         * them.
         */
        protected IdentityDocument(Parcel in) {
            this.type = in.readParcelable(Ref.class.getClassLoader());
            this.series = in.readString();
            this.serialNumber = in.readString();
        }

        public Ref getType() {
            return type;
        }

        public void setType(Ref type) {
            this.type = type;
        }

        public String getSeries() {
            return series;
        }

        public void setSeries(String series) {
            this.series = series;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            IdentityDocument document = (IdentityDocument) o;

            // Each field check counts two nulls as equal and null against non-null as different,
            // then falls through to the next field.
            if (type != null ? !type.equals(document.type) : document.type != null) return false;
            if (series != null ? !series.equals(document.series) : document.series != null)
                return false;
            return serialNumber != null ? serialNumber.equals(document.serialNumber) : document.serialNumber == null;
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields that equals compares, with null counting as 0 and the
            // values combined by the 31 multiplier, so equal documents hash alike. With all fields
            // null, 0 stays 0 after both steps.
            int result = type != null ? type.hashCode() : 0;
            result = 31 * result + (series != null ? series.hashCode() : 0);
            result = 31 * result + (serialNumber != null ? serialNumber.hashCode() : 0);
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.type, flags);
            dest.writeString(this.series);
            dest.writeString(this.serialNumber);
        }

        public static final Parcelable.Creator<IdentityDocument> CREATOR = new Parcelable.Creator<IdentityDocument>() {
            @Override
            public IdentityDocument createFromParcel(Parcel source) {
                return new IdentityDocument(source);
            }

            @Override
            public IdentityDocument[] newArray(int size) {
                return new IdentityDocument[size];
            }
        };
    }

}

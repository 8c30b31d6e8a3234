/*
 * Full express waybill document, mapped to JSON keys through SerializedName and moved between
 * Android components as a Parcelable. It covers the sender, recipient, cargo, payment, delivery
 * confirmation, additional services, barcodes and owner document. The no-argument constructor
 * fills the nested parts with fresh objects so callers can edit them without null checks. The
 * parcel constructor and writeToParcel must keep one field order between them. equals and hashCode
 * cover the same fields, and static helpers check search-text length and report whether the sender
 * pays cash.
 */
package np.ua.awis_mobile.network.model.document.express_waybill;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.network.model.create_ew.create_request.BarcodeParametrCreateEw;
import np.ua.awis_mobile.network.model.document.express_waybill.additional_services.AdditionalServices;
import np.ua.awis_mobile.network.model.document.express_waybill.barcodes.Barcode;
import np.ua.awis_mobile.network.model.document.express_waybill.cargo_info.CargoInformation;
import np.ua.awis_mobile.network.model.document.express_waybill.delivery_confirmation.DeliveryConfirmation;
import np.ua.awis_mobile.network.model.model_util.JsonDateAdapter;
import np.ua.awis_mobile.network.model.model_util.Objectable;
import np.ua.awis_mobile.network.model.model_util.Ref;

public class ExpressWaybillModel implements Objectable, Parcelable {

    /**
     * Android rebuilds instances from a parcel through this factory, which calls the parcel
     * constructor; newArray only allocates an empty array of the given size.
     */
    public static final Creator<ExpressWaybillModel> CREATOR = new Creator<ExpressWaybillModel>() {
        @Override
        public ExpressWaybillModel createFromParcel(Parcel in) {
            return new ExpressWaybillModel(in);
        }

        @Override
        public ExpressWaybillModel[] newArray(int size) {
            return new ExpressWaybillModel[size];
        }
    };
    /**
     * Shared by getObjectClassName and getObjectName, so the static and the instance lookup return
     * the same string.
     */
    private static final String objectName = "Document.ExpressWaybill";
    /**
     * Gson replaces this list when the JSON has CargoDetails; otherwise the empty initializer list
     * stays, so callers can append without a null check.
     */
    @SerializedName("CargoDetails")
    @Getter
    @Setter
    public List<CargoDetail> cargoDetails = new ArrayList<>();
    @SerializedName("Note")
    @Getter
    @Setter
    private String note;
    @Getter
    @SerializedName("Barcodes")
    public ArrayList<Barcode> barcodes = new ArrayList<>();
    /**
     * Neither this list nor cargoDetails nor ownerDocumentType is written to a parcel, so a
     * parceled copy comes back with these two lists empty and ownerDocumentType null.
     */
    @Getter
    @SerializedName("BarcodeParameters")
    public ArrayList<BarcodeParametrCreateEw> barcodeParametrsList = new ArrayList<>();
    /**
     * Has no Lombok getter; getRef below replaces a null value before returning it.
     */
    @SerializedName("Ref")
    public Ref ref;
    @Getter
    @SerializedName("DateTime")
    @JsonAdapter(JsonDateAdapter.class)
    public Date dateTime;
    @Getter
    @Setter
    @SerializedName("Number")
    public String number;
    @Getter
    @SerializedName("Posted")
    public Boolean posted;
    @Getter
    @SerializedName("DeletionMark")
    public Boolean deletionMark;
    @Getter
    @Setter
    @SerializedName("ServiceType")
    public Ref serviceType;
    @Getter
    @Setter
    @SerializedName("Sender")
    public Sender sender;
    @Getter
    @Setter
    @SerializedName("Recipient")
    public Recipient recipient;
    @Getter
    @Setter
    @SerializedName("CargoInformation")
    public CargoInformation cargoInformation;
    @Getter
    @Setter
    @SerializedName("PaymentDetails")
    public PaymentDetails paymentDetails;
    @Getter
    @Setter
    @SerializedName("DeliveryConfirmation")
    public DeliveryConfirmation deliveryConfirmation;
    @Getter
    @Setter
    @SerializedName("AdditionalServices")
    public AdditionalServices additionalServices;
    @SerializedName("OwnerDocument")
    @Getter()
    public Ref ownerDocument;
    @SerializedName("OwnerDocumentType")
    @Getter()
    public Ref ownerDocumentType;

    /**
     * Gson uses a no-argument constructor when one exists, so each nested object created here is
     * kept when the JSON leaves out that key. ref and ownerDocument are built from this instance;
     * the remaining fields start null or with their initializers.
     */
    public ExpressWaybillModel() {
        ref = new Ref(this);
        sender = new Sender();
        recipient = new Recipient();
        cargoInformation = new CargoInformation();
        paymentDetails = new PaymentDetails();
        deliveryConfirmation = new DeliveryConfirmation();
        additionalServices = new AdditionalServices();
        ownerDocument = new Ref(this);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or moving a
     * field on one side only shifts every later read and corrupts the object.
     */
    protected ExpressWaybillModel(Parcel in) {
        ref = in.readParcelable(Ref.class.getClassLoader());
        long tmpDateTime = in.readLong();
        // A null dateTime is written as -1, so -1 read here becomes null rather than a date.
        dateTime = tmpDateTime == -1 ? null : new Date(tmpDateTime);
        number = in.readString();
        posted = (Boolean) in.readValue(Boolean.class.getClassLoader());
        deletionMark = (Boolean) in.readValue(Boolean.class.getClassLoader());
        serviceType = in.readParcelable(Ref.class.getClassLoader());
        sender = in.readParcelable(Sender.class.getClassLoader());
        recipient = in.readParcelable(Recipient.class.getClassLoader());
        cargoInformation = in.readParcelable(CargoInformation.class.getClassLoader());
        paymentDetails = in.readParcelable(PaymentDetails.class.getClassLoader());
        deliveryConfirmation = in.readParcelable(DeliveryConfirmation.class.getClassLoader());
        additionalServices = in.readParcelable(AdditionalServices.class.getClassLoader());
        // readList appends into the list it is given, so a new empty list is set first to receive
        // the barcodes.
        barcodes = new ArrayList<>();
        in.readList(this.barcodes, Barcode.class.getClassLoader());
        ownerDocument = in.readParcelable(Ref.class.getClassLoader());
        note = in.readString();
    }

    /**
     * Checks length only: 11, 14 or 18 characters pass, so "12345678901" gives true and a
     * 12-character string gives false. The characters themselves are not inspected, and a null
     * text throws NullPointerException.
     */
    public static boolean isStringValidForEwSearch(String text) {
        return (11 == (text.length())) || (14 == (text.length())) || (18 == (text.length()));
    }


    public static String getObjectClassName() {
        return objectName;
    }

    @Override
    public Ref getRef() {
        // lazily creates a reference if none was deserialized
        if (ref == null) {
            ref = new Ref(this);
        }
        return ref;
    }

    /**
     * True only when payment details, payment method and payer type are all present and their ids
     * match PredefinedValues' CASH payment method and SENDER payer type. A cash payment by the
     * recipient gives false, as does any missing part.
     */
    public boolean isNeedToPay() {
        if (getPaymentDetails() != null) {
            if (getPaymentDetails().getPaymentMethod() != null && getPaymentDetails().getPayerType() != null) {
                return getPaymentDetails().getPaymentMethod().getId()
                        .equals(PredefinedValues.PaymentMethod.CASH.getRef().getId())
                        && getPaymentDetails().getPayerType().getId()
                        .equals(PredefinedValues.PayerType.SENDER.getRef().getId());
            }
        }
        return false;
    }

    @Override
    public String getRequestPath() {
        // Fixed path returned for the Objectable interface, the same for every instance.
        return "/Documents/ExpressWaybill";
    }

    @Override
    public String getObjectName() {
        return objectName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isNew() {
        // Goes through getRef, so a null ref is first replaced; it then compares the id string
        // with the literal, and a null id throws NullPointerException.
        return getRef().getId().equals("00000000-0000-0000-0000-000000000000");
    }

    // cargoDetails, barcodeParametrsList and ownerDocumentType are not compared
    @Override
    public boolean equals(Object o) {
        // Null-safe field-by-field comparison in which two null fields count as equal; the exact
        // class must match, so a subclass instance never equals a base instance.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExpressWaybillModel that = (ExpressWaybillModel) o;
        if (ref != null ? !ref.equals(that.ref) : that.ref != null) return false;
        if (dateTime != null ? !dateTime.equals(that.dateTime) : that.dateTime != null) return false;
        if (number != null ? !number.equals(that.number) : that.number != null) return false;
        if (posted != null ? !posted.equals(that.posted) : that.posted != null) return false;
        if (deletionMark != null ? !deletionMark.equals(that.deletionMark) : that.deletionMark != null)
            return false;
        if (serviceType != null ? !serviceType.equals(that.serviceType) : that.serviceType != null)
            return false;
        if (sender != null ? !sender.equals(that.sender) : that.sender != null) return false;
        if (recipient != null ? !recipient.equals(that.recipient) : that.recipient != null) return false;
        if (cargoInformation != null ? !cargoInformation.equals(that.cargoInformation)
                : that.cargoInformation != null)
            return false;
        if (paymentDetails != null ? !paymentDetails.equals(that.paymentDetails) : that.paymentDetails != null)
            return false;
        if (deliveryConfirmation != null ? !deliveryConfirmation.equals(that.deliveryConfirmation)
                : that.deliveryConfirmation != null)
            return false;
        if (additionalServices != null ? !additionalServices.equals(that.additionalServices)
                : that.additionalServices != null)
            return false;
        if (barcodes != null ? !barcodes.equals(that.barcodes) : that.barcodes != null) return false;
        if (ownerDocument != null ? !ownerDocument.equals(that.ownerDocument) : that.ownerDocument != null)
            return false;
        return note != null ? note.equals(that.note) : that.note == null;
    }

    @Override
    public int hashCode() {
        // Folds the same fields as equals with the usual multiply-by-31 step, a null counting as
        // 0, so equal objects get equal hashes. Most fields are public and mutable, so changing
        // one while the object sits in a hash-based collection changes its hash.
        int result = ref != null ? ref.hashCode() : 0;
        result = 31 * result + (dateTime != null ? dateTime.hashCode() : 0);
        result = 31 * result + (number != null ? number.hashCode() : 0);
        result = 31 * result + (posted != null ? posted.hashCode() : 0);
        result = 31 * result + (deletionMark != null ? deletionMark.hashCode() : 0);
        result = 31 * result + (serviceType != null ? serviceType.hashCode() : 0);
        result = 31 * result + (sender != null ? sender.hashCode() : 0);
        result = 31 * result + (recipient != null ? recipient.hashCode() : 0);
        result = 31 * result + (cargoInformation != null ? cargoInformation.hashCode() : 0);
        result = 31 * result + (paymentDetails != null ? paymentDetails.hashCode() : 0);
        result = 31 * result + (deliveryConfirmation != null ? deliveryConfirmation.hashCode() : 0);
        result = 31 * result + (additionalServices != null ? additionalServices.hashCode() : 0);
        result = 31 * result + (barcodes != null ? barcodes.hashCode() : 0);
        result = 31 * result + (ownerDocument != null ? ownerDocument.hashCode() : 0);
        result = 31 * result + (note != null ? note.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable and writeValue record nulls, so each nullable field written here comes
        // back as null.
        dest.writeParcelable(ref, flags);
        dest.writeLong(dateTime != null ? dateTime.getTime() : -1);
        dest.writeString(number);
        dest.writeValue(posted);
        dest.writeValue(deletionMark);
        dest.writeParcelable(serviceType, flags);
        dest.writeParcelable(sender, flags);
        dest.writeParcelable(recipient, flags);
        dest.writeParcelable(cargoInformation, flags);
        dest.writeParcelable(paymentDetails, flags);
        dest.writeParcelable(deliveryConfirmation, flags);
        dest.writeParcelable(additionalServices, flags);
        dest.writeList(barcodes);
        dest.writeParcelable(ownerDocument, flags);
        dest.writeString(note);
    }
}

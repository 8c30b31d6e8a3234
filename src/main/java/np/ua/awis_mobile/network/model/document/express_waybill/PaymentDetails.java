/*
 * Holds a waybill's payment terms: payment method, payer type, an optional third person (all as
 * Refs), and a total. Gson maps the fields by their annotated JSON keys, and the class is
 * Parcelable so that it can pass between Android components. Parcelling writes the three Refs and
 * then the total, and the Parcel constructor reads them back in that order. Fields may be null,
 * and equals and hashCode treat null as a value of its own.
 */
package np.ua.awis_mobile.network.model.document.express_waybill;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class PaymentDetails implements Parcelable {

    @SerializedName("PaymentMethod")
    private Ref paymentMethod;

    @SerializedName("PayerType")
    private Ref payerType;

    @SerializedName("ThirdPerson")
    private Ref thirdPerson;

    /**
     * Declared as Number, so it can hold any numeric subtype Gson or a caller supplies; the
     * subtype affects equality below.
     */
    @SerializedName("Total")
    private Number totalCost;

    public PaymentDetails() {
    }

    public PaymentDetails(Ref paymentMethod, Ref payerType, Ref thirdPerson, Number totalCost) {
        this.paymentMethod = paymentMethod;
        this.payerType = payerType;
        this.thirdPerson = thirdPerson;
        this.totalCost = totalCost;
    }

    @Override
    public boolean equals(Object o) {
        // Compares field by field, with two nulls counting as equal; the total uses Number.equals,
        // so an Integer 5 and a Double 5.0 are not equal and make the whole objects differ.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PaymentDetails that = (PaymentDetails) o;

        if (paymentMethod != null ? !paymentMethod.equals(that.paymentMethod) : that.paymentMethod != null)
            return false;
        if (payerType != null ? !payerType.equals(that.payerType) : that.payerType != null)
            return false;
        if (thirdPerson != null ? !thirdPerson.equals(that.thirdPerson) : that.thirdPerson != null)
            return false;
        return totalCost != null ? totalCost.equals(that.totalCost) : that.totalCost == null;

    }

    @Override
    public int hashCode() {
        // Each null field contributes 0; e.g. with only payerType hash 7 set, the result is ((0 *
        // 31 + 7) * 31 + 0) * 31 + 0 = 6727.
        int result = paymentMethod != null ? paymentMethod.hashCode() : 0;
        result = 31 * result + (payerType != null ? payerType.hashCode() : 0);
        result = 31 * result + (thirdPerson != null ? thirdPerson.hashCode() : 0);
        result = 31 * result + (totalCost != null ? totalCost.hashCode() : 0);
        return result;
    }

    protected PaymentDetails(Parcel in) {
        // Must read the three Refs in the order writeToParcel wrote them: method, payer type,
        // third person.
        this.paymentMethod = in.readParcelable(Ref.class.getClassLoader());
        this.payerType = in.readParcelable(Ref.class.getClassLoader());
        this.thirdPerson = in.readParcelable(Ref.class.getClassLoader());
        // Number implements Serializable, so the total goes through writeSerializable and comes
        // back as its original subtype, which the cast restores to Number.
        this.totalCost = (Number) in.readSerializable();
    }

    public Number getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(Number totalCost) {
        this.totalCost = totalCost;
    }

    public Ref getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(Ref paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public Ref getPayerType() {
        return payerType;
    }

    public void setPayerType(Ref payerType) {
        this.payerType = payerType;
    }

    public Ref getThirdPerson() {
        return thirdPerson;
    }

    public void setThirdPerson(Ref thirdPerson) {
        this.thirdPerson = thirdPerson;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.paymentMethod, flags);
        dest.writeParcelable(this.payerType, flags);
        dest.writeParcelable(this.thirdPerson, flags);
        // Written last, after the three Refs, to match the read order in the Parcel constructor.
        dest.writeSerializable(this.totalCost);
    }

    public static final Parcelable.Creator<PaymentDetails> CREATOR = new Parcelable.Creator<PaymentDetails>() {
        @Override
        public PaymentDetails createFromParcel(Parcel source) {
            return new PaymentDetails(source);
        }

        @Override
        public PaymentDetails[] newArray(int size) {
            return new PaymentDetails[size];
        }
    };
}

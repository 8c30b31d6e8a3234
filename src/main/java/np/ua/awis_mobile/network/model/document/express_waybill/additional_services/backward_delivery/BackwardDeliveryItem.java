/*
 * Common base for the five item kinds, holding the payer, express waybill ref and note under their
 * Gson names. It also holds the parcel read and write of those three fields, which every subtype
 * runs before its own. Equality and hashing use these fields together with an exact-class check,
 * and toString shows the subtype's description.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.additional_services.backward_delivery;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Ref;

public abstract class BackwardDeliveryItem {

    @SerializedName("PayerType")
    private Ref payerType;

    @SerializedName("ExpressWaybill")
    private Ref expressWaybill;

    @SerializedName("Note")
    private String note;

    /**
     * Turns a missing note into an empty string for callers. equals still compares the raw field,
     * so a null note and an empty note differ there.
     */
    public String getNote() {
        return note == null ? "" : note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public BackwardDeliveryItem() {

    }

    /**
     * Reads the base fields in the order writeToParcel writes them; each subtype reads its own
     * after these.
     */
    protected BackwardDeliveryItem(Parcel in) {
        payerType = in.readParcelable(Ref.class.getClassLoader());
        expressWaybill = in.readParcelable(Ref.class.getClassLoader());
        note = in.readString();
    }

    /**
     * Writes payer, waybill, then note. The parcel constructor reads them back in this same order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(payerType, flags);
        dest.writeParcelable(expressWaybill, flags);
        dest.writeString(note);
    }

    /**
     * Each subtype returns its own fixed label. BackwardDeliveryItemMoney also adds the amount
     * when one is set.
     */
    public abstract String getDescription();

    public Ref getPayerType() {
        return payerType;
    }

    public void setPayerType(Ref payerType) {
        this.payerType = payerType;
    }

    /**
     * There is no setter, so only Gson or a parcel sets this field.
     */
    public Ref getExpressWaybill() {
        return expressWaybill;
    }


    @Override
    public String toString() {
        return getDescription();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so items of different kinds with the same payer,
        // waybill and note are not equal.
        if (o == null || getClass() != o.getClass()) return false;

        BackwardDeliveryItem that = (BackwardDeliveryItem) o;

        if (payerType != null ? !payerType.equals(that.payerType) : that.payerType != null)
            return false;
        if (expressWaybill != null ? !expressWaybill.equals(that.expressWaybill) : that.expressWaybill != null)
            return false;
        return note != null ? note.equals(that.note) : that.note == null;
    }

    @Override
    public int hashCode() {
        int result = payerType != null ? payerType.hashCode() : 0;
        result = 31 * result + (expressWaybill != null ? expressWaybill.hashCode() : 0);
        result = 31 * result + (note != null ? note.hashCode() : 0);
        return result;
    }
}

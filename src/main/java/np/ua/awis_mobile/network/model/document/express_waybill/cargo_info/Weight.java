/*
 * Holds a cargo's weight figures, factual, volumetric, check and total, each a nullable Number.
 * The float getters return 0 for an unset value, the float setters box into Float, and the clear
 * methods restore null for factual, volumetric and total. Check is read and written only as a raw
 * Number. equals and hashCode cover all four fields, and the Parcelable methods carry them as
 * Serializable values in one fixed order.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.cargo_info;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Data model for weight of cargo.
 */
public class Weight implements Parcelable {

    @SerializedName("Factual")
    private Number factual;
    @SerializedName("Volumetric")
    private Number volumetric;
    @SerializedName("Check")
    private Number check;
    @SerializedName("Total")
    private Number total;

    /**
     * Arguments are stored as given, nulls included, so any figure can start out unset.
     */
    public Weight(Number factual, Number volumetric, Number check, Number total) {
        this.factual = factual;
        this.volumetric = volumetric;
        this.check = check;
        this.total = total;
    }

    public Weight() {}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Weight weight = (Weight) o;

        if (factual != null ? !factual.equals(weight.factual) : weight.factual != null)
            return false;
        if (volumetric != null ? !volumetric.equals(weight.volumetric) : weight.volumetric != null)
            return false;
        if (check != null ? !check.equals(weight.check) : weight.check != null) return false;
        return total != null ? total.equals(weight.total) : weight.total == null;
    }

    @Override
    public int hashCode() {
        // If only total is set, the result equals total.hashCode(), because the three earlier
        // terms are 0 and 31 times 0 stays 0.
        int result = factual != null ? factual.hashCode() : 0;
        result = 31 * result + (volumetric != null ? volumetric.hashCode() : 0);
        result = 31 * result + (check != null ? check.hashCode() : 0);
        result = 31 * result + (total != null ? total.hashCode() : 0);
        return result;
    }

    /**
     * Unlike the other figures, check is returned as a raw Number and may be null; no 0 default is
     * applied.
     */
    public Number getCheck() {
        return check;
    }

    public void setCheck(Number check) {
        this.check = check;
    }

    public float getFactual() {
        return factual == null ? 0f : factual.floatValue();
    }

    public void setFactual(float factual) {
        this.factual = new Float(factual);
    }

    public float getVolumetric() {
        return volumetric == null ? 0f : volumetric.floatValue();
    }

    public void setVolumetric(float volumetric) {
        this.volumetric = new Float(volumetric);
    }

    public float getTotal() {
        // A null total and a stored 0 both read as 0 here; only equals and the parcel see the
        // difference.
        return total == null ? 0f : total.floatValue();
    }

    public void setTotal(float total) {
        this.total = new Float(total);
    }

    public void clearFactual() {
        factual = null;
    }

    public void clearVolumetric() {
        volumetric = null;
    }

    public void clearTotal() {
        total = null;
    }

    // Parcelable methods
    protected Weight(Parcel in) {
        // Must mirror the write order of writeToParcel: factual, volumetric, check, total. A null
        // written by writeSerializable is read back as null.
        factual = (Number) in.readSerializable();
        volumetric = (Number) in.readSerializable();
        check = (Number) in.readSerializable();
        total = (Number) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(factual);
        dest.writeSerializable(volumetric);
        dest.writeSerializable(check);
        dest.writeSerializable(total);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<Weight> CREATOR = new Creator<Weight>() {
        @Override
        public Weight createFromParcel(Parcel in) {
            return new Weight(in);
        }

        @Override
        public Weight[] newArray(int size) {
            return new Weight[size];
        }
    };
}

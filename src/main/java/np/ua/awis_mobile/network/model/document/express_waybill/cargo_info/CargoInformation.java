/*
 * Holds the cargo part of an express waybill: the cargo type as a Ref, the package count, a
 * description, the cost and seals of valuable papers, the declared value and a nested Weight.
 * Numeric fields are nullable Number, so an unset value stays distinct from zero. The typed
 * getters hide that distinction by returning 0 or an empty string, the setters box into Integer or
 * Float, and the clear methods put a field back to null. equals and hashCode cover every field,
 * and the Parcelable methods copy all of them, the Weight included, in one fixed order.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.cargo_info;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Ref;

/**
 * Data model for cargo information (part of express_waybill document).
 */
public class CargoInformation implements Parcelable {

    @SerializedName("Type")
    private Ref type;
    @SerializedName("NumberOfPackages")
    private Number numberOfPackages;
    @SerializedName("Description")
    private String description;
    @SerializedName("ValuablePapersCost")
    private Number valuablePapersCost;
    @SerializedName("ValuablePapersSeals")
    private String valuablePapersSeals;
    @SerializedName("DeclaredValue")
    private Number declaredValue;
    /**
     * Starts as an empty Weight for the no-arg constructor and for Gson. The full constructor,
     * setWeight or the parcel can still make it null, so callers of getWeight must allow for null.
     */
    @SerializedName("Weight")
    private Weight weight = new Weight();

    public CargoInformation(Ref type,
                            Number numberOfPackages,
                            String description,
                            Number valuablePapersCost,
                            String valuablePapersSeals,
                            Number declaredValue,
                            Weight weight) {
        this.type = type;
        this.numberOfPackages = numberOfPackages;
        this.description = description;
        this.valuablePapersCost = valuablePapersCost;
        this.valuablePapersSeals = valuablePapersSeals;
        this.declaredValue = declaredValue;
        this.weight = weight;
    }

    public CargoInformation() {}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CargoInformation that = (CargoInformation) o;

        // Each field is compared null-safely. Number fields use their own equals, which also
        // requires the same boxed class, so an Integer 2 and a Float 2.0 are not equal.
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (numberOfPackages != null ? !numberOfPackages.equals(that.numberOfPackages) : that
                .numberOfPackages != null)
            return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        if (valuablePapersCost != null ? !valuablePapersCost.equals(that.valuablePapersCost) :
                that.valuablePapersCost != null)
            return false;
        if (valuablePapersSeals != null ? !valuablePapersSeals.equals(that.valuablePapersSeals) :
                that.valuablePapersSeals != null)
            return false;
        if (declaredValue != null ? !declaredValue.equals(that.declaredValue) : that
                .declaredValue != null)
            return false;
        return weight != null ? weight.equals(that.weight) : that.weight == null;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-based combination in the same field order as equals, with 0 for each
        // null. If only description is set, the result is description.hashCode() times 31 to the
        // fourth power, because each of the four later steps multiplies by 31 and adds 0.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (numberOfPackages != null ? numberOfPackages.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (valuablePapersCost != null ? valuablePapersCost.hashCode() : 0);
        result = 31 * result + (valuablePapersSeals != null ? valuablePapersSeals.hashCode() : 0);
        result = 31 * result + (declaredValue != null ? declaredValue.hashCode() : 0);
        result = 31 * result + (weight != null ? weight.hashCode() : 0);
        return result;
    }

    public Ref getType() {
        return type;
    }

    public void setType(Ref type) {
        this.type = type;
    }

    public int getNumberOfPackages() {
        // Returns 0 when the count is unset, so this getter cannot tell an absent count from a
        // count of zero. intValue narrows any non-integer Number held in the field.
        return numberOfPackages == null ? 0 : numberOfPackages.intValue();
    }

    public void setNumberOfPackages(int numberOfPackages) {
        // This setter always stores an Integer; clearNumberOfPackages is the only way back to the
        // unset state.
        this.numberOfPackages = new Integer(numberOfPackages);
    }

    public String getDescription() {
        // Null reads as an empty string here, but equals and the parcel still see the null.
        return description == null ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public float getValuablePapersCost() {
        return valuablePapersCost == null ? 0f : valuablePapersCost.floatValue();
    }

    public void setValuablePapersCost(float valuablePapersCost) {
        this.valuablePapersCost = new Float(valuablePapersCost);
    }

    public String getValuablePapersSeals() {
        return valuablePapersSeals == null ? "" : valuablePapersSeals;
    }

    public void setValuablePapersSeals(String valuablePapersSeals) {
        this.valuablePapersSeals = valuablePapersSeals;
    }

    public float getDeclaredValue() {
        return declaredValue == null ? 0f : declaredValue.floatValue();
    }

    public void setDeclaredValue(float declaredValue) {
        this.declaredValue = new Float(declaredValue);
    }

    public Weight getWeight() {
        return weight;
    }

    public void setWeight(Weight weight) {
        this.weight = weight;
    }

    /**
     * Like the other clear methods, this puts the value back to null, a state the int setter
     * cannot produce.
     */
    public void clearNumberOfPackages() {
        numberOfPackages = null;
    }

    public void clearDeclaredValue() {
        declaredValue = null;
    }

    public void clearValuablePapersCost() {
        valuablePapersCost = null;
    }

    public void clearValuablePapersSeals() {
        valuablePapersSeals = null;
    }

    // Parcelable methods
    protected CargoInformation(Parcel in) {
        // Ref and Weight travel as nested parcelables, and the Number fields as Serializable, so
        // both their value and their boxed class survive and a null comes back as null. The read
        // order must match writeToParcel exactly.
        type = in.readParcelable(Ref.class.getClassLoader());
        numberOfPackages = (Number) in.readSerializable();
        description = in.readString();
        valuablePapersCost = (Number) in.readSerializable();
        valuablePapersSeals = in.readString();
        declaredValue = (Number) in.readSerializable();
        weight = in.readParcelable(Weight.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(type, flags);
        dest.writeSerializable(numberOfPackages);
        dest.writeString(description);
        dest.writeSerializable(valuablePapersCost);
        dest.writeString(valuablePapersSeals);
        dest.writeSerializable(declaredValue);
        dest.writeParcelable(weight, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CargoInformation> CREATOR = new Creator<CargoInformation>() {
        @Override
        public CargoInformation createFromParcel(Parcel in) {
            return new CargoInformation(in);
        }

        @Override
        public CargoInformation[] newArray(int size) {
            return new CargoInformation[size];
        }
    };
}

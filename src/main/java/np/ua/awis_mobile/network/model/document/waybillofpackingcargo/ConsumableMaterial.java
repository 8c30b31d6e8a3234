/*
 * Holds one packaging line of a packing-cargo waybill: a packaging type reference and an integer
 * amount, which Gson maps to "PackagingType" and "Amount". Equality and hashing combine both
 * fields, and getPackagingDescription joins the reference name and the amount with a space.
 */
package np.ua.awis_mobile.network.model.document.waybillofpackingcargo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class ConsumableMaterial {

    @SerializedName("PackagingType")
    @Expose
    private Ref packagingType;
    @SerializedName("Amount")
    @Expose
    private Integer amount;

    public ConsumableMaterial(Ref packagingType, Integer quantity) {
        this.packagingType = packagingType;
        this.amount = quantity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConsumableMaterial that = (ConsumableMaterial) o;

        // Both fields are dereferenced directly, so equals and hashCode need packagingType and
        // amount to be non-null.
        return packagingType.equals(that.packagingType) && amount.equals(that.amount);

    }

    @Override
    public int hashCode() {
        int result = packagingType.hashCode();
        result = 31 * result + amount.hashCode();
        return result;
    }

    public String getPackagingDescription() {
        // For example, a reference named "Box" with amount 3 gives "Box 3".
        return packagingType.getName() + " " + amount;
    }

    public Integer getAmount() {
        return amount;
    }
}

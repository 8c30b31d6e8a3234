/*
 * One street of a settlement: a string reference plus its display text, both set by Gson and read
 * through getters.
 */
package np.ua.awis_mobile.network.model.catalog.streets;

import com.google.gson.annotations.SerializedName;

public class SettlementStreet {

    @SerializedName("Ref")
    private String ref;
    @SerializedName("Present")
    private String present;

    public String getRef() {
        return ref;
    }

    public String getPresent() {
        return present;
    }
}

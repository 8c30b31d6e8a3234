/*
 * Holds one price result that Gson reads from JSON: an integer under Total and a text under
 * Description. Both are exposed only through getters.
 */
package np.ua.awis_mobile.network.model.document.calculation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CalculationPrice {

    @Expose
    @SerializedName("Total")
    private int mTotal;

    @Expose
    @SerializedName("Description")
    private String mDescription;

    public int getTotal() {
        return mTotal;
    }

    public String getDescription() {
        return mDescription;
    }
}

/*
 * Gson-mapped result holding one Ref that is exposed only as its id string; getRef throws a
 * NullPointerException if the response carried no Ref.
 */
package np.ua.awis_mobile.network.model.create_ew;

import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class AddressResult {

    @SerializedName("Ref")
    private Ref ref;

    public String getRef() {
        return ref.getId();
    }
}

/*
 * Response carrying the Ref and Number keys as plain strings, unlike the models in this package
 * that wrap Ref in a Ref object.
 */
package np.ua.awis_mobile.network.model.create_ew;

import com.google.gson.annotations.SerializedName;

public class CreateRfTResult {

    @SerializedName("Ref")
    private String ref;

    @SerializedName("Number")
    private String number;

    public String getRef() {
        return ref;
    }

    public String getNumber() {
        return number;
    }
}

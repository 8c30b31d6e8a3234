/*
 * Response holding only the value read from the JSON Number key.
 */
package np.ua.awis_mobile.network.model.create_ew;

import com.google.gson.annotations.SerializedName;

public class CreateEwResult {

    @SerializedName("Number")
    private String number;

    public String getNumber() {
        return number;
    }
}

/*
 * Holds the "File" string of a courier signature reply, read only through its getter.
 */
package np.ua.awis_mobile.network.model;

import com.google.gson.annotations.SerializedName;

public class SignatureCourier {
    @SerializedName("File") private String file;

    public String getFile() {
        return file;
    }
}

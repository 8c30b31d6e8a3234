/*
 * Request body carrying the given id list under the InternetDocuments key; the list reference is
 * stored as passed.
 */
package np.ua.awis_mobile.network.model.create_ew;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CreateEwByIdRequest {

    @SerializedName("InternetDocuments")
    private final List<String> idNumberList;

    public CreateEwByIdRequest(List<String> idNumberList) {
        this.idNumberList = idNumberList;
    }
}

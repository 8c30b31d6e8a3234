/*
 * Wraps a cargo type identifier as an Enum.CargoTypes reference, sent under the Type key.
 */
package np.ua.awis_mobile.network.model.create_ew.create_request;

import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class CargoCreateEwRequest {

    @SerializedName("Type")
    private Ref type;

    public CargoCreateEwRequest(String cargoTypeRef) {
        type = new Ref("Ref", "Enum.CargoTypes", cargoTypeRef, null);
    }
}

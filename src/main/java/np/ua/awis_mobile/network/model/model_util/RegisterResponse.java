/*
 * Holds one error string read from the "error" key. toString quotes it, so an error of x prints as
 * RegisterResponse{error='x'} and a null error prints as 'null'.
 */
package np.ua.awis_mobile.network.model.model_util;

import com.google.gson.annotations.SerializedName;

public class RegisterResponse {
    @SerializedName("error")
    String error;

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return "RegisterResponse{" +
                "error='" + error + '\'' +
                '}';
    }
}

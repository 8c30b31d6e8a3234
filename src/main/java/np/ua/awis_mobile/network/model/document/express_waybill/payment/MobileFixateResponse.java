/*
 * Maps the Description from a fixate reply; a non-empty description is read as an error.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.payment;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class MobileFixateResponse {
    @SerializedName("Description")
    private String description;

    /**
     * Both a null and an empty description count as no error, because TextUtils.isEmpty treats
     * them alike.
     */
    public boolean isHasErrors() {
        return !TextUtils.isEmpty(description);
    }

    public String getDescription() {
        return description;
    }
}

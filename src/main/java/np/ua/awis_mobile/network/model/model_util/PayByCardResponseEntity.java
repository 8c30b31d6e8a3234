/*
 * Holds an error code string and a payment reference string. @Expose includes both fields when
 * Gson is set to serialize only exposed fields.
 */
package np.ua.awis_mobile.network.model.model_util;

import com.google.gson.annotations.Expose;

public class PayByCardResponseEntity {
    @Expose
    private String ercode;
    @Expose
    private String refpay;

    public String getErcode() {
        return ercode;
    }

    public void setErcode(String ercode) {
        this.ercode = ercode;
    }

    public String getRefpay() {
        return refpay;
    }

    public void setRefpay(String refpay) {
        this.refpay = refpay;
    }
}

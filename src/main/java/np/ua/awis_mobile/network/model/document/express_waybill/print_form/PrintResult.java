/*
 * Carries only a chosen form type id under the JSON key IdTypeForm, set once through the
 * constructor.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.print_form;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PrintResult {
    @Expose
    @SerializedName("IdTypeForm")
    private String idTypeForm;


    public PrintResult(String idTypeForm) {
        this.idTypeForm = idTypeForm;
    }
}

/*
 * Describes one print form type paired with a printer type, read from JSON keys such as IdTypeForm
 * and NameTypePrinter; its string form is the Present text.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.print_form;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PrintFormTypes {

    @Expose
    @SerializedName("Present")
    private String present;
    @Expose
    @SerializedName("NameTypeForm")
    private String nameTypeForm;
    @Expose
    @SerializedName("IdTypeForm")
    private String idTypeForm;
    @Expose
    @SerializedName("NameTypePrinter")
    private String nameTypePrinter;
    @Expose
    @SerializedName("IdTypePrinter")
    private String idTypePrinter;


    /**
     * The arguments come in a different order from the fields: the printer id comes before the
     * printer name, and the Present text is last.
     */
    public PrintFormTypes(String nameTypeForm, String idTypeForm, String idTypePrinter, String nameTypePrinter, String present) {
        this.nameTypeForm = nameTypeForm;
        this.idTypeForm = idTypeForm;
        this.idTypePrinter = idTypePrinter;
        this.nameTypePrinter = nameTypePrinter;
        this.present = present;
    }


    public String getIdTypeForm() {
        return idTypeForm;
    }

    @Override
    public String toString() {
        // Anything that renders this object through toString shows the Present value, which is
        // null if that key was missing.
        return present;
    }
}

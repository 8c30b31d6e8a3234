/*
 * Gson-mapped printer description holding a device URI, a model name that serves as its text, and
 * an IPP value read through getIpp.
 */
package np.ua.awis_mobile.network.model.catalog.printer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Printer {
    @Expose
    @SerializedName("Device_Uri")
    private String deviceUri;
    @Expose
    @SerializedName("Model")
    private String model;
    @Expose
    @SerializedName("Ipp")
    private String ipp;

    public Printer() {
    }

    /**
     * Returns the model field unchanged, so the text is null when no model came in.
     */
    @Override
    public String toString() {
        return model;
    }

    public String getIpp() {
        return ipp;
    }
}

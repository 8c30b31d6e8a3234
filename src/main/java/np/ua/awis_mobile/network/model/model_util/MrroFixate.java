/*
 * Immutable payload that pairs a fiscal register description and a POS terminal string with a
 * staff reference. Gson writes them under the serialized names, and the class has no getters.
 */
package np.ua.awis_mobile.network.model.model_util;

import com.google.gson.annotations.SerializedName;

public class MrroFixate {

    @SerializedName("FiscalRegisterDescription")
    private final String fiscalRegisterDescription;

    @SerializedName("Staff")
    private final Ref staff;

    @SerializedName("POSTerminal")
    private final String posTerminal;

    public MrroFixate(String fiscalRegisterDescription, Ref staff, String posTerminal) {
        this.fiscalRegisterDescription = fiscalRegisterDescription;
        this.staff = staff;
        this.posTerminal = posTerminal;
    }
}

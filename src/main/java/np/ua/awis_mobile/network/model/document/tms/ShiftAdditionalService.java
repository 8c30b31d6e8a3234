/*
 * Holds two lists, EwBased and AdditionalService items. With no SerializedName set, Gson binds by
 * field name, so ExpressWaybills and AdditionalServices are the JSON keys.
 */
package np.ua.awis_mobile.network.model.document.tms;

import java.util.List;

import np.ua.awis_mobile.storage.model.EwBased;

public class ShiftAdditionalService {
    private List<EwBased> ExpressWaybills;
    private List<AdditionalService> AdditionalServices;

    public List<EwBased> getEwBasedList() {
        return ExpressWaybills;
    }

    public List<AdditionalService> getAdditionalServices() {
        return AdditionalServices;
    }
}

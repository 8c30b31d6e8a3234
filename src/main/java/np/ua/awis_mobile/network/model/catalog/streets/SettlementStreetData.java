/*
 * Holds the list of settlement streets found under the data key.
 */
package np.ua.awis_mobile.network.model.catalog.streets;

import java.util.List;

public class SettlementStreetData {

    private List<SettlementStreet> data;

    public List<SettlementStreet> getData() {
        return data;
    }
}

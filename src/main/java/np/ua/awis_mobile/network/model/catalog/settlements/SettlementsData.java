/*
 * Wraps a list of settlements found under the data key, together with a total count.
 */
package np.ua.awis_mobile.network.model.catalog.settlements;

import java.util.List;

public class SettlementsData {

    private List<Settlement> data;
    private int totalCount;

    public List<Settlement> getSettlements() {
        return data;
    }
}

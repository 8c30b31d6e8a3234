/*
 * Wraps a single list of WarehouseData entries, which stays null if never filled.
 */
package np.ua.awis_mobile.network.model.create_ew;

import java.util.List;

public class Warehouse {

    private List<WarehouseData> warehouses;

    public List<WarehouseData> getWarehouses() {
        return warehouses;
    }
}

/*
 * Address entry in which one flag drives two opposite views. isWarehouse returns
 * IsWarehouseAddress and isPostOffice returns its negation, so exactly one of them is true.
 */
package np.ua.awis_mobile.network.model.create_ew;

public class WarehouseData {

    private boolean IsWarehouseAddress;

    private String id;

    private String Description;

    public String getAddressRef() {
        return id;
    }

    public String getDescription() {
        return Description;
    }

    public boolean isPostOffice() {
        return !IsWarehouseAddress;
    }

    public boolean isWarehouse() {
        return IsWarehouseAddress;
    }
}

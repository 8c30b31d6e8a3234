/*
 * Gson-mapped settlement record with getters only. It holds the settlement's string reference,
 * names, delivery city and region descriptions, a warehouse count and a streets flag. The
 * warehouse count also drives a derived yes-or-no check.
 */
package np.ua.awis_mobile.network.model.catalog.settlements;

import com.google.gson.annotations.SerializedName;

public class Settlement {

    @SerializedName("Ref")
    private String ref;
    @SerializedName("MainDescription")
    private String mainDescription;
    //просто название
    @SerializedName("Present")
    private String present;
    /**
     * Defaults to 0 when the Warehouses key is missing.
     */
    @SerializedName("Warehouses")
    private int warehousesCount;
    @SerializedName("DeliveryCity")
    private String deliveryCity;
    @SerializedName("DeliveryCityDescription")
    private String deliveryCityDescription;
    @SerializedName("DeliveryRegionDescription")
    private String deliveryRegionDescription;
    /**
     * Primitive boolean, so an absent StreetsAvailability key reads as false.
     */
    @SerializedName("StreetsAvailability")
    private boolean streetsAvailable;

    public String getRef() {
        return ref;
    }

    /**
     * True only for a positive count: 3 warehouses gives true, while 0 or a missing key gives
     * false.
     */
    public boolean isSettlementWithWarehouse() {
        return warehousesCount > 0;
    }

    public int getWarehousesCount() {
        return warehousesCount;
    }

    public String getMainDescription() {
        return mainDescription;
    }

    public String getPresent() {
        return present;
    }

    public String getDeliveryCity() {
        return deliveryCity;
    }

    public String getDeliveryCityDescription() {
        return deliveryCityDescription;
    }

    public String getDeliveryRegionDescription() {
        return deliveryRegionDescription;
    }

    public boolean isStreetsAvailable() {
        return streetsAvailable;
    }
}

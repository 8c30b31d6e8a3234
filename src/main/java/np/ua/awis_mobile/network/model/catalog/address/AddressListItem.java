/*
 * Short form of an address for lists, holding a description and a warehouse flag. It shares the
 * catalog name and REST path of the full address entity.
 */
package np.ua.awis_mobile.network.model.catalog.address;

import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Objectable;
import np.ua.awis_mobile.network.model.model_util.Ref;

public class AddressListItem implements Objectable {

    @SerializedName("Ref") public Ref ref;
    @SerializedName("Description") public String description;
    /**
     * Boxed, so it is null when the reply omits the key.
     */
    @SerializedName("IsWarehouseAddress") public Boolean isWarehouseAddress;

    private static final String objectName = "Catalog.Addresses";

    @Override
    public Ref getRef() {
        // A missing Ref is built from this instance on first access and kept for later calls.
        if (ref == null) ref = new Ref(this);
        return ref;
    }

    @Override
    public String toString() {
        return description == null ? "" : description;
    }

    @Override
    public String getObjectName() {
        return objectName;
    }

    @Override
    public String getRequestPath() {
        return "/Catalogs/Addresses";
    }
}

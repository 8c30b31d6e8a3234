/*
 * Wrapper whose single "data" key holds the list of city catalog entries.
 */
package np.ua.awis_mobile.network.model.catalog.city;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CityList {

    @Expose @SerializedName("data") public List<CityCatalog> data;

}

package np.ua.awis_mobile.util;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import np.ua.awis_mobile.Application;

/**
 * Map helpers for the route map.
 */
public class MapsUtil {

    /**
     * Looks the address up with the device geocoder; null when it is not found or the lookup
     * fails. Blocks, so call it off the main thread.
     */
    public static LatLng getCoordinates(String address) {
        try {
            List<Address> found = new Geocoder(Application.getInstance()).getFromLocationName(address, 1);
            if (found != null && !found.isEmpty()) {
                return new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The smallest bounds holding every marker; the list must not be empty.
     */
    public static LatLngBounds getBoundsOnMap(List<Marker> markers) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : markers) {
            builder.include(marker.getPosition());
        }
        return builder.build();
    }
}

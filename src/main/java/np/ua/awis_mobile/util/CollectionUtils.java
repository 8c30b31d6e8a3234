/*
 * Each map entry becomes a Bundle entry under the same key, holding either one Parcelable or an
 * ArrayList of them. The reading methods rebuild a HashMap from every key in the bundle.
 */
package np.ua.awis_mobile.util;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Moves String-keyed maps of Parcelables in and out of a Bundle (intent results, saved state).
 */
public class CollectionUtils {

    public static <T extends Parcelable> Bundle mapToBundle(Map<String, T> map) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, T> entry : map.entrySet()) {
            bundle.putParcelable(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    /**
     * An absent bundle gives an empty map.
     */
    public static <T extends Parcelable> Map<String, T> mapFromBundle(Bundle bundle, Class<T> clazz) {
        Map<String, T> map = new HashMap<>();
        if (bundle != null) {
            // Setting the class's loader lets the bundle unparcel the app's own Parcelable types.
            bundle.setClassLoader(clazz.getClassLoader());
            for (String key : bundle.keySet()) {
                // cast throws ClassCastException when a stored value is not of the type clazz.
                map.put(key, clazz.cast(bundle.getParcelable(key)));
            }
        }
        return map;
    }

    public static <T extends Parcelable> Bundle mapToBundleArrayList(Map<String, List<T>> map) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, List<T>> entry : map.entrySet()) {
            // Copied because putParcelableArrayList needs an ArrayList, whatever List type the map
            // holds.
            bundle.putParcelableArrayList(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return bundle;
    }

    /**
     * An absent bundle gives an empty map.
     */
    public static <T extends Parcelable> Map<String, List<T>> mapArrayListFromBundle(Bundle bundle, Class<T> clazz) {
        Map<String, List<T>> map = new HashMap<>();
        if (bundle != null) {
            bundle.setClassLoader(clazz.getClassLoader());
            for (String key : bundle.keySet()) {
                ArrayList<T> list = bundle.getParcelableArrayList(key);
                // Element types are not checked here, so a value of the wrong class only shows up
                // when an element is read.
                map.put(key, list);
            }
        }
        return map;
    }
}

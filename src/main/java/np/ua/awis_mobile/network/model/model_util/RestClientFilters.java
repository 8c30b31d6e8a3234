/*
 * Keeps field-to-value pairs in a HashMap, where each setFilter overload replaces any earlier
 * value for the same field. getWhereString turns the whole map into one JSON object. makeCopy
 * gives each copy its own map, so one filter set can change without touching the other, but the
 * value objects are still shared.
 */
package np.ua.awis_mobile.network.model.model_util;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper entity holding request filters, serialized to JSON as the where string
 */

public class RestClientFilters {
    private Map<String, Object> filters = new HashMap<>();

    public RestClientFilters() { }

    public RestClientFilters(RestClientFilters filters) {
        // Shallow copy: the map is new, but the Ref values stay the same objects.
        this.filters = new HashMap<>(filters.filters);
    }

    public RestClientFilters makeCopy() {
        return new RestClientFilters(this);
    }

    public void setFilter(String field, Ref ref) {
        filters.put(field, ref);
    }

    public void setFilter(String field, boolean value) {
        filters.put(field, value);
    }

    public void setFilter(String field, Number value) {
        filters.put(field, value);
    }

    public void setFilter(String field, String value) {
        filters.put(field, value);
    }

    public void removeFilter(String field) {
        filters.remove(field);
    }

    public void clear() {
        filters.clear();
    }

    public String getWhereString() {
        // Key order follows the HashMap and is not fixed. A plain Gson writes the Ref fields
        // through reflection and leaves out null ones.
        return new Gson().toJson(filters);
    }

    /**
     * Returns null for a field that was never set or was removed.
     */
    public Object getFilterByKey(String key){
        return filters.get(key);
    }

}

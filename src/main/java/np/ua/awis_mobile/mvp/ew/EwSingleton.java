/*
 * Keeps a process-wide cache of Objectable values by string key, each stored with the time it was
 * put. The store is bounded: once it holds 500 keys, adding a new key first evicts the entry with
 * the earliest put time. Overwriting an existing key replaces the entry and refreshes its time
 * without evicting anything.
 */
package np.ua.awis_mobile.mvp.ew;

import java.util.AbstractMap;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import np.ua.awis_mobile.network.model.model_util.Objectable;

public class EwSingleton
{
    private static EwSingleton store;
    private Map<String, Map.Entry<Long, Objectable>> map;

    private final int VALUES_SIZE = 500;

    public EwSingleton()
    {
        map = new HashMap<>();
    }

    /**
     * Created lazily on the first call and then shared by every caller of getInstance.
     */
    public static EwSingleton getInstance()
    {
        if (store == null)
        {
            store = new EwSingleton();
        }

        return store;
    }

    public Objectable get(String s)
    {
        // Returns null for an unknown key and also for a key stored with a null value.
        return map.containsKey(s) ? map.get(s).getValue() : null;
    }

    public void put(String identifier, Objectable obj)
    {
        long minDate = Long.MAX_VALUE;
        String removeKey = "";

        // When full, evict the entry with the oldest timestamp
        if(map.size() >= VALUES_SIZE && !map.containsKey(identifier))
        {
            // Linear scan over all entries; because the comparison is strict, among equal times
            // the first entry met in HashMap order is the one removed.
            for (Map.Entry<String, Map.Entry<Long, Objectable>> entry: map.entrySet())
            {
                long time = entry.getValue().getKey();
                if(time < minDate)
                {
                    minDate = time;
                    removeKey = entry.getKey();
                }
            }

            map.remove(removeKey);
        }

        // The timestamp is wall-clock milliseconds at insertion, so a re-put key counts as the
        // newest.
        map.put(identifier, new AbstractMap.SimpleEntry<>(new Long(new Date().getTime()), obj));
    }

    public boolean remove(String key)
    {
        return map.remove(key) != null;
    }

    public void clear()
    {
        map.clear();
    }

    public int getSize()
    {
        return map.size();
    }
}

/*
 * Checks that a Gson built with ItemTypeAdapterFactory reads UserData both from a reply wrapped in
 * a data object and from the bare object.
 */
package np.ua.awis_mobile.network.converters;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

import np.ua.awis_mobile.network.model.new_vision.UserData;

public class ItemTypeAdapterFactoryTest {

    /**
     * Only this factory is registered, so any unwrapping of data comes from it.
     */
    private final Gson gson = new GsonBuilder().registerTypeAdapterFactory(new ItemTypeAdapterFactory()).create();

    @Test
    public void typedRepliesAreReadWrappedInDataOrBare() {
        UserData wrapped = gson.fromJson("{\"data\":{\"UserName\":\"courier\",\"SessionToken\":\"s1\"}}", UserData.class);
        // The same fields without the data wrapper; only the user name is asserted for this form.
        UserData bare = gson.fromJson("{\"UserName\":\"courier\",\"SessionToken\":\"s1\"}", UserData.class);
        assertEquals("courier", wrapped.getUserName());
        assertEquals("s1", wrapped.getToken());
        assertEquals("courier", bare.getUserName());
    }
}

/*
 * Gson factory that, when reading, strips a top-level "data" wrapper from a JSON object and passes
 * the inner element to the adapter Gson would otherwise use for the type. Writing goes straight
 * through to that adapter.
 */
package np.ua.awis_mobile.network.converters;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ItemTypeAdapterFactory implements TypeAdapterFactory {

    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {

        // getDelegateAdapter skips this factory, so the delegate is the next adapter for the type
        // and read never calls back into itself.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        // nullSafe makes a JSON null read as null, and a null value write as null, without calling
        // read or write.
        return new TypeAdapter<T>() {
            public void write(JsonWriter writer, T value) throws IOException {
                delegate.write(writer, value);
            }

            public T read(JsonReader in) throws IOException {

                // The whole value is read into a tree first so the wrapper can be checked before
                // binding: for {"data":{"Ref":...}} the delegate gets {"Ref":...}, while arrays,
                // primitives and objects without a "data" key pass unchanged.
                JsonElement tree = elementAdapter.read(in);
                // Unwrap the payload when the response is wrapped in a "data" object
                if (tree.isJsonObject()) {
                    JsonObject jsonObject = tree.getAsJsonObject();
                    if (jsonObject.has("data")) {
                        tree = jsonObject.get("data");
                    }
                }

                return delegate.fromJsonTree(tree);
            }
        }.nullSafe();
    }


}

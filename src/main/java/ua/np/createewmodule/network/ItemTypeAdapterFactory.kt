/*
 * Lets Gson read responses whose payload sits under a top-level data key. The factory wraps the
 * adapter Gson would otherwise use: reads are unwrapped before delegating, and writes pass through
 * unchanged. It returns an adapter for every type requested, so it affects all types that a Gson
 * instance it is registered with reads.
 */
package ua.np.createewmodule.network

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class ItemTypeAdapterFactory : TypeAdapterFactory {

    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T> {
        // getDelegateAdapter skips this factory, so the delegate is the next adapter in line and
        // the wrapper never calls itself.
        val delegate = gson.getDelegateAdapter(this, type)
        val elementAdapter = gson.getAdapter(JsonElement::class.java)

        // Unwraps the "data" field of a response object before delegating
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T) {
                delegate.write(out, value)
            }

            // The value is parsed into a tree first so the data key can be checked; e.g.
            // {"data":{"Ref":"x"}} becomes {"Ref":"x"}, while arrays or objects without data are
            // passed on as they are.
            override fun read(`in`: JsonReader): T {
                var jsonElement = elementAdapter.read(`in`)
                if (jsonElement.isJsonObject) {
                    val jsonObject = jsonElement.asJsonObject

                    if (jsonObject.has("data")) {
                        jsonElement = jsonObject.get("data")
                    }
                }
                return delegate.fromJsonTree(jsonElement)
            }
        }.nullSafe()
    }

}

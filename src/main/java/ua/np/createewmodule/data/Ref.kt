/*
 * A reference to an object, made of a type, an object string, and an optional id and name. Gson
 * maps it from JSON, it is parceled as four strings, and jsonObject rebuilds it as an org.json
 * object.
 */
package ua.np.createewmodule.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import org.json.JSONException
import org.json.JSONObject

data class Ref(
        @SerializedName("_type")
        val type: String,
        @SerializedName("object")
        val obj: String,
        @SerializedName("id")
        val id: String?,
        @SerializedName("name")
        val name: String?
) : Parcelable {
    /**
     * Reads in the same order writeToParcel writes. The !! on type and obj throws if either of
     * those slots holds null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(obj)
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Ref> {
        override fun createFromParcel(parcel: Parcel): Ref {
            return Ref(parcel)
        }

        override fun newArray(size: Int): Array<Ref?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * "_type" is always the literal "Ref", whatever the type field holds. org.json's put with a
     * null value removes the key, so a null id or name is left out of the result.
     */
    val jsonObject: JSONObject get() {
        val json = JSONObject()
        try {
            json.put("_type", "Ref")
            json.put("object", obj)
            json.put("id", id)
            json.put("name", name)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return json
    }
}

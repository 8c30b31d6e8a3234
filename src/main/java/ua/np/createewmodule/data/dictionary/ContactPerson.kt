/*
 * A contact person record holding counterparty, contact name, city and phone data. Each of its
 * seven fields is a non-null String that Gson maps from a capitalised JSON key. It is parceled as
 * seven strings in the order the fields are declared. The parcel constructor reads them back in
 * that same order with !!, so any null slot throws a NullPointerException, and a change in order
 * on either side shifts every field.
 */
package ua.np.createewmodule.data.dictionary

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ContactPerson(
        @SerializedName("Counterparty")
        val counterParty: String,
        @SerializedName("CounterpartyDescription")
        val counterPartyDescription: String,
        @SerializedName("CounterpartyType")
        val counterPartyType: String,
        @SerializedName("ContactName")
        val contactName: String,
        @SerializedName("City")
        val city: String,
        @SerializedName("CityDescription")
        val cityDescription: String,
        @SerializedName("Phone")
        val phone: String
) : Parcelable{
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!
    ) {
    }

    /**
     * The write order must match the reads in the parcel constructor one for one.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(counterParty)
        parcel.writeString(counterPartyDescription)
        parcel.writeString(counterPartyType)
        parcel.writeString(contactName)
        parcel.writeString(city)
        parcel.writeString(cityDescription)
        parcel.writeString(phone)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContactPerson> {
        override fun createFromParcel(parcel: Parcel): ContactPerson {
            return ContactPerson(parcel)
        }

        /**
         * Gives an array of nulls sized for the framework to fill when it unparcels arrays.
         */
        override fun newArray(size: Int): Array<ContactPerson?> {
            return arrayOfNulls(size)
        }
    }


}

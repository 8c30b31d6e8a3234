/*
 * Holds the sender side of an express waybill as Ref values plus a name and a phone. Gson reads
 * and writes it through the SerializedName keys, and it travels between Android components as a
 * Parcelable. The city, counterparty and contact-person setters form a cascade: changing one
 * clears the values that depend on it, down to the phone.
 */
package np.ua.awis_mobile.network.model.document.express_waybill;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class Sender implements Parcelable {
    @SerializedName("Name")
    private String name = "";

    @SerializedName("City")
    private Ref city;

    @SerializedName("Counterparty")
    private Ref counterparty;

    @SerializedName("Address")
    private Ref address;

    @SerializedName("ContactPerson")
    private Ref contactPerson;

    @SerializedName("Phone")
    private String phone;

    /**
     * Transient, so Gson skips it, and writeToParcel does not carry it either. It is set only by
     * the full constructor, so a deserialized or unparcelled Sender holds null here.
     */
    private transient Boolean isWareHouse;

    public Sender() {
    }

    /**
     * Assigns fields directly and bypasses the setter cascade, so the passed city, counterparty
     * and address are kept as given.
     */
    public Sender(Ref city, Ref counterparty, Ref address, Boolean isWareHouse,
                  String phone, String name) {
        this.city = city;
        this.counterparty = counterparty;
        this.address = address;
        this.isWareHouse = isWareHouse;
        this.contactPerson = contactPerson;
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getWareHouse() {
        return isWareHouse != null && isWareHouse;
    }

    public Ref getCity() {
        return city;
    }

    public void setCity(Ref city) {
        // Trace with city A, counterparty C, contact P and a phone set. setCity(B) stores B and
        // calls setCounterparty(null), which stores null when C.equals(null) is false.
        // setContactPerson(null) then sees no counterparty and clears the phone. An equal city
        // changes nothing.
        if (this.city == null || !this.city.equals(city)) {
            this.city = city;
            setCounterparty(null);
        }
    }

    public Ref getCounterparty() {
        return counterparty;
    }

    public void setCounterparty(Ref counterparty) {
        if (this.counterparty == null || !this.counterparty.equals(counterparty)) {
            this.counterparty = counterparty;
            setContactPerson(null);
        }
    }

    public Ref getAddress() {
        return address;
    }

    public void setAddress(Ref address) {
        // Stores the value when the current address is null, reports empty, or differs. No other
        // field depends on the address, so nothing is reset.
        if (this.address == null || this.address.isEmpty() || !this.address.equals(address)) {
            this.address = address;
        }
    }

    public Ref getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(Ref contactPerson) {
        if (this.contactPerson == null || !this.contactPerson.equals(contactPerson)) {
            this.contactPerson = contactPerson;
            // The phone is cleared only when no counterparty is set. With a counterparty present,
            // the phone survives a contact change.
            if (counterparty == null) {
                setPhone(null);
            }
        }
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Parcelable implementations
     */

    protected Sender(Parcel in) {
        // Reads in exactly the order writeToParcel writes: four Refs, then name, then phone. Both
        // methods must change together.
        city = in.readParcelable(Ref.class.getClassLoader());
        counterparty = in.readParcelable(Ref.class.getClassLoader());
        address = in.readParcelable(Ref.class.getClassLoader());
        contactPerson = in.readParcelable(Ref.class.getClassLoader());
        name = in.readString();
        phone = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(city, flags);
        dest.writeParcelable(counterparty, flags);
        dest.writeParcelable(address, flags);
        dest.writeParcelable(contactPerson, flags);
        dest.writeString(name);
        dest.writeString(phone);
    }

    public static final Parcelable.Creator<Sender> CREATOR = new Parcelable.Creator<Sender>() {
        @Override
        public Sender createFromParcel(Parcel in) {
            return new Sender(in);
        }

        @Override
        public Sender[] newArray(int size) {
            return new Sender[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Sender sender = (Sender) o;

        // Compares the raw warehouse flag too, so a Sender with a null flag differs from one with
        // false, although getWareHouse returns false for both.
        if (city != null ? !city.equals(sender.city) : sender.city != null) return false;
        if (counterparty != null ? !counterparty.equals(sender.counterparty) : sender.counterparty != null)
            return false;
        if (address != null ? !address.equals(sender.address) : sender.address != null)
            return false;
        if (contactPerson != null ? !contactPerson.equals(sender.contactPerson) : sender.contactPerson != null)
            return false;
        if (name != null ? !name.equals(sender.name) : sender.name != null) return false;
        if (phone != null ? !phone.equals(sender.phone) : sender.phone != null) return false;
        return isWareHouse != null ? isWareHouse.equals(sender.isWareHouse) : sender.isWareHouse == null;
    }

    @Override
    public int hashCode() {
        int result = city != null ? city.hashCode() : 0;
        result = 31 * result + (counterparty != null ? counterparty.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (contactPerson != null ? contactPerson.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + (isWareHouse != null ? isWareHouse.hashCode() : 0);
        return result;
    }
}

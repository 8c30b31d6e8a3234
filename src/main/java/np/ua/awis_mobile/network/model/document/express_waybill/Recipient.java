/*
 * Models a waybill recipient: city, counterparty, address and contact person as Refs, plus name,
 * phone, settlement and a warehouse flag. Its setters cascade: a changed city clears the
 * counterparty, and setting the counterparty clears the address and contact person, so dependent
 * choices never outlive the one above them. Gson maps the annotated fields, and Parcelable carries
 * six of them between components. Equality and the hash cover the six parcelled fields plus the
 * warehouse flag.
 */
package np.ua.awis_mobile.network.model.document.express_waybill;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class Recipient implements Parcelable {
    @SerializedName("City")
    private Ref city;

    @SerializedName("Counterparty")
    private Ref counterparty;

    @SerializedName("Address")
    private Ref address;

    @SerializedName("ContactPerson")
    private Ref contactPerson;

    @SerializedName("Name")
    private String name = "";

    @SerializedName("Phone")
    private String phone ;

    /**
     * Transient, so Gson neither writes nor reads it; it is set only through the full constructor.
     */
    private transient Boolean isWareHouse;

    @SerializedName("Settlement")
    private Ref settlement;

    public Recipient() {
    }

    public Recipient(Ref city, Ref counterparty, Ref address, Boolean isWareHouse, String phone, String name) {
        this.city = city;
        this.counterparty = counterparty;
        this.address = address;
        this.isWareHouse = isWareHouse;
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Collapses a null flag to false, so callers always get true or false.
     */
    public Boolean getWareHouse() {
        return isWareHouse != null && isWareHouse;
    }

    public Ref getCity() {
        return city;
    }

    /**
     * Only a different city clears the counterparty; setting the same non-null city leaves
     * everything in place.
     */
    public void setCity(Ref city) {
        if (this.city == null || !this.city.equals(city)) {
            this.city = city;
            setCounterparty(null);
        }
    }

    public Ref getCounterparty() {
        return counterparty;
    }

    /**
     * When the current counterparty is null this branch always runs, even for null, so setCity's
     * call here still clears the address and contact person; e.g. city A→B with counterparty X
     * sets it null, then address and contact person become null too.
     */
    public void setCounterparty(Ref counterparty) {
        if (this.counterparty == null || !this.counterparty.equals(counterparty)) {
            this.counterparty = counterparty;
            setAddress(null);
            setContactPerson(null);
        }
    }

    public Ref getAddress() {
        return address;
    }

    public void setAddress(Ref address) {
        // Assigns unless the current address is non-empty and already equal, which changes nothing
        // anyway, so the new value always ends up stored.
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
            // The phone is cleared only when no counterparty is set, as after the cascade from
            // setCounterparty(null).
            if (counterparty == null) {
                setPhone(null);
            }
        }
    }

    public Ref getSettlement() {
        return settlement;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes city, counterparty, address, contact person, name and phone in this order;
        // settlement and the warehouse flag are not written, so a recreated instance has both
        // null.
        dest.writeParcelable(this.city, flags);
        dest.writeParcelable(this.counterparty, flags);
        dest.writeParcelable(this.address, flags);
        dest.writeParcelable(this.contactPerson, flags);
        dest.writeString(this.name);
        dest.writeString(this.phone);
    }

    protected Recipient(Parcel in) {
        this.city = in.readParcelable(Ref.class.getClassLoader());
        this.counterparty = in.readParcelable(Ref.class.getClassLoader());
        this.address = in.readParcelable(Ref.class.getClassLoader());
        this.contactPerson = in.readParcelable(Ref.class.getClassLoader());
        this.name = in.readString();
        this.phone = in.readString();
    }

    public static final Parcelable.Creator<Recipient> CREATOR = new Parcelable.Creator<Recipient>() {
        @Override
        public Recipient createFromParcel(Parcel source) {
            return new Recipient(source);
        }

        @Override
        public Recipient[] newArray(int size) {
            return new Recipient[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Recipient recipient = (Recipient) o;

        if (city != null ? !city.equals(recipient.city) : recipient.city != null) return false;
        if (counterparty != null ? !counterparty.equals(recipient.counterparty) : recipient.counterparty != null)
            return false;
        if (address != null ? !address.equals(recipient.address) : recipient.address != null)
            return false;
        if (contactPerson != null ? !contactPerson.equals(recipient.contactPerson) : recipient.contactPerson != null)
            return false;
        if (name != null ? !name.equals(recipient.name) : recipient.name != null) return false;
        if (phone != null ? !phone.equals(recipient.phone) : recipient.phone != null) return false;
        // The raw flag is compared here, so null and false differ even though getWareHouse returns
        // false for both.
        return isWareHouse != null ? isWareHouse.equals(recipient.isWareHouse) : recipient.isWareHouse == null;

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

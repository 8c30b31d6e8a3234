/*
 * Counterparty found by a phone lookup, read from JSON through Gson and passed between Android
 * components as a Parcelable. The parcel constructor reads fields in exactly the order
 * writeToParcel writes them: counterparty, type, phone, contact persons, parameters. Changing one
 * side without the other misreads every later field.
 */
package np.ua.awis_mobile.network.model.catalog.counterparty;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class CounterpartyByPhone implements Parcelable {

	@Expose
	@SerializedName("Counterparty")
	public Ref counterparty;
	@Expose
	@SerializedName("CounterpartyType")
	public Ref counterpartyType;
	@Expose
	@SerializedName("Phone")
	public String phone;
	@Expose
	@SerializedName("ContactPersons")
	public List<String> contactPersons = new ArrayList<>();
	@Expose
	@SerializedName("Parameters")
	public Parameters parameters;

	protected CounterpartyByPhone(Parcel in) {
		counterparty = in.readParcelable(Ref.class.getClassLoader());
		counterpartyType = in.readParcelable(Ref.class.getClassLoader());
		phone = in.readString();
		contactPersons = in.createStringArrayList();
		parameters = in.readParcelable(Parameters.class.getClassLoader());
	}

	/**
	 * Copies the source's references rather than cloning them, so the Refs and Parameters are
	 * shared. contactPersons becomes an immutable one-element list: passing "X" gives a list of
	 * size 1, and calling add on it throws.
	 */
	public CounterpartyByPhone(CounterpartyByPhone counterparty, String contactPerson) {
		this.counterparty = counterparty.counterparty;
		this.counterpartyType = counterparty.counterpartyType;
		this.phone = counterparty.phone;
		this.contactPersons = Collections.singletonList(contactPerson);
		this.parameters = counterparty.parameters;
	}

	public static final Parcelable.Creator<CounterpartyByPhone> CREATOR = new Parcelable.Creator<CounterpartyByPhone>() {
		@Override
		public CounterpartyByPhone createFromParcel(Parcel in) {
			return new CounterpartyByPhone(in);
		}

		@Override
		public CounterpartyByPhone[] newArray(int size) {
			return new CounterpartyByPhone[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(counterparty, flags);
		dest.writeParcelable(counterpartyType, flags);
		dest.writeString(phone);
		dest.writeStringList(contactPersons);
		dest.writeParcelable(parameters, flags);
	}
}

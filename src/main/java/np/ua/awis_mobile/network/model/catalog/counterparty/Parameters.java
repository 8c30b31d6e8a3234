/*
 * Set of eleven nullable yes/no attributes for a counterparty, read from JSON through Gson and
 * carried inside CounterpartyByPhone as a Parcelable. Each flag is written with writeValue and
 * read back with readValue in one fixed order, so a null flag stays null after the round trip
 * instead of becoming false.
 */
package np.ua.awis_mobile.network.model.catalog.counterparty;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Parameters implements Parcelable {

	@Expose
	@SerializedName("ItBlack")
	public Boolean itBlack;
	@Expose
	@SerializedName("CreatedManager")
	public Boolean createdManager;
	@Expose
	@SerializedName("PossibleAfterPayment")
	public Boolean possibleAfterPayment;
	@Expose
	@SerializedName("CanPayThirdPerson")
	public Boolean canPayThirdPerson;
	@Expose
	@SerializedName("ItSupermarket")
	public Boolean itSupermarket;
	@Expose
	@SerializedName("ItWebShop")
	public Boolean itWebShop;
	@Expose
	@SerializedName("DiscountAmount")
	public Boolean discountAmount;
	@Expose
	@SerializedName("IsPossibleNonCash")
	public Boolean isPossibleNonCash;
	@Expose
	@SerializedName("HaveContract")
	public Boolean haveContract;
	@Expose
	@SerializedName("LoyaltyProgram")
	public Boolean loyaltyProgram;
	@Expose
	@SerializedName("UsingPalletPryce")
	public Boolean usingPalletPryce;

	/**
	 * Leaves every flag null; the parcel constructor below is protected, so this is the public way
	 * to build an empty instance.
	 */
	public Parameters() {
	}

	protected Parameters(Parcel in) {
		// Reads must follow the write order in writeToParcel exactly. A field added to one list
		// but not the other shifts every later value; for example, a new flag read first would
		// receive itBlack's value.
		itBlack = (Boolean) in.readValue(Boolean.class.getClassLoader());
		createdManager = (Boolean) in.readValue(Boolean.class.getClassLoader());
		possibleAfterPayment = (Boolean) in.readValue(Boolean.class.getClassLoader());
		canPayThirdPerson = (Boolean) in.readValue(Boolean.class.getClassLoader());
		itSupermarket = (Boolean) in.readValue(Boolean.class.getClassLoader());
		itWebShop = (Boolean) in.readValue(Boolean.class.getClassLoader());
		discountAmount = (Boolean) in.readValue(Boolean.class.getClassLoader());
		isPossibleNonCash = (Boolean) in.readValue(Boolean.class.getClassLoader());
		haveContract = (Boolean) in.readValue(Boolean.class.getClassLoader());
		loyaltyProgram = (Boolean) in.readValue(Boolean.class.getClassLoader());
		usingPalletPryce = (Boolean) in.readValue(Boolean.class.getClassLoader());
	}

	public static final Parcelable.Creator<Parameters> CREATOR = new Parcelable.Creator<Parameters>() {
		@Override
		public Parameters createFromParcel(Parcel in) {
			return new Parameters(in);
		}

		@Override
		public Parameters[] newArray(int size) {
			return new Parameters[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue records a type tag before each value, which is how null Booleans survive the
		// parcel, so keep this order matched with the parcel constructor.
		dest.writeValue(itBlack);
		dest.writeValue(createdManager);
		dest.writeValue(possibleAfterPayment);
		dest.writeValue(canPayThirdPerson);
		dest.writeValue(itSupermarket);
		dest.writeValue(itWebShop);
		dest.writeValue(discountAmount);
		dest.writeValue(isPossibleNonCash);
		dest.writeValue(haveContract);
		dest.writeValue(loyaltyProgram);
		dest.writeValue(usingPalletPryce);
	}
}

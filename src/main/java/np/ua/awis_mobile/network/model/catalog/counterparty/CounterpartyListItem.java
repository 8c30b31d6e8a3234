/*
 * Lighter Gson-mapped counterparty row for lists. It uses the same object name
 * "Catalog.Counterparties" and path "/Catalogs/Counterparties" as Counterparty, but carries a
 * default address, phone and contact person plus a set of flags. Most fields are public;
 * defaultPhone is private and is read only through getDefaultPhone.
 */
package np.ua.awis_mobile.network.model.catalog.counterparty;

import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Objectable;
import np.ua.awis_mobile.network.model.model_util.Ref;

public class CounterpartyListItem implements Objectable {

	private static final String objectName = "Catalog.Counterparties";
    @SerializedName("Ref")
	public Ref ref;
    @SerializedName("Code")
    public String code;
    @SerializedName("Description")
    public String description;
    @SerializedName("EDRPOU")
    public String edrpo;
	@SerializedName("CounterpartyType")
	public Ref counterPartyType;
	@SerializedName("Manager")
	public Ref manager;
	@SerializedName("DefaultAddress")
	public Ref defaultAddress;
	@SerializedName("DefaultPhone")
	private String defaultPhone;
	@SerializedName("DefaultContactPerson")
	public Ref defaultContactPerson;

    /**
     * The flags are boxed Booleans, so any key absent from the JSON leaves its field null, not
     * false, and unboxing one without a check throws NullPointerException.
     */
    @SerializedName("CanPayThirdPerson")
    public Boolean isCanPayThirdPerson;
    @SerializedName("DiscountAmount")
    public Boolean isDiscountAmount;
    @SerializedName("ItBlack")
    public Boolean isBlack;
    @SerializedName("ItWebShop")
    public Boolean isWebShop;
    @SerializedName("BackDeliveryValuablePapers")
    public Boolean isBackwardDelivery;
    @SerializedName("LoyaltyProgram")
    public Boolean isLoyaltyProgram;
    @SerializedName("PossibleAfterPayment")
    public Boolean isPossibleAfterPayment;
    @SerializedName("ItSupermarket")
    public Boolean isSupermarket;

	public String getDefaultPhone() {
		return defaultPhone;
	}

	public Ref getDefaultAddress() {
		return defaultAddress;
	}

	public Ref getDefaultContactPerson() {
		return defaultContactPerson;
	}

	@Override
	public Ref getRef() {
		// Builds a Ref from this object when the JSON gave none and keeps it, so repeated calls
		// return one instance.
		if (ref == null) {
			ref = new Ref(this);
		}
		return ref;
	}

    @Override
    public String toString() {
        return description == null ? "" : description;
    }

    public static String getObjectClassName() {
		return objectName;
	}

	@Override
	public String getObjectName() {
		return objectName;
	}

	@Override
	public String getRequestPath() {
		return "/Catalogs/Counterparties";
	}

}

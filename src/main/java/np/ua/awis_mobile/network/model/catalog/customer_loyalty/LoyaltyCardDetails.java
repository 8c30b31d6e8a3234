/*
 * Gson-mapped full record of a loyalty card. It combines the card's identifying text fields with
 * references to its card type, counterparty type, warehouse and city. It also holds nested lists
 * of card numbers and counterparties.
 */
package np.ua.awis_mobile.network.model.catalog.customer_loyalty;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.network.model.catalog.counterparty.Counterparty;
import np.ua.awis_mobile.network.model.model_util.Ref;

public class LoyaltyCardDetails {

    @Expose
    @SerializedName("Ref")
    public Ref ref;
    @Expose
    @SerializedName("DeletionMark")
    public Boolean deletionMark;
    @Expose
    @SerializedName("Code")
    public String code;
    @Expose
    @SerializedName("Description")
    public String description;
    @Expose
    @SerializedName("FullName")
    public String fullName;
    @Expose
    @SerializedName("TypeOfLoyaltyCard")
    public Ref typeOfLoyaltyCard;
    @Expose
    @SerializedName("CounterpartyType")
    public Ref counterpartyType;
    @Expose
    @SerializedName("Warehouse")
    public Ref warehouse;
    @Expose
    @SerializedName("City")
    public Ref city;
    @Expose
    @SerializedName("Phone")
    public String phone;
    /**
     * Starts as an empty list, so a response without this key yields an empty list instead of
     * null; a key that is present with JSON null still sets the field to null.
     */
    @Expose
    @SerializedName("NumbersLoyaltyCard")
    public List<NumbersLoyaltyCard> numbersLoyaltyCard = new ArrayList<>();
    /**
     * Same empty-list default as the card numbers list, with the same null caveat.
     */
    @Expose
    @SerializedName("Counterparties")
    public List<Counterparty> counterparties = new ArrayList<>();
}

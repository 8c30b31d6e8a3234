/*
 * Wraps a single loyalty card number as it appears in one JSON array element under the key
 * NumberLoyaltyCard.
 */
package np.ua.awis_mobile.network.model.catalog.customer_loyalty;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NumbersLoyaltyCard {
    @Expose
    @SerializedName("NumberLoyaltyCard")
    public String numberLoyaltyCard;
}

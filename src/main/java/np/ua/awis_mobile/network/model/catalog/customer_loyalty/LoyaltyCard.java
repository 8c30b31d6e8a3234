/*
 * Gson-mapped summary of a loyalty card: its reference, code, description, deletion flag and
 * active flag, all held in public fields that are set directly on deserialization.
 */
package np.ua.awis_mobile.network.model.catalog.customer_loyalty;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class LoyaltyCard {

    @Expose
    @SerializedName("Ref")
    public Ref ref;
    /**
     * Boxed Boolean, so a missing key leaves null rather than false; check for null before
     * unboxing.
     */
    @Expose
    @SerializedName("DeletionMark")
    public Boolean deletionMark;
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("Code")
    public String code;
    @Expose
    @SerializedName("Description")
    public String description;
    @Expose
    @SerializedName("CardIsActive")
    public Boolean isCardActive;
}

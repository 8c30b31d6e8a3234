/*
 * Gson-mapped loyalty card identity with phone, full name, expiry flag and identification type;
 * the constructor sets only phone and name.
 */
package np.ua.awis_mobile.storage.model;

import com.google.gson.annotations.SerializedName;

public class IdentityLoyaltyCard {
    @SerializedName("Phone")
    private String phone;
    @SerializedName("FullName")
    private String fio;
    @SerializedName("Expired")
    private boolean expired;
    @SerializedName("IdentificationType")
    private String identificationType;

    public IdentityLoyaltyCard(String phone, String fio) {
        this.phone = phone;
        this.fio = fio;
    }

    public String getPhone() {
        return phone;
    }

    public String getFio() {
        return fio;
    }

    public boolean isExpired() {
        return expired;
    }

    public String getIdentificationType() {
        return identificationType;
    }

    public String[] getSplittedFio() {
        // Splits on runs of whitespace, e.g. "A  B C" gives three parts, but a leading space
        // yields an empty first element.
        return fio.split("\\s+");
    }
}

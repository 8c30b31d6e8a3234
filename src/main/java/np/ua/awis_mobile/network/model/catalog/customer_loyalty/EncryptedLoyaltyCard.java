/*
 * Read-only holder for a loyalty card code, with flags telling whether the card is expired and
 * whether its code is ciphered.
 */
package np.ua.awis_mobile.network.model.catalog.customer_loyalty;

public class EncryptedLoyaltyCard {
    private String Code;
    private boolean Expired;
    private boolean IsCipher;

    public String getCode() {
        return Code;
    }

    public boolean isCipher() {
        return IsCipher;
    }

    public boolean isExpired() {
        return Expired;
    }
}

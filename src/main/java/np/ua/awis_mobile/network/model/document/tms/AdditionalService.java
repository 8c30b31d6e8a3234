/*
 * Holds references, a number and recipient contact details for an additional service, plus a
 * same-day redirecting flag, all exposed only through getters.
 */
package np.ua.awis_mobile.network.model.document.tms;

import java.io.Serializable;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class AdditionalService implements Serializable {
    /**
     * There are no setters, so these values can only arrive through reflection or deserialization.
     */
    private Ref Ref, OrderType, OwnerDocumentType;
    private String Number, AddressRecipient, CounterpartyRecipient, PhoneRecipient, RecipientName;
    private boolean SameDayRedirecting;

    public Ref getRef() {
        return Ref;
    }

    public Ref getOrderType() {
        return OrderType;
    }

    public String getNumber() {
        return Number;
    }

    /**
     * These getter names drop the Recipient part: getAddress, getCounterparty, getPhone and
     * getName return the recipient fields.
     */
    public String getAddress() {
        return AddressRecipient;
    }

    public String getCounterparty() {
        return CounterpartyRecipient;
    }

    public String getPhone() {
        return PhoneRecipient;
    }

    public String getName() {
        return RecipientName;
    }

    public boolean isSameDayRedirecting() {
        return SameDayRedirecting;
    }
}

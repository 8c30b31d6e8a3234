/*
 * Read-only recipient counterparty: counterparty and payment form references plus the contact
 * name, EDRPOU and full name strings. The field names are capitalized as they stand.
 */
package np.ua.awis_mobile.network.model.model_util;

public class RecipientCounterParty {

	private Ref CounterpartyRef;
	private Ref PaymentForm;
	private String ContactName;
	private String EDRPOU;
	private String FullName;


	public Ref getCounterpartyRef() {
		return CounterpartyRef;
	}

	public Ref getPaymentForm() {
		return PaymentForm;
	}

	public String getContactName() {
		return ContactName;
	}

	public String getEDRPOU() {
		return EDRPOU;
	}

	public String getFullName() {
		return FullName;
	}
}

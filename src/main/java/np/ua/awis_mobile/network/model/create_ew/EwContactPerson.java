/*
 * Contact-person record whose fields are only read through getters; getSplittedFio is its one
 * derived value.
 */
package np.ua.awis_mobile.network.model.create_ew;

public class EwContactPerson {

    private String Counterparty;
    private String CounterpartyDescription;
    private String CounterpartyType;
    private String ContactName;
    private String City;
    private String CityDescription;
    private String Phone;

    public String[] getSplittedFio() {
        // Splits the contact name on runs of whitespace, so "first   last" gives two parts.
        // Leading whitespace adds an empty first element, and a null name throws.
        return ContactName.split("\\s+");
    }

    public String getCounterparty() {
        return Counterparty;
    }

    public String getCounterpartyDescription() {
        return CounterpartyDescription;
    }

    public String getCounterpartyType() {
        return CounterpartyType;
    }

    public String getContactName() {
        return ContactName;
    }

    public String getCity() {
        return City;
    }

    public String getCityDescription() {
        return CityDescription;
    }

    public String getPhone() {
        return Phone;
    }
}

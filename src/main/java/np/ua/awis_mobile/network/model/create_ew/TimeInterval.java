/*
 * Name and value pair of strings, with no constructor or setters.
 */
package np.ua.awis_mobile.network.model.create_ew;

public class TimeInterval {

    private String name;

    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

}

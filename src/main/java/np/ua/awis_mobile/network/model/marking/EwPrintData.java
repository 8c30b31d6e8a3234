/*
 * Read-only pair of a type string and a value string.
 */
package np.ua.awis_mobile.network.model.marking;

public class EwPrintData {
    private String type;
    private String  value;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}

/*
 * Maps type strings such as "varchar" or "tinyint(1)" to constants. getType scans the constants in
 * declaration order and returns the first whose string equals the input.
 */
package np.ua.awis_mobile.network.model.model_util;

public enum AwisTypes {

    STRING("varchar"),
    DATE_TIME("datetime"),
    BOOLEAN("tinyint(1)"),
    NUMBER("decimal"),
    AWIS_OBJECT("Ref"),
    COMLEX_TYPE("ComlexType"),
    UNKNOWN("");

    private String type;

    AwisTypes(String type) {
        this.type = type;
    }

    public static AwisTypes getType(String typeValue) {
        for (AwisTypes type : AwisTypes.values()) {
            if (type.getTypeValue().equals(typeValue)) return type;
        }

        // With no match, the lookup repeats with UNKNOWN's own string and finds UNKNOWN. A null
        // input also ends here, because equals(null) is false for every constant.
        return getType(UNKNOWN.getTypeValue());
    }

    public String getTypeValue() {
        return type;
    }
}

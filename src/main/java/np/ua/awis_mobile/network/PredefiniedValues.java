/*
 * Holds the string constants and two @StringDef annotations that limit String parameters to
 * counterparty types or cargo kinds.
 */
package np.ua.awis_mobile.network;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PredefiniedValues {

    public static final String ORGANIZATION = "Organization";
    public static final String PRIVATE_PERSON = "PrivatePerson";
    /**
     * ALL belongs to both allowed sets below.
     */
    public static final String ALL = "";

    /**
     * SOURCE retention means these annotations feed lint checks only and are absent at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ORGANIZATION, PRIVATE_PERSON, ALL})
    public @interface CounterPartyType{}

    public static final String PALLETS = "Pallets";
    public static final String TRAYS = "Trays";
    public static final String TIRES = "Tires";
    public static final String WHEELS = "Wheels";

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({PALLETS, TRAYS, TIRES, WHEELS, ALL})
    public @interface CargoDescriptionDescriptionType {}
}

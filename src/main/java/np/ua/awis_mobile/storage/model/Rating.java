/*
 * Holds a forwarder's rating figures as strings, including daily and monthly percentages, tonnage,
 * delivered counts and a route sheet date, and exposes them through getters. The class declares no
 * constructor or setters, and nothing here converts or validates the text. A field can stay null,
 * and the matching getter then returns null.
 */
package np.ua.awis_mobile.storage.model;

public class Rating {

    /**
     * Each getter returns the raw text as stored, so callers must parse any numbers themselves.
     */
    public String getVehicleType() {
        return VehicleType;
    }

    public String getForwarderName() {
        return ForwarderName;
    }

    /**
     * The "Div" getters pair with the getters of the same name without "Div", each available for a
     * day and a month.
     */
    public String getRatingDayDivEWDeliverPerc() {
        return RatingDayDivEWDeliverPerc;
    }

    public String getRatingMonthDivEWDeliverMonthPerc() {
        return RatingMonthDivEWDeliverMonthPerc;
    }
    public String getRatingDayEWDeliverPerc() {
        return RatingDayEWDeliverPerc;
    }

    public String getRatingMonthEWDeliverMonthPerc() {
        return RatingMonthEWDeliverMonthPerc;
    }

    public String getRatingDayDivEWAddressPerc() {
        return RatingDayDivEWAddressPerc;
    }

    public String getRatingMonthDivEWAddressMonthPerc() {
        return RatingMonthDivEWAddressMonthPerc;
    }

    public String getRatingDayEWAddressPerc() {
        return RatingDayEWAddressPerc;
    }

    public String getRatingMonthEWAddressMonthPerc() {
        return RatingMonthEWAddressMonthPerc;
    }

    public String getRatingDayDivTonnage() {
        return RatingDayDivTonnage;
    }

    public String getRatingMonthDivTonnage() {
        return RatingMonthDivTonnage;
    }

    public String getRatingDayDivTonnaAddress() {
        return RatingDayDivTonnaAddress;
    }

    public String getRatingMonthDivTonnaAddress() {
        return RatingMonthDivTonnaAddress;
    }

    public String getRatingDayTonnage() {
        return RatingDayTonnage;
    }

    public String getRatingMonthTonnage() {
        return RatingMonthTonnage;
    }

    public String getRatingDayTonnaAddress() {
        return RatingDayTonnaAddress;
    }

    public String getRatingMonthTonnaAddress() {
        return RatingMonthTonnaAddress;
    }

    /**
     * Counts are returned as text, like the ratings, so their number format comes from whatever
     * set the field.
     */
    public String getDeliveredEWCount() {
        return DeliveredEWCount;
    }

    public String getDeliveredEWAddressCount() {
        return DeliveredEWAddressCount;
    }

    public String getTonnage() {
        return Tonnage;
    }

    public String getRouteSheetDate() {
        return RouteSheetDate;
    }

    /**
     * Fields pair Day with Month for each measure, with Div and non-Div variants for deliveries,
     * addresses, tonnage and tonnage per address.
     */
    private String VehicleType;
    private String ForwarderName;
    private String RatingDayDivEWDeliverPerc;

    private String RatingMonthDivEWDeliverMonthPerc;
    private String RatingDayEWDeliverPerc;

    private String RatingMonthEWDeliverMonthPerc;
    private String RatingDayDivEWAddressPerc;

    private String RatingMonthDivEWAddressMonthPerc;
    private String RatingDayEWAddressPerc;

    private String RatingMonthEWAddressMonthPerc;

    private String RatingDayDivTonnage;

    private String RatingMonthDivTonnage;
    private String RatingDayDivTonnaAddress;

    private String RatingMonthDivTonnaAddress;
    private String RatingDayTonnage;


    private String RatingMonthTonnage;
    private String RatingDayTonnaAddress;

    private String RatingMonthTonnaAddress;

    /**
     * Counts and tonnage are kept as text, like the rating fields.
     */
    private String DeliveredEWCount;
    private String DeliveredEWAddressCount;
    private String Tonnage;

    /**
     * The date is kept as text, and its format is not checked here.
     */
    private String RouteSheetDate;
    private String ForwarderRef;


}

package np.ua.awis_mobile.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text forms of sums, dates and addresses shown on screens and slips.
 */
public class Formatter {

    /**
     * Two decimals in the default locale, e.g. 12.5 gives "12,50" in Ukrainian; null gives "0,00".
     */
    public static String formatCost(Number cost) {
        return String.format(Locale.getDefault(), "%.2f", cost == null ? 0f : cost.doubleValue());
    }

    public static String formatDate(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Drops the leading city part of an address description, e.g. "Київ, вул. Хрещатик, 22" gives
     * "вул. Хрещатик, 22". Text without a comma is returned as it is.
     */
    public static String getAddressWithoutCity(String address) {
        if (address == null) {
            return "";
        }
        int comma = address.indexOf(',');
        return comma < 0 ? address : address.substring(comma + 1).trim();
    }
}

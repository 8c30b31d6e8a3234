/*
 * Checks on text and timestamps: whether a character sequence holds only digits, and whether a
 * timestamp falls on today's calendar date, or is today or earlier, using the device's default
 * zone.
 */
package np.ua.awis_mobile.util;

import java.util.Calendar;

public class ValueUtils {
    /**
     * Walks code points, so digits outside the basic plane are tested whole; Character.isDigit
     * accepts any Unicode decimal digit, and an empty sequence returns true.
     */
    public static boolean isDigitsOnly(CharSequence str) {
        final int len = str.length();
        for (int cp, i = 0; i < len; i += Character.charCount(cp)) {
            cp = Character.codePointAt(str, i);
            if (!Character.isDigit(cp)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isTodayAction(long actionTime) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(actionTime);

        // Builds a day.month.year key; Calendar.MONTH is zero-based, but both keys use it the same
        // way, so the comparison still holds.
        String currentTime = String.valueOf(c.get(Calendar.DAY_OF_MONTH)) + "." + String.valueOf(c.get(Calendar.MONTH)) + "." + String.valueOf(c.get(Calendar.YEAR));

        c.setTimeInMillis(System.currentTimeMillis());

        return currentTime.equals(String.valueOf(c.get(Calendar.DAY_OF_MONTH)) + "." + String.valueOf(c.get(Calendar.MONTH)) + "." + String.valueOf(c.get(Calendar.YEAR)));
    }

    /**
     * True for every instant before now and for any later time that still falls on today.
     */
    public static boolean isTodayActionorPassed(long actionTime) {
        return ValueUtils.isTodayAction(actionTime) || actionTime < System.currentTimeMillis();
    }
}

/*
 * Holds a Unix timestamp in seconds and formats it as dd-MM-yy HH:mm in the device's default time
 * zone.
 */
package np.ua.awis_mobile.network.model.model_util;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ServerTime {
    @SerializedName("UnixTimestamp")
    private long unixTimestamp;

    public String getParsedTimeString() {
        // Seconds times 1000 gives milliseconds; for example, 60 becomes 60000, one minute after
        // the epoch.
        long mills = unixTimestamp * 1000;
        Date date = new Date(mills);
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yy HH:mm");
        return formatter.format(date);
    }
}

/*
 * Holds one lazily created wrapper around the app's "mobile_awis" private SharedPreferences, along
 * with key names for the completion, delivering and picking counts. getInstance creates it on the
 * first call through Application.getInstance(), so the application object must exist by then.
 * Later calls return the same object.
 */
package np.ua.awis_mobile.mvp.rating;

import android.app.Activity;
import android.content.SharedPreferences;

import np.ua.awis_mobile.Application;

public class RatingSp {

    private static RatingSp instance;
    private final SharedPreferences sp;
    private final String 
            COMPLETION_PERCENTAGE = "COMPLETION_PERCENTAGE",
            DELIVERING_CANCELED = "DELIVERING_CANCELED",
            DELIVERING_COMPLETED = "DELIVERING_COMPLETED",
            DELIVERING_TOTAL_COUNT = "DELIVERING_TOTAL_COUNT",
            PICKING_CANCELED = "PICKING_CANCELED",
            PICKING_COMPLETED = "PICKING_COMPLETED",
            PICKING_TOTAL_COUNT = "PICKING_TOTAL_COUNT";

    private RatingSp() {
        sp = Application.getInstance().getSharedPreferences("mobile_awis", Activity.MODE_PRIVATE);
    }

    public static RatingSp getInstance() {
        if (instance == null) {
            instance = new RatingSp();
        }

        return instance;
    }
}

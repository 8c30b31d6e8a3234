package np.ua.awis_mobile.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.TimeUnit;

import np.ua.awis_mobile.Application;
import rx.Observable;

/**
 * Network state for the route status icon.
 */
public class CheckingConnect {

    private static final long CHECK_PERIOD_SECONDS = 10;

    /**
     * Emits whether a network is connected now and again whenever that changes (checked every
     * few seconds).
     */
    public static Observable<Boolean> checkNetwork() {
        return Observable.interval(0, CHECK_PERIOD_SECONDS, TimeUnit.SECONDS)
                .map(tick -> isNetworkConnected(Application.getInstance()))
                .distinctUntilChanged();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}

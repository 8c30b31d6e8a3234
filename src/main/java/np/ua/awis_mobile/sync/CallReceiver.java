package np.ua.awis_mobile.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * isIdle is volatile and written under the class lock, so its latest value is visible across
 * threads.
 */
public class CallReceiver extends BroadcastReceiver {

    private static volatile boolean isIdle;

    public CallReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    private void showSuitablePatterns(Context context, String phoneNumber) {
    }

    public static synchronized void setIdle(boolean b) {
        CallReceiver.isIdle = b;
    }
}

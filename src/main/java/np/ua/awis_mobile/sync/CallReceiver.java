package np.ua.awis_mobile.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import np.ua.awis_mobile.storage.model.CourierCall;
import np.ua.awis_mobile.util.calls.CallsService;

/**
 * isIdle is volatile and written under the class lock, so its latest value is visible across
 * threads.
 */
public class CallReceiver extends BroadcastReceiver {

    private static volatile boolean isIdle;
    // The direction and start of the call in progress; null type: no call.
    private static String type;
    private static long callStart;

    public CallReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        // With the call log permission each state comes twice, once without the number.
        if (phoneNumber == null) return;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            type = CourierCall.CALL_INCOMING;
            callStart = System.currentTimeMillis();
            showSuitablePatterns(context, phoneNumber);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) && type == null) {
            type = CourierCall.CALL_OUTGOING;
            callStart = System.currentTimeMillis();
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && type != null) {
            CallsService.saveCourierCall(context, phoneNumber, type, null, callStart);
            type = null;
            // The call is over: the overlay its flow showed goes.
            if (!isIdle) {
                AlertTasksService.clearDialog();
                setIdle(true);
            }
        }
    }

    private void showSuitablePatterns(Context context, String phoneNumber) {
        Intent intent = new Intent(context, AlertTasksService.class);
        intent.putExtra(AlertTasksService.PHONE_NUMBER, phoneNumber);
        context.startService(intent);
    }

    public static synchronized void setIdle(boolean b) {
        CallReceiver.isIdle = b;
    }
}

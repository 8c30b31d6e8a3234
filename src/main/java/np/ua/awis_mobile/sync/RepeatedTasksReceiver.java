package np.ua.awis_mobile.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.util.SharedPreferencesManager;

public class RepeatedTasksReceiver extends BroadcastReceiver {

    /**
     * 120000 ms = 2 minutes.
     */
    private static final int DEFAULT_VALUE_REPEAT_INTERVAL = 120000; //2min
    private int interval;
    private PendingIntent pendingIntent;
    private Context mContext;
    private AlarmManager manager;

    /**
     * No-arg constructor used when the system delivers the broadcast. Its fields stay null, so
     * startAlarm and cancelAlarm work only on instances built with a context.
     */
    public RepeatedTasksReceiver() {
    }

    public RepeatedTasksReceiver(Context context) {
        this.mContext = context;
        manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int intervalSettings = SharedPreferencesManager.getIntValue(SharedPreferencesManager.Name.SETTINGS_TIMER_REPEAT);
        // A stored 0 counts as unset, so the 2-minute default applies.
        interval = intervalSettings == 0 ? DEFAULT_VALUE_REPEAT_INTERVAL : intervalSettings;

        Intent alarmIntent = new Intent(this.mContext, RepeatedTasksReceiver.class);
        // The same target intent and request code 0 give an equal PendingIntent. That lets
        // cancelAlarm cancel the alarm set by startAlarm, even from another instance.
        pendingIntent = PendingIntent.getBroadcast(this.mContext, 0, alarmIntent, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
            // Each alarm broadcast asks the application to start its update service.
            Application application = (Application) context.getApplicationContext();
            application.startUpdateService();
    }

    public void startAlarm() {
        // The first trigger is now, then every interval ms, waking the device. Since API 19,
        // repeating alarms are inexact.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pendingIntent);
    }


    public void cancelAlarm() {
        AlarmManager am =(AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            am.cancel(pendingIntent);
        }
    }
}

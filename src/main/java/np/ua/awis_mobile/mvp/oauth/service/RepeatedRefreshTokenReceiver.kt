/*
 * Schedules a repeating wake-up alarm that broadcasts back to this receiver, and on each broadcast
 * asks the Application to run the refresh service. init must run before startAlarm or cancelAlarm,
 * because it sets the manager and pending intent they use; onReceive needs neither.
 */
package np.ua.awis_mobile.mvp.oauth.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import np.ua.awis_mobile.Application

class RepeatedRefreshTokenReceiver : BroadcastReceiver() {

    private var context: Context? = null
    private var manager: AlarmManager? = null
    private var pendingIntent: PendingIntent? = null
    /**
     * 40 * 60 * 1000 = 2,400,000 ms between alarms.
     */
    private val interval: Long = 40 * 60 * 1000L

    fun init(context: Context) {
        this.context = context
        manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        pendingIntent =
            PendingIntent.getBroadcast(context, 0, Intent(context, RepeatedRefreshTokenReceiver::class.java), 0)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        (context?.applicationContext as? Application)?.runRepeatedRefreshService()
    }


    /**
     * The first alarm fires one interval from now. Without init, manager is null and nothing is
     * scheduled.
     */
    fun startAlarm() {
        manager?.setRepeating(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis() + interval,
            interval,
            pendingIntent
        )
    }

    /**
     * This only cancels if init has stored the context and pending intent.
     */
    fun cancelAlarm() {
        (context?.getSystemService(Context.ALARM_SERVICE) as? AlarmManager)?.cancel(pendingIntent)
    }
}

/*
 * Static helpers used across the app. Many of them format epoch milliseconds or Date values as
 * text in the Europe/Kiev zone. Others turn numbers, references, strings and phone numbers into
 * display text, using an empty string for null or zero, and parse numbers with 0 as the fallback.
 * A further group queries Android services for the package version, bonded Bluetooth devices,
 * running services and the active network type. showNotification creates a channel on Android O
 * and later, then posts a notification that opens RouteActivity. The methods share no mutable
 * state, and every date formatter is created anew on each call.
 */
package np.ua.awis_mobile.util;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.main.RouteActivity;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.storage.model.Task;

public class SolutionUtils {

    /**
     * Zone id passed to the Kiev-zone formatters below, so the text they produce does not depend
     * on the device's zone setting.
     */
    public static final String TIME_ZONE_KIEV = "Europe/Kiev";

    /**
     * Looks up this app's own package and returns its versionName; a NameNotFoundException is
     * logged and rethrown as an unchecked RuntimeException, so callers never receive null from it.
     */
    public static String getPackageVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("SolutionUtils", "getPackageVersion: ", e);
            throw new RuntimeException("Error to get version");
        }
    }

    public static String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());

        SimpleDateFormat selectedDateFormat = new SimpleDateFormat("yyyy-MM-dd", new Locale("ua", "UK"));
        selectedDateFormat.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_KIEV));
        return selectedDateFormat.format(c.getTime());
    }

    public static String getTimeFromMillis(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        SimpleDateFormat selectedDateFormat = new SimpleDateFormat("HH:mm", new Locale("ua", "UK"));
        selectedDateFormat.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_KIEV));
        return selectedDateFormat.format(c.getTime());
    }

    /**
     * Shifts millis back by timeDifference before formatting as HH:mm:ss in the Kiev zone; for
     * example, an instant at 12:00:30 with timeDifference 30000 gives "12:00:00".
     */
    public static String getCurrentTimeWithOffset(long millis, long timeDifference) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis - timeDifference);
        SimpleDateFormat selectedDateFormat = new SimpleDateFormat("HH:mm:ss", new Locale("ua", "UK"));
        selectedDateFormat.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_KIEV));
        return selectedDateFormat.format(c.getTime());
    }

    /**
     * Performs the same subtraction and uses the same HH:mm:ss Kiev-zone pattern as
     * getCurrentTimeWithOffset.
     */
    public static String getTimeFromMillisWithOffset(long millis, long timeDifference) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis - timeDifference);
        SimpleDateFormat selectedDateFormat = new SimpleDateFormat("HH:mm:ss", new Locale("ua", "UK"));
        selectedDateFormat.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_KIEV));
        return selectedDateFormat.format(c.getTime());
    }

    public static String getDateTimeFromMillis(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        SimpleDateFormat selectedDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("ua", "UK"));
        selectedDateFormat.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_KIEV));
        return selectedDateFormat.format(c.getTime());
    }

    public static String getDateFromMillis(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        SimpleDateFormat selectedDateFormat = new SimpleDateFormat("yyyy-MM-dd", new Locale("ua", "UK"));
        selectedDateFormat.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_KIEV));
        return selectedDateFormat.format(c.getTime());
    }

    /**
     * Splits on runs of whitespace and returns the first token only when there are exactly two, so
     * "day 10:00" gives "day"; any other token count returns the input unchanged.
     */
    public static String getTimeFromDateTime(String dateTime) {
        String[] split = dateTime.split("\\s+");

        if (split.length == 2) {
            return split[0];
        } else {
            return dateTime;
        }
    }

    /**
     * A null date returns null rather than an empty string; time chooses between dd-MM-yyyy
     * HH:mm:ss and the date-only dd-MM-yyyy pattern.
     */
    public static String dateToViewString(Date date, boolean time) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat dateFormat;
        if (time) {
            dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", new Locale("ua", "UK"));
        } else {
            dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("ua", "UK"));
        }
        dateFormat.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_KIEV));
        return dateFormat.format(date);
    }

    /**
     * Keeps millisecond precision with a year-first pattern in the Kiev zone; a null date returns
     * null.
     */
    public static String dateToViewStringForGraylog(Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat dateFormat;

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", new Locale("ua", "UK"));

        dateFormat.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_KIEV));
        return dateFormat.format(date);
    }

    /**
     * Every value goes through floatValue, so an integer 5 prints as "5.0" and any zero, integer
     * or float, becomes "0.0" and is returned as ""; null also gives "".
     */
    public static String getPresentation(Number value) {
        String result = value != null ? String.valueOf(value.floatValue()) : "";
        if (result.equals("0") || result.equals("0.0")) {
            return "";
        } else {
            return result;
        }
    }

    /**
     * With toIntValue the value is truncated by intValue, so 12.9 gives "12" and 0.7 gives "0",
     * which is then returned as "".
     */
    public static String getPresentation(Number value, boolean toIntValue) {
        String result = "";
        if (value != null) {
            if (toIntValue) {
                result = String.valueOf(value.intValue());
            } else {
                result = String.valueOf(value.floatValue());
            }
        }

        if (result.equals("0") || result.equals("0.0")) {
            return "";
        } else {
            return result;
        }
    }

    public static String getPresentation(Ref ref) {
        return ref != null && ref.getName() != null ? ref.getName() : "";
    }

    public static String getPresentation(String value) {
        return value != null ? value : "";
    }

    /**
     * A null date gives "" here, whereas dateToViewString returns null for it.
     */
    public static String getPresentation(Date date, boolean time) {
        return date != null ? dateToViewString(date, time) : "";
    }

    /**
     * Prefixes by length: 12 characters get "+", 11 get "+3", 10 get "+38" and 9 get "+380", so
     * "0501234567" becomes "+380501234567". Other lengths come back unchanged, and a null phone
     * throws NullPointerException from length().
     */
    public static String getPhonePresentation(String phone) {
        switch (phone.length()) {
            case 12:
                return "+" + phone;
            case 11:
                return "+" + "3" + phone;
            case 10:
                return "+" + "38" + phone;
            case 9:
                return "+" + "38" + "0" + phone;
            default:
                return phone;
        }
    }

    /**
     * parsing to int
     *
     * @return 0 by default
     */
    public static int parseToInteger(String string) {
        // Integer.parseInt does not trim or accept decimals, so " 5", "5.0" and null all fall back
        // to 0.
        int result = 0;
        try {
            result = Integer.parseInt(string);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * parsing to float
     *
     * @return 0 by default
     */
    public static float parseToFloat(String string) {
        // Float.parseFloat trims whitespace and accepts "5" or "5.0"; a null input throws
        // NullPointerException, which the catch turns into 0 as well.
        float result = 0;
        try {
            result = Float.parseFloat(string);
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * @return map of bonded bluetooth device addresses to their names
     */
    public static Map<String, String> getBluetoothDevices() {
        // Without a default adapter the map is empty; names may be null, and a device with an
        // already seen address overwrites the earlier entry.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Map<String, String> result = new HashMap<>();
        if (adapter != null) {
            Set<BluetoothDevice> bluetoothDevices = adapter.getBondedDevices();
            for (BluetoothDevice device : bluetoothDevices) {
                result.put(device.getAddress(), device.getName());
            }
        }
        return result;
    }


    /**
     * Requests up to Integer.MAX_VALUE entries so that no running service is cut off, then matches
     * on the fully qualified class name.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) Application.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the last 10 characters, so "380501234567" gives "0501234567"; shorter input is
     * returned as is, and null throws.
     */
    public static String getPhoneQueryPart(String phone) {
        if (phone.length() >= 10) {
            return phone.substring(phone.length() - 10, phone.length());
        }
        return phone;
    }

    /**
     * Formats both ends as HH:mm in the Kiev zone and joins them, for example "09:00-18:00". It
     * returns "" when both values are 0 or both print as 00:00. The zero check is separate because
     * epoch 0 is formatted in the Kiev zone rather than UTC, so it need not print as 00:00.
     */
    public static String getPresentationTimeInterval(long time1, long time2) {
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", new Locale("ua", "UK"));
        time.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_KIEV));

        String t1 = time.format(new Date(time1));
        String t2 = time.format(new Date(time2));

        if ((time1 == 0 && time2 == 0) || (t1.equals("00:00") && t2.equals("00:00"))) {
            return "";
        }
        return t1 + "-" + t2;
    }

    public static String getTime(long time) {
        SimpleDateFormat time1 = new SimpleDateFormat("HH:mm", new Locale("ua", "UK"));
        time1.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_KIEV));
        return time1.format(new Date(time));
    }

    public static String getDate(long time) {
        // The day field is not zero-padded while the month is, so the fifth of March prints as
        // "5.03." followed by the year.
        SimpleDateFormat date = new SimpleDateFormat("d.MM.yyyy", new Locale("ua", "UK"));
        date.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_KIEV));
        return date.format(new Date(time));
    }

    public static String getPresentationTimeInterval(Task task) {
        return getPresentationTimeInterval(task.getIntervalStart(), task.getIntervalEnd());
    }

    /**
     * Inserts a space after the first two characters and then before every further fourth one, so
     * "1234567890" becomes "12 3456 7890". split2 keeps counting and equals 3 only at the third
     * character; split1 is reset to 1 there and at each later space, so it exceeds 4 every fourth
     * character. Null or empty input gives "".
     */
    public static String getPresentationEWNumber(String number) {
        StringBuilder stringBuilder = new StringBuilder();

        if (!TextUtils.isEmpty(number)) {
            char[] chars = number.toCharArray();

            int split1 = 0;
            int split2 = 0;
            for (char c : chars) {
                split1++;
                split2++;
                if (split2 == 3 || split1 > 4) {
                    stringBuilder.append(' ');
                    split1 = 1;
                }
                stringBuilder.append(c);
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Returns midnight at the start of today in the device's default zone, not the Kiev zone,
     * because Calendar.getInstance uses the default zone.
     */
    public static long getCurrentDayStarting() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(new Date().getTime());

        Calendar calendarStarting = Calendar.getInstance();
        calendarStarting.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        calendarStarting.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        calendarStarting.set(Calendar.DATE, calendar.get(Calendar.DATE));
        calendarStarting.set(Calendar.HOUR_OF_DAY, 0);
        calendarStarting.set(Calendar.MINUTE, 0);
        calendarStarting.set(Calendar.SECOND, 0);
        calendarStarting.set(Calendar.MILLISECOND, 0);

        return calendarStarting.getTimeInMillis();
    }


    /**
     * Uses the device's default zone, unlike getCurrentDate, so near midnight the two can return
     * different days when the device zone is not Kiev.
     */
    public static String getCurrentDateForDB() {
        return new SimpleDateFormat("yyyy-MM-dd", new Locale("uk", "UA")).format(new Date());
    }

    /**
     * @param time 08:10:00
     * @return time difference in millisecond
     */
    public static long getTimeDifference(String time) {
        // Compares times of day only, ignoring the date: a device at 08:10:30 with "08:10:00"
        // gives 30000. Null, empty or non-three-part input returns 0, while non-numeric parts
        // throw NumberFormatException.
        if (!TextUtils.isEmpty(time)) {
            String[] split = time.split(":");
            if (split.length == 3) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                long now = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000
                        + calendar.get(Calendar.MINUTE) * 60 * 1000
                        + calendar.get(Calendar.SECOND) * 1000;
                long currentMillis = Integer.parseInt(split[0]) * 60 * 60 * 1000
                        + Integer.parseInt(split[1]) * 60 * 1000
                        + Integer.parseInt(split[2]) * 1000;
                return now - currentMillis;
            } else {
                Log.e("getTimeDifference", "split.length:" + split.length);
            }
        }
        return 0;
    }

    /**
     * A failed delete is only logged; nothing is thrown or returned to the caller.
     */
    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        boolean success = file.delete();
        Log.e("deleteFile", "success:" + success);
    }

    /**
     * Posting again with the same id replaces the earlier notification. Tapping it opens
     * RouteActivity with SHOW_HISTORY set to true, and PAID_TASK is true only when id equals 47.
     */
    public static void showNotification(Context context, String text, int id) {
        Log.e("showNotification", "text:" + text);
        Intent intent = new Intent(context, RouteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(RouteActivity.SHOW_HISTORY, true);
        intent.putExtra(RouteActivity.PAID_TASK, id == 47);

        // Request code is fixed at 1, so FLAG_CANCEL_CURRENT cancels the PendingIntent made by the
        // previous call and creates one carrying this call's extras.
        PendingIntent p = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        String notificationChannelId = "MK";
        long[] notificationVibrate = new long[]{250, 250};

        // From O onward, sound, vibration and lights come from the channel; once a channel id
        // exists, creating it again does not change its importance or sound settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            /*
            IMPORTANCE_UNSPECIFIED - -1000
            IMPORTANCE_NONE - 0
            IMPORTANCE_MIN - 1
            IMPORTANCE_LOW - 2
            IMPORTANCE_DEFAULT - 3
            IMPORTANCE_HIGH - 4
            IMPORTANCE_MAX - 5
             */
            final int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel notificationChannel = new NotificationChannel(
                    notificationChannelId,
                    "MK Notification Channel",
                    importance);
            notificationChannel.setDescription("MK Notification Channel Description");
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(notificationVibrate);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, notificationChannelId)
                .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_launcher_gray : R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.notification))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(p);
        // Before O there are no channels, so vibration and the default sound are set on the
        // notification itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notificationBuilder.setVibrate(notificationVibrate)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND);
        }

        NotificationManagerCompat.from(context).notify(id, notificationBuilder.build());
    }

    public enum NetworkState {
        Nothing,
        Wifi,
        Mobile
    }

    /**
     * Any active type other than Wi-Fi or mobile, such as Ethernet, is reported as Nothing, the
     * same as having no active network.
     */
    public static NetworkState getNetworkState(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return NetworkState.Wifi;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NetworkState.Mobile;
            }
        }
        return NetworkState.Nothing;
    }

    /**
     * @param name asset file name
     * @return file content, or null on read error
     */
    public static String loadJsonFromAsset(Context context, String name) {
        // Sizes the buffer from available(), fills it with a single read and decodes the bytes as
        // UTF-8.
        String json = null;
        try {
            InputStream is = context.getAssets().open(name);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
}

package np.ua.awis_mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import np.ua.awis_mobile.Application;

/**
 * Class for save data to app "shared preferences"
 */
public class SharedPreferencesManager {
    /**
     * Enum with all values name in shared preferences
     */
    public enum Name {
        // user data
        USER(SharedPreferenceManager.USER),
        IS_DEBUGGABLE("is_debuggable"),
        USER_LAST_LOGGED_IN("user_last_logged_in"),
        USERS_ARE_LOGGED_IN("users_are_logged_in"),
        USERS_FULL_NAME("user_full_name"),
        IS_WAREHOUSE_USER("is_warehouse_user"),

        IS_INSTALL_SHORTCUT("is_install_shortcut"),

        PRINTER("printer"),

        // last http request
        PREVIOUS_DATA_SENDER("previous_data_sender"),

        IS_APP_NEW_VERSION_LOADED("is_app_new_version_loaded"),
        APP_NEW_VERSION_URL("app_new_version_url"),

        LAST_INCOMING_CALL_NUMBER("last_incoming_call_number"),

        LAST_UPDATE_CARGO_DESCRIPTION_DATE("date_last_update"),

        /**
         * Shares its key with the SharedPreferenceManager constant, so both classes read and write
         * the same entry.
         */
        LAST_UPDATE_TASK_PATTERNS_DATE(SharedPreferenceManager.LAST_UPDATE_TASK_PATTERNS_DATE),

        LAST_UPDATE_TASK_TIME("last_update_task_time"),
        LAST_UPDATE_USER_LOGIN("last_update_user_login"),

        TMS_NUMBER("tms_number"),
        TMS_NUMBER_GROUPS("tms_number_groups"),
        TMS_SHIFT_ID(SharedPreferenceManager.TMS_SHIFT_ID),

        // settings
        SETTINGS_DISPATCHER_PHONE("settings_dispatcher_phone"),
        SETTINGS_DISPATCHER_PHONE_2("settings_dispatcher_phone_2"),
        SETTINGS_DISPATCHER_PHONE_3("settings_dispatcher_phone_3"),
        SETTINGS_TIMER_REPEAT("settings_timer_repeat"),

        //tips
        TIPS_SHOW("tips_show"),

        IS_INTRO_SHOWED("is_intro_showed"),

        //evaluations
        CALCULATOR_EVAL_RESULT("calculator_eval_result"),

        //other
        LOG_NO_INTERNET_TIME_STARTED("log_no_internet_time_started"),
        EXPRESS_WAYBILLS_FOR_VISIT("ews_for_visit"),
        NAMES_AND_MIDDLENAMES_WROTE("names_and_middlenames_wrote"),
        LAST_UPDATE_CALLS("last_update_calls"),

        MRRO_MPOS_SETTING("mrro_mpos_setting_"),
        //auth
        SAVED_URL("saved_url"),
        SAVED_WEB_VIEW_URL("saved_web_view_url"),
        SAVED_RPC_API_URL("saved_rpc_api_url");

        /**
         * The stored key string, separate from the constant's own name(); renaming a constant
         * keeps saved data, changing this string does not.
         */
        private final String name;

        Name(String name) {
            this.name = name;
        }

        public String getValue() {
            return name;
        }
    }

    /**
     * set int value to key
     *
     * @param name  (key)
     * @param value (value)
     */
    public static void setIntValue(Name name, int value) {
        Context context = Application.getInstance();
        // Every method uses the private "mobile_awis" file; apply updates memory at once and
        // writes to disk in the background, so a value set here is readable immediately.
        SharedPreferences.Editor editor = context.getSharedPreferences("mobile_awis", Context.MODE_PRIVATE).edit();
        editor.putInt(name.getValue(), value).apply();
    }

    /**
     * get int by key
     *
     * @param name (key)
     * @return value of this key
     */
    public static int getIntValue(Name name) {
        Context context = Application.getInstance();
        SharedPreferences sharedPreferences = context.getSharedPreferences("mobile_awis", Context.MODE_PRIVATE);
        // A missing key reads as 0, the same as a stored 0; use the overload with a default to
        // tell them apart.
        return sharedPreferences.getInt(name.getValue(), 0);
    }

    public static int getIntValue(Name name, int defaultValue) {
        Context context = Application.getInstance();
        SharedPreferences sharedPreferences = context.getSharedPreferences("mobile_awis", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(name.getValue(), defaultValue);
    }

    /**
     * set long value to key
     *
     * @param name  (key)
     * @param value (value)
     */
    public static void setLongValue(Name name, long value) {
        Context context = Application.getInstance();
        SharedPreferences.Editor editor = context.getSharedPreferences("mobile_awis", Context.MODE_PRIVATE).edit();
        editor.putLong(name.getValue(), value).apply();
    }

    /**
     * get long by key
     *
     * @param name (key)
     * @return value of this key
     */
    public static long getLongValue(Name name) {
        Context context = Application.getInstance();
        SharedPreferences sharedPreferences = context.getSharedPreferences("mobile_awis", Context.MODE_PRIVATE);
        // A missing key reads as 0.
        return sharedPreferences.getLong(name.getValue(), 0);
    }

    /**
     * set string value to key
     *
     * @param name  (key)
     * @param value (value)
     */
    public static void setStringValue(Name name, String value) {
        Context context = Application.getInstance();
        SharedPreferences.Editor editor = context.getSharedPreferences("mobile_awis", Context.MODE_PRIVATE).edit();
        editor.putString(name.getValue(), value).apply();
    }

    /**
     * get string by key
     *
     * @param name (key)
     * @return value of this key
     */
    public static String getStringValue(Name name) {
        Context context = Application.getInstance();
        SharedPreferences sharedPreferences = context.getSharedPreferences("mobile_awis", Context.MODE_PRIVATE);
        // A missing key reads as an empty string; storing null through putString removes the key,
        // so this never returns null.
        return sharedPreferences.getString(name.getValue(), "");
    }

    /**
     * get string set by key
     *
     * @param name (key)
     * @return value of this key
     */
    public static Set<String> getStringSet(Name name) {
        Context context = Application.getInstance();
        SharedPreferences sharedPreferences = context.getSharedPreferences("mobile_awis", Context.MODE_PRIVATE);
        // The set returned by SharedPreferences must not be modified by callers.
        return sharedPreferences.getStringSet(name.getValue(), new HashSet<>());
    }

    /**
     * set string set value to key
     *
     * @param name  (key)
     * @param value (value)
     */
    public static void setStringSet(Name name, Set<String> value) {
        Context context = Application.getInstance();
        SharedPreferences.Editor editor = context.getSharedPreferences("mobile_awis", Context.MODE_PRIVATE).edit();
        editor.putStringSet(name.getValue(), value).apply();
    }

    /**
     * add element to set by key
     *
     * @param name (key)
     * @param item (value)
     */
    public static void addToStringSet(Name name, String item) {
        Context context = Application.getInstance();
        SharedPreferences sharedPreferences = context.getSharedPreferences("mobile_awis", Context.MODE_PRIVATE);

        Set<String> stringSetArray = new HashSet<>(sharedPreferences.getStringSet(name.getValue(), new HashSet<>()));
        stringSetArray.add(item);

        sharedPreferences.edit().putStringSet(name.getValue(), stringSetArray).apply();
    }

    /**
     * get string linked hash set by key
     *
     * @param name (key)
     * @return value of this key
     */
    public static LinkedHashSet<String> getStringLinkedHashSet(Name name) {
        Context context = Application.getInstance();
        SharedPreferences sharedPreferences = context.getSharedPreferences("mobile_awis", Context.MODE_PRIVATE);

        // The copy keeps whatever order the stored set iterates in; SharedPreferences does not
        // promise the order in which items were added.
        Set<String> array = sharedPreferences.getStringSet(name.getValue(), new LinkedHashSet<>());
        LinkedHashSet<String> stringSetArray = new LinkedHashSet<>(array);
        return stringSetArray;
    }

    /**
     * set string linked hash set value to key
     *
     * @param name  (key)
     * @param value (value)
     */
    public static void setStringLinkedHashSet(Name name, LinkedHashSet<String> value) {
        Context context = Application.getInstance();
        SharedPreferences.Editor editor = context.getSharedPreferences("mobile_awis", Context.MODE_PRIVATE).edit();
        editor.putStringSet(name.getValue(), value).apply();
    }

    /**
     * add element to linked hash set by key
     *
     * @param name (key)
     * @param item (value)
     */
    public static void addToLinkedStringHashSet(Name name, String item) {
        Context context = Application.getInstance();
        SharedPreferences sharedPreferences = context.getSharedPreferences("mobile_awis", Context.MODE_PRIVATE);

        // Copying first leaves the set held by SharedPreferences unchanged and gives the editor a
        // new instance to store.
        LinkedHashSet<String> array = new LinkedHashSet<>(sharedPreferences.getStringSet(name.getValue(), new LinkedHashSet<>()));
        array.add(item);

        sharedPreferences.edit().putStringSet(name.getValue(), array).apply();
    }

    /**
     * remove value by string key
     *
     * @param name (key)
     */
    public static void remove(String name) {
        // Takes a raw key, for keys built by NameUtil or taken from SharedPreferenceManager that
        // have no Name constant.
        Context context = Application.getInstance();
        SharedPreferences sharedPreferences = context.getSharedPreferences("mobile_awis", Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(name).apply();
    }

    /**
     * remove value by key
     *
     * @param name (key)
     */
    public static void remove(SharedPreferencesManager.Name name) {
        Context context = Application.getInstance();
        SharedPreferences sharedPreferences = context.getSharedPreferences("mobile_awis", Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(name.getValue()).apply();
    }

    /**
     * set boolean value to key
     *
     * @param name  (key)
     * @param value (value)
     */
    public static void setBooleanValue(Name name, boolean value) {
        Context context = Application.getInstance();
        SharedPreferences.Editor editor = context.getSharedPreferences("mobile_awis", Context.MODE_PRIVATE).edit();
        editor.putBoolean(name.getValue(), value).apply();
    }

    /**
     * get boolean by key
     *
     * @param name (key)
     * @return value of this key
     */
    public static boolean getBooleanValue(Name name) {
        Context context = Application.getInstance();
        SharedPreferences sharedPreferences = context.getSharedPreferences("mobile_awis", Context.MODE_PRIVATE);
        // A missing key reads as false.
        return sharedPreferences.getBoolean(name.getValue(), false);
    }

    public static boolean getBooleanValue(Name name, boolean defaultValue) {
        Context context = Application.getInstance();
        SharedPreferences sharedPreferences = context.getSharedPreferences("mobile_awis", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(name.getValue(), defaultValue);
    }

    /**
     * Builds keys that depend on a suffix, which an enum constant cannot hold; for example suffix
     * "42" gives "LAST_UPDATE_REASONS_42". Such keys can only be removed through remove(String).
     */
    public static class NameUtil {
        public static String getLastUpdateReasons(String suffix) {
            return "LAST_UPDATE_REASONS_" + suffix;
        }

        public static String getLastUpdateSubReasons(String suffix) {
            return "LAST_UPDATE_SUB_REASONS_" + suffix;
        }

        public static String getLastUpdateTaskPatterns(String suffix) {
            return "LAST_UPDATE_TASK_PATTERNS_" + suffix;
        }

        public static String getLastUpdateCargoDescription(String suffix) {
            return "LAST_UPDATE_CARGO_DESCRIPTION_" + suffix;
        }

        public static String getLastUpdateTaskTime(String suffix) {
            return "LAST_UPDATE_TASK_TIME_" + suffix;
        }
    }
}

/*
 * Holds process-wide state for the app: a static instance set in onCreate, compile-time feature
 * switches, a static login flag, the session manager, the device helpers, the restored user and a
 * map from EW number to additional service type. onCreate has to run its steps in order: it opens
 * the "mobile_awis" preferences, builds the session and MRRO helpers, restores the user, and only
 * then reads the device setting, because that setting's default depends on the restored user.
 * After that it builds the Dagger component, turns on the diagnostics tools, creates the MPOS
 * helper and reloads the service-type map from preferences. Most getters and setters read or write
 * those same preferences.
 */
package np.ua.awis_mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.facebook.stetho.Stetho;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.jakewharton.threetenabp.AndroidThreeTen;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import np.ua.awis_mobile.di.component.AppComponent;
import np.ua.awis_mobile.di.component.DaggerAppComponent;
import np.ua.awis_mobile.di.module.AppModule;
import np.ua.awis_mobile.external_devices.mpos.MposHelper;
import np.ua.awis_mobile.external_devices.mrro.MrroHelper;
import np.ua.awis_mobile.mvp.oauth.service.RepeatedRefreshTokenService;
import np.ua.awis_mobile.network.ApiModule;
import np.ua.awis_mobile.network.SessionManager;
import np.ua.awis_mobile.network.model.new_vision.UserData;
import np.ua.awis_mobile.storage.model.TaskCost;
import np.ua.awis_mobile.sync.UpdateTmsService;
import np.ua.awis_mobile.util.SharedPreferencesManager;
import np.ua.awis_mobile.util.ValueUtils;
import np.ua.awis_mobile.util.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Application extends MultiDexApplication {

    public static final boolean MODE_OAUTH = true;
    public static final boolean MODE_SEARCH_EW_WEB = true;
    public static final boolean MODE_DAMAGED_FREIGHT = true;
    // Режим разработчика, включение/выключение дополнительной информации в лог.
    public static final boolean MODE_RELEASE_DEBUG = false;
    // Запрашивать проверку ЭН при команде Поехали.
    public static final boolean MODE_PREDICT = false;
    // Режим устрицы для получения оплаты по карте. Передача данных с устрицы на сервер
    public static final boolean MODE_NOVAPAY = true;
    // Режим устрицы. В случае если начинает писать для обрабатывать чеки по карте.
    public static final boolean MODE_NOVAPAY_CARD = true;
    // Запрос данных для заполнения кадра с устрицы
    public static final boolean MODE_NOVAPAY_FRAME = MODE_NOVAPAY;
    // для выполнения выдачи на почтомат сохранять в локальной бд генерацию ШК.
    public static final boolean MODE_POSTOMAT = true;
    // Режим тестирование выдачи на почтомат. Отображать полученный ответ от АПИ
    public static final boolean MODE_POSTOMAT_EMULATE_ANSWER = false;
    // Режим тестирование выдачи на почтомат. Адрес отправки на локальный
    public static final boolean MODE_POSTOMAT_LOCAL_ADDRESS = false;
    // MrroLog.
    public static final boolean MODE_MRRO_LOG = false;
    // Режим тестирования рассчета стоимости смены.
    public static final boolean MODE_TEST_SHIFT_COST = false;
    // Режим выполнения проблемной задачи. Сразу после выполнения задача переходит в завершенные
    public static final boolean MODE_PROBLEM_TASK = false;
    // Отправлять ЭН (через предикт) даже если mrro не подключен.
    public static final boolean MODE_SEND_EW__WITHOUT_MRRO = false;
    // Пользоваться прокси сервером или нет
    public static final boolean MODE_GATEWAY_CALL = true;
    // Включить удалось ли нам отправить строку в устрицу.
    public static final boolean MODE_VISIBLE_POSTOMAT_LOG = MODE_POSTOMAT_EMULATE_ANSWER;
    // Режим компрессии фотографии.
    public static final boolean MODE_PHOTO_GREYSCALE = true;
    public static final boolean MODE_PHOTO_WEBP = true;

    /**
     * Values stored in mMrroMposSetting. With 0 both devices are off, with 1 only MRRO is on, and
     * with 2 both are on. So isMrroSettingEnable is true for 1 and 2, and isMposSettingEnable is
     * true only for 2.
     */
    public static final int DEVICE_SETTING_NONE = 0;
    public static final int DEVICE_SETTING_MRRO = 1;
    public static final int DEVICE_SETTING_MRRO_AND_MPOS = 2;

    public static long mServerTimeDifference;

    private AppComponent mAppComponent;
    private SessionManager mSessionManager;
    private SharedPreferences mSp;
    private MrroHelper mMrroHelper;
    private MposHelper mMposHelper;
    private UserData mUser;
    private static Application sInstance;
    /**
     * Keyed by EW (order) number. It is filled in onCreate from the persisted JSON, replaced as a
     * whole by setEwNumberToAdditionalServiceType, and read by isTaskCantBeCanceled.
     */
    private Map<String, String> mEwNumberToAdditionalServiceType = new HashMap<>();
    /**
     * Holds one of the DEVICE_SETTING_* values. It is loaded in onCreate and kept in step with
     * preferences by setMrroMposType.
     */
    private int mMrroMposSetting;

    private boolean mSessionExpired = false;
    private boolean mBlockRouteCursorUpdate = false;
    private boolean mOpenProblemSync = false;

    /**
     * Volatile so that a read on any thread sees the latest write. The setter is synchronized, but
     * restoreUser writes the field directly and only ever sets it to true.
     */
    private static volatile boolean sIsLoggedIn;

    public static synchronized void setIsLoggedIn(boolean isLoggedIn) {
        sIsLoggedIn = isLoggedIn;
    }

    public static boolean isLoggedIn() {
        return sIsLoggedIn;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Application getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Only the first instance created is kept as the global one.
        if (sInstance == null) {
            sInstance = this;
        }

        // Forces the light theme whatever the system night setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // Loads the time zone data for the ThreeTen backport. It must run before any date-time
        // code that needs zone rules.
        AndroidThreeTen.init(this);
        // Ошибки Rx игнорируются
        RxJavaPlugins.setErrorHandler(throwable -> {});

        // Installs a VM policy that has no detections enabled.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // Every preference this class reads or writes lives in this file. It has to be opened
        // before the helpers and restoreUser below, since they all use mSp.
        mSp = getSharedPreferences("mobile_awis", Context.MODE_PRIVATE);
        mSessionManager = new SessionManager(mSp);
        mMrroHelper = new MrroHelper(mSp, this);
        // Has to run before the next line, because isNovaPayMode reads mUser through getUser_2.
        restoreUser();
        // If nothing is stored yet, the default is DEVICE_SETTING_MRRO (1) when the restored user
        // is in NovaPay mode, and DEVICE_SETTING_NONE (0) when the user is not in that mode or
        // there is no user.
        mMrroMposSetting = SharedPreferencesManager.getIntValue(SharedPreferencesManager.Name.MRRO_MPOS_SETTING, isNovaPayMode() ? DEVICE_SETTING_MRRO : DEVICE_SETTING_NONE);
        Log.e("Application", "mMrroMposSetting:" + mMrroMposSetting);
        // Runs after mSessionManager is created, because the ApiModule is given that manager.
        createAppComponent();
        if (BuildConfig.DEBUG) {
            enableStetho();
        }
        enableCrashlytics();
        enableAnalytics();
        // Needs mSp and the resources, so it runs after the preferences are opened.
        initMposHelper();
        //add json string with courier/additionalService
        String json = mSp.getString("ADDITIONAL_SERVICES_JSON", "");
        // The stored value is an array of one-entry objects, e.g. [{"123":"A"},{"456":"B"}] gives
        // 123→A and 456→B. If the JSON is malformed, parsing stops at the bad spot, and any
        // entries read before it stay in the map.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = jsonObject.getString(key);
                        mEwNumberToAdditionalServiceType.put(key, value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Запуск сервиса повторного обновления токена
     */
    public void runRepeatedRefreshService() {
        // Each call enqueues a new one-time request. Calling it again does not replace a run that
        // is already queued; it adds another one.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RepeatedRefreshTokenService.class)
                .build();
        WorkManager.getInstance().enqueue(request);
    }

    /**
     * Keeps the caller's map object itself as the live map. It then writes the map in the
     * one-entry-per-object format that onCreate parses, e.g. {"A":"x","B":"y"} becomes
     * [{"A":"x"},{"B":"y"}], ordered as the keySet iterates. An entry with a null value is written
     * as an empty object, which gives nothing on reload.
     */
    public void setEwNumberToAdditionalServiceType(Map<String, String> ewNumberToAdditionalServiceType) {
        mEwNumberToAdditionalServiceType = ewNumberToAdditionalServiceType;
        // save to SharedPreferences.
        JSONArray jsonArray = new JSONArray();
        for (String key : ewNumberToAdditionalServiceType.keySet()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(key, ewNumberToAdditionalServiceType.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        // apply() writes asynchronously. The in-memory map is already updated, so a process death
        // before the write finishes loses only the persisted copy.
        mSp.edit()
                .remove("ADDITIONAL_SERVICES_JSON")
                .putString("ADDITIONAL_SERVICES_JSON", jsonArray.toString())
                .apply();
    }

    /**
     * Gives false only when the number has a service type and taskCost is null. E.g. a number that
     * is not in the map gives true, and a mapped number with a non-null cost also gives true.
     */
    public boolean isTaskCantBeCanceled(String orderNumber, TaskCost taskCost) {
        return mEwNumberToAdditionalServiceType.get(orderNumber) == null || taskCost != null;
    }

    /**
     * Synchronized on the instance; each call enqueues a separate one-time update request.
     */
    public synchronized void startUpdateService() {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(UpdateTmsService.class)
                .build();
        WorkManager.getInstance().enqueue(request);
    }

    private void initMposHelper() {
        mMposHelper = new MposHelper(this, mSp, getResources());
    }

    /**
     * Updates both the field and the stored value. The flag is not checked against the
     * DEVICE_SETTING_* range.
     */
    public void setMrroMposType(int flag) {
        mMrroMposSetting = flag;
        SharedPreferencesManager.setIntValue(SharedPreferencesManager.Name.MRRO_MPOS_SETTING, mMrroMposSetting);
    }

    public void setEwCreateEnable(boolean isEnable) {
        // commit() writes synchronously on the calling thread. The getter below defaults to true
        // when nothing is stored.
        mSp.edit().putBoolean("CREATE_EW_ENABLE", isEnable).commit();
    }

    public boolean isEwCreateEnable() {
        return mSp.getBoolean("CREATE_EW_ENABLE", true);
    }

    public boolean isMrroSettingEnable() {
        return mMrroMposSetting != DEVICE_SETTING_NONE;
    }

    public boolean isMposSettingEnable() {
        return mMrroMposSetting == DEVICE_SETTING_MRRO_AND_MPOS;
    }

    public int getSettingMrroMpos() {
        return mMrroMposSetting;
    }

    private void enableAnalytics() {
        // The tracker is created with automatic activity tracking turned on and is not kept in a
        // field.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        Tracker tracker = analytics.newTracker("UA-00000000-0");
        tracker.enableAutoActivityTracking(true);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runtimes from Lollipop on load multiple dex files natively, so the install is needed
        // only on older ones.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            MultiDex.install(base);
        }
    }

    public AppComponent getAppComponent() {
        return mAppComponent;
    }

    /**
     * Clears only the in-memory user. The stored "USER" value and the login flag stay as they are,
     * so the next getUser_2 call restores the same user.
     */
    public void logOut() {
        mUser = null;
    }

    /**
     * When "USER" is empty, mUser keeps its current value. A stored user with a non-empty name
     * becomes the Crashlytics user id and marks the app as logged in.
     */
    public void restoreUser() {
        final String serialisedUser = mSp.getString("USER", "");
        if (!serialisedUser.isEmpty()) {
            final Gson gson = new Gson();
            mUser = gson.fromJson(serialisedUser, UserData.class);

            if (mUser != null && !TextUtils.isEmpty(mUser.getUserName())) {
                FirebaseCrashlytics.getInstance().setUserId(mUser.getUserName());
            }
            if (mUser != null && !TextUtils.isEmpty(mUser.getUserName())) {
                sIsLoggedIn = true;
            }
        }
    }

    private void enableCrashlytics() {
        final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // Crash reports are collected only in non-debug builds.
        crashlytics.setCrashlyticsCollectionEnabled(!BuildConfig.DEBUG);

        crashlytics.setCustomKey("Mobile version", ViewUtils.getVersionApp(this));
    }

    protected void createAppComponent() {
        // A saved URL, when it is non-empty, replaces the default API base URL for the whole
        // component.
        String savedUrl = mSp.getString(SharedPreferencesManager.Name.SAVED_URL.getValue(), "");

        mAppComponent = DaggerAppComponent.builder()
                .appModule(new AppModule(this))
                .apiModule(new ApiModule(TextUtils.isEmpty(savedUrl) ? "https://api.courier.example/mcourier/" : savedUrl, mSessionManager))
                .build();
    }

    /**
     * The thread policy logs every detectable violation. The VM policy logs and then kills the
     * process on the listed leaks.
     */
    private void enableStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()   // or .detectAll() for all detectable problems
                .detectAll()
                .penaltyLog()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects()
                .detectActivityLeaks()
                .detectLeakedRegistrationObjects()
                .penaltyLog()
                .penaltyDeath()
                .build());
    }

    /**
     * Called only in debug builds from onCreate. It turns on both the DevTools inspector and the
     * dumpapp command line.
     */
    private void enableStetho() {
        Stetho.InitializerBuilder initializerBuilder =
                Stetho.newInitializerBuilder(this);

        // Enable Chrome DevTools
        initializerBuilder.enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this));

        // Enable command line interface
        initializerBuilder.enableDumpapp(Stetho.defaultDumperPluginsProvider(this));

        // Use the InitializerBuilder to generate an Initializer
        Stetho.Initializer initializer = initializerBuilder.build();

        // Initialize Stetho with the Initializer
        Stetho.initialize(initializer);
    }

    public boolean isSessionExpired() {
        return mSessionExpired;
    }

    public void setSessionExpired(boolean sessionExpired) {
        this.mSessionExpired = sessionExpired;
    }

    /**
     * Plain fields that are not volatile or synchronized; they are read and written with no
     * locking.
     */
    public void setBlockRouteCursorUpdate(boolean blockRouteCursorUpdate) {
        this.mBlockRouteCursorUpdate = blockRouteCursorUpdate;
    }

    public boolean isBlockRouteCursorUpdate() {
        return mBlockRouteCursorUpdate;
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }

    public MrroHelper getMrroHelper() {
        return mMrroHelper;
    }

    public MposHelper getMposHelper() {
        return mMposHelper;
    }

    /**
     * A stored time of 0 means never recorded and gives false. Any other value is checked against
     * today by ValueUtils.isTodayAction. The method below works the same way with the connection
     * time.
     */
    public boolean isMrroRegisteredToday() {
        long time = mSp.getLong("_mrro_registered_time_", 0);
        if (time == 0) {
            return false;
        }
        return ValueUtils.isTodayAction(time);
    }

    public boolean isMrroConnectedToday() {
        long time = mSp.getLong("_mrro_connected_time_", 0);
        if (time == 0) {
            return false;
        }
        return ValueUtils.isTodayAction(time);
    }

    /**
     * Restores the user from preferences on demand. It can still return null when no user is
     * stored.
     */
    public UserData getUser_2() {
        if (mUser == null) {
            restoreUser();
        }
        return mUser;
    }

    public boolean isNovaPayMode() {
        // Writes mUser as a side effect, so calling this can fill in the user after logOut.
        mUser = getUser_2();
        return mUser != null && mUser.isNovaPayMode();
    }

    /**
     * Always returns false.
     */
    public boolean isEReceiptEnable(){
        return false;
    }

    public SharedPreferences getSp() {
        return mSp;
    }

    public boolean isOpenProblemSync() {
        return mOpenProblemSync;
    }

    public void setOpenProblemSync(boolean openProblemSync) {
        mOpenProblemSync = openProblemSync;
    }
}

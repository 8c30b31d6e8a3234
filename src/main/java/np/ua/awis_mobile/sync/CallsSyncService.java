package np.ua.awis_mobile.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.List;

import javax.inject.Inject;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.di.module.DbModule;
import np.ua.awis_mobile.di.module.EventsModule;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.storage.db.CourierCallDataSource;
import np.ua.awis_mobile.storage.model.CourierCall;

/**
 * An IntentService handles queued intents one at a time on a worker thread.
 */
public class CallsSyncService extends IntentService {
    @Inject
    CourierCallDataSource mDataSource;

    @Inject
    CommonRepository mCommonRepository;

    @Inject
    SharedPreferences mSharedPreferences;

    private final static String TAG = "CallsSyncService";

    /**
     * 900_000 ms = 15 minutes.
     */
    private final long MINUTES_15 = 900_000;
    private List<CourierCall> courierCallList;
    private static int index;
    private String filePath;
    private String id;
    private static boolean inProgress;

    public CallsSyncService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Fields are injected in onCreate, before any intent is handled. They depend on the
        // Application exposing its app component.
        DaggerEventsComponent.builder()
            .appComponent(((Application) getApplication()).getAppComponent())
            .eventsModule(new EventsModule())
            .dbModule(new DbModule())
            .build()
            .inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }


    private void checkNext() {

    }

    private void endService() {

    }


    public static void startService(Context context) {

    }


    private void uploadCourierCall() {

    }
}

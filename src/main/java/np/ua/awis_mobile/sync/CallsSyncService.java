package np.ua.awis_mobile.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.di.module.DbModule;
import np.ua.awis_mobile.di.module.EventsModule;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.storage.db.CourierCallDataSource;
import np.ua.awis_mobile.storage.model.CourierCall;
import np.ua.awis_mobile.util.Formatter;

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
        // One pass at a time: the saved calls are uploaded one after another.
        if (inProgress) return;
        inProgress = true;
        courierCallList = mDataSource.getCourierCallList();
        index = 0;
        checkNext();
    }


    private void checkNext() {
        if (index < courierCallList.size()) {
            uploadCourierCall();
        } else {
            endService();
        }
    }

    private void endService() {
        inProgress = false;
    }


    public static void startService(Context context) {
        context.startService(new Intent(context, CallsSyncService.class));
    }


    /**
     * An uploaded call is deleted with its recording; one that fails stays for the next pass.
     */
    private void uploadCourierCall() {
        CourierCall courierCall = courierCallList.get(index++);
        id = courierCall.getId();
        filePath = courierCall.getFilePath();
        File file = TextUtils.isEmpty(filePath) ? null : new File(filePath);
        mCommonRepository.uploadCourierCall(((Application) getApplication()).getUser_2().getStaff().getId(),
                Formatter.formatDate(new Date(courierCall.getCallStartTime()), "yyyy-MM-dd'T'HH:mm:ss"),
                courierCall.getType(), courierCall.getTaskType(), courierCall.getNumber(), courierCall.getStatus(),
                String.valueOf(courierCall.getDuration()), courierCall.getRef(), file)
                .subscribe(ref -> {
                    mDataSource.deleteCourierCall(id);
                    if (file != null) file.delete();
                    checkNext();
                }, e -> checkNext());
    }
}

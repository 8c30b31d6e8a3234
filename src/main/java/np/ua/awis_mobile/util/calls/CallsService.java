/*
 * Service that links finished phone calls to tasks and saves them. Callers send it intents through
 * the static helpers. setOutNumberRef stores the number, ref and task type of a call started from
 * a task. saveCourierCall waits one second, copies the call's data into fields and runs mRunnable.
 * mRunnable reads the call-log entry, keeps the stored out data only if its number matches, saves
 * with that ref or else with the ref of the single task that has the number, starts
 * CallsSyncService and clears the out data. All of this state is held in fields shared across
 * intents, so SET_OUT must arrive before the matching save runs.
 */
package np.ua.awis_mobile.util.calls;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import javax.inject.Inject;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.di.module.DbModule;
import np.ua.awis_mobile.di.module.EventsModule;
import np.ua.awis_mobile.storage.db.CourierCallDataSource;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.sync.CallsSyncService;

public class CallsService extends Service {

    private final String TAG = "CallsService";

    @Inject
    CourierCallDataSource courierCallDataSource;
    @Inject
    DataBaseRepository dataBaseRepository;

    /**
     * Intent extra keys, used only inside this class.
     */
    private final static String PHONE_NUMBER = "phoneNumber";
    private final static String TYPE = "type";
    private final static String FILE_PATH = "filePath";
    private final static String OUT_NUMBER = "outNumber";
    private final static String OUT_REF = "outRef";
    private final static String OUT_TASK_TYPE = "outTaskType";
    private final static String CALL_START = "callStart";
    private final static String CODE = "code";

    /**
     * Values of the CODE extra; START_SERVICE only starts the service and is also the default when
     * CODE is missing.
     */
    public final static int START_SERVICE = 1;
    public final static int SAVE_CALL = 2;
    public final static int SET_OUT = 3;


    /**
     * Created while the service is being constructed, so delayed work runs on that thread's
     * looper.
     */
    private final Handler mHandler = new Handler();
    private Runnable mRunnable;
    private boolean receiverRegistered = false;

    /**
     * Set from the latest SAVE_CALL just before mRunnable runs.
     */
    private long callStart;
    private String type;
    private String status;
    private String phone;
    /**
     * Set by SET_OUT; outPhone and outRef are cleared after each handled call.
     */
    private String outPhone;
    private String outRef;
    private String taskType;
    private String filePath;
    private long duration;

    public CallsService() {
        // Looks up the call-log entry for phone, with the service itself as the Context.
        mRunnable = () -> {
            CourierCallLog courierCallLog = courierCallDataSource.getCourierCallLog(phone, this);
            if (courierCallLog != null) {
                status = courierCallLog.getStatus();
                duration = courierCallLog.getDuration();
                if (!TextUtils.isEmpty(outPhone)) {
                    // The numbers match when either contains the other, for example "5551234" and
                    // "+15551234"; with no match the out data is dropped, so the call is linked by
                    // number instead.
                    if (outPhone.contains(phone) || phone.contains(outPhone)) {
                    } else {
                        resetOutData();
                    }
                } else resetOutData();

                if (!TextUtils.isEmpty(outRef)) {
                    courierCallDataSource.saveCourierCall(phone, type, taskType, status, filePath, outRef, duration, callStart);
                } else {
                    checkRefByNumber();
                }
                // Sync starts after every found call, even if checkRefByNumber saved nothing.
                CallsSyncService.startService(this);
                // Clears the ref so that it cannot be attached to a later call.
                resetOutData();
            } else {
                // Without a log entry nothing is saved and the out data stays for the next call.
                Log.e(TAG, "courierCallLog == null");
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The injected fields stay null until this runs; mRunnable depends on both.
        DaggerEventsComponent.builder()
                .appComponent(((Application) getApplication()).getAppComponent())
                .eventsModule(new EventsModule())
                .dbModule(new DbModule())
                .build()
                .inject(this);
    }

    public static void startService(Context context) {
        Intent intent = new Intent(context, CallsService.class);
        intent.putExtra(CODE, START_SERVICE);
        context.startService(intent);
    }

    public static void saveCourierCall(Context context, String phone, String type, String filePath, long jobStart) {
        Intent intent = new Intent(context, CallsService.class);
        intent.putExtra(CODE, SAVE_CALL);
        intent.putExtra(PHONE_NUMBER, phone);
        intent.putExtra(TYPE, type);
        intent.putExtra(FILE_PATH, filePath);
        // Stored as the call start and saved with the call.
        intent.putExtra(CALL_START, jobStart);

        context.startService(intent);
    }

    public static void setOutNumberRef(Context context, String phone, String outRef, String outTaskType) {
        Intent intent = new Intent(context, CallsService.class);
        intent.putExtra(CODE, SET_OUT);
        intent.putExtra(OUT_NUMBER, phone);
        intent.putExtra(OUT_REF, outRef);
        intent.putExtra(OUT_TASK_TYPE, outTaskType);

        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Only SAVE_CALL and SET_OUT do any work.
            switch (intent.getIntExtra(CODE, START_SERVICE)) {
                case SAVE_CALL:
                    final String callPhone = intent.getStringExtra(PHONE_NUMBER);
                    final String callType = intent.getStringExtra(TYPE);
                    final String callFilePath = intent.getStringExtra(FILE_PATH);
                    // 0 when the extra is missing.
                    final long callStartTime = intent.getLongExtra(CALL_START, 0);
                    // The call log gets the finished call's entry a moment later.
                    mHandler.postDelayed(() -> {
                        // Assigning inside the delayed task, right before run, gives each queued
                        // save its own call's values even if another SAVE_CALL arrived during the
                        // delay.
                        phone = callPhone;
                        type = callType;
                        filePath = callFilePath;
                        callStart = callStartTime;
                        mRunnable.run();
                    }, 1000);
                    break;
                case SET_OUT:
                    // Replaces any earlier out data; only the most recent SET_OUT is kept.
                    outPhone = intent.getStringExtra(OUT_NUMBER);
                    outRef = intent.getStringExtra(OUT_REF);
                    taskType = intent.getStringExtra(OUT_TASK_TYPE);
                    break;
                default:
                    break;
            }
        }
        // The default result lets the system restart the service with a null intent, which the
        // check above skips.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * taskType is left as is; the next SET_OUT or checkRefByNumber replaces it.
     */
    private void resetOutData() {
        outPhone = "";
        outRef = "";
    }

    /**
     * A call not bound to a task when it was made is saved with the ref and type of the one task
     * that has this number; with none or several it is not saved.
     */
    private void checkRefByNumber() {
        ArrayList<Task> tasks = dataBaseRepository.getTaskListByPhoneNumber(this, phone);
        if (tasks.size() == 1) {
            // Overwrites the shared taskType, which keeps this value afterwards.
            taskType = tasks.get(0).getType();
            courierCallDataSource.saveCourierCall(phone, type, taskType, status, filePath, tasks.get(0).getDocumentRef(), duration, callStart);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started with intents; binding is not supported.
        return null;
    }
}

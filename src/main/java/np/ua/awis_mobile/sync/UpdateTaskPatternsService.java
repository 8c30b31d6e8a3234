/*
 * Refreshes the locally stored task patterns for the signed-in user's employee at most once per
 * calendar day, unless the intent forces a fetch. onCreate caches the Application and builds a
 * component that injects mCommonRepository. onHandleIntent compares today's date with the one kept
 * in SharedPreferencesManager and builds an Employee filter. It then requests the first page of
 * patterns, replaces the TaskPattern table with the result and records today's date. A failed
 * request leaves the stored date unchanged, so the next intent tries again.
 */
package np.ua.awis_mobile.sync;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;

import java.util.Vector;

import javax.inject.Inject;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.di.module.DbModule;
import np.ua.awis_mobile.di.module.EventsModule;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.network.model.document.tms.TmsTaskPatternModel;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.network.model.model_util.RestClientFilters;
import np.ua.awis_mobile.storage.model.TaskPattern;
import np.ua.awis_mobile.util.SharedPreferencesManager;
import np.ua.awis_mobile.util.SolutionUtils;

public class UpdateTaskPatternsService extends IntentService {

    /**
     * Intent extra key; when true, the once-per-day date check is bypassed.
     */
    public static final String IS_FORCE_FETCH = "is_force_fetch";

    private final String TAG = "UpdateTaskPatternsService";

    @Inject CommonRepository mCommonRepository;

    private Application mApp;

    public UpdateTaskPatternsService() {
        super("UpdateTaskPatterns");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mApp = (Application) this.getApplication();

        // Injection has to finish here, before onHandleIntent runs, because mCommonRepository
        // stays null until this call.
        DaggerEventsComponent.builder()
                .appComponent(((Application) getApplication()).getAppComponent())
                .eventsModule(new EventsModule())
                .dbModule(new DbModule())
                .build()
                .inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean isForceFetch = intent.getBooleanExtra(IS_FORCE_FETCH, false);
        // Either a stored date that differs from today or the force flag lets the fetch go ahead;
        // a date equal to today without the flag ends the intent at once.
        if (!isLastDayUpdateEqualsToday() || isForceFetch) {

            // With no user or an empty token there is nothing to request, so neither the table nor
            // the date is touched.
            if (mApp.getUser_2() == null || mApp.getUser_2().getToken().isEmpty()) return;
            Ref employee = mApp.getUser_2().getStaff();

            RestClientFilters tmsTaskFilters = new RestClientFilters();
            tmsTaskFilters.setFilter("Employee", employee);
            String filter = tmsTaskFilters.getWhereString();

            // Only page 1 with a limit of 100 is requested, so each run stores at most the first
            // 100 patterns the server returns.
            String page = "1";
            String limit = String.valueOf(100);

            mCommonRepository.getTaskPatterns(filter, null, limit, page)
                    .subscribe(
                            taskPatterns -> {
                                Vector<ContentValues> cVVector = new Vector<>(taskPatterns.size());
                                // Old rows are dropped before the new ones are saved, so the table
                                // ends up holding exactly this response; an empty list leaves it
                                // empty.
                                TaskPattern.removeTable(getApplicationContext());
                                for (TmsTaskPatternModel taskPattern : taskPatterns) {
                                    ContentValues taskPatternCV = new TaskPattern(taskPattern).getContentValues();
                                    cVVector.add(taskPatternCV);
                                }
                                ContentValues[] cvArray = new ContentValues[cVVector.size()];
                                cVVector.toArray(cvArray);
                                TaskPattern.save(getApplicationContext(), cvArray);
                                // The date is recorded only on this success path, after the save.
                                setDateUpdate();
                            },
                            e -> {
                                // On error the date stays as it was, so the next intent retries
                                // even on the same day.
                                Log.e(TAG, "Error");
                                e.printStackTrace();
                            }
                    );
        }
    }

    private void setDateUpdate() {
        SharedPreferencesManager.setStringValue(SharedPreferencesManager.Name.LAST_UPDATE_TASK_PATTERNS_DATE,
                SolutionUtils.getCurrentDateForDB());
    }

    private boolean isLastDayUpdateEqualsToday() {
        String lastUpdateDay = SharedPreferencesManager.getStringValue(SharedPreferencesManager.Name.LAST_UPDATE_TASK_PATTERNS_DATE);
        // Both sides come from getCurrentDateForDB in the same format; equality means a refresh
        // has already succeeded today.
        return lastUpdateDay.equals(SolutionUtils.getCurrentDateForDB());
    }

}

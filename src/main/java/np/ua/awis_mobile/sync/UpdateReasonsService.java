package np.ua.awis_mobile.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.di.module.DbModule;
import np.ua.awis_mobile.di.module.EventsModule;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.network.model.catalog.reasons.Reasons;
import np.ua.awis_mobile.network.model.catalog.subtypeofreasons.SubtypeOfReasons;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.dbutil.AddressContract;
import np.ua.awis_mobile.storage.model.Reason;
import np.ua.awis_mobile.storage.model.ReasonSubtype;
import np.ua.awis_mobile.util.SolutionUtils;

/**
 * Worker that refreshes cancel reasons and their subtypes at most once per calendar day. Progress
 * is tracked by date strings in SharedPreferences.
 */
public class UpdateReasonsService extends Worker {

    @Inject
    CommonRepository mClientProvider;

    @Inject
    DataBaseRepository mDbProvider;

    @Inject
    SharedPreferences mSp;

    private final String TAG = "UpdateReasonsService";

    private ContentResolver mContentResolver;
    /**
     * Server filter selecting entries that are not marked deleted and are assigned to
     * MobileCourier.
     */
    private final String REASONS_QUERY = "{\"DeletionMark\":false,\"AssignmentNew\":\"MobileCourier\"}";

    public UpdateReasonsService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        Application application = (Application) context.getApplicationContext();
        mContentResolver = context.getContentResolver();

        DaggerEventsComponent.builder()
                .appComponent(application.getAppComponent())
                .eventsModule(new EventsModule())
                .dbModule(new DbModule())
                .build()
                .inject(this);
    }

    public static void start() {
        OneTimeWorkRequest uploadWork = new OneTimeWorkRequest.Builder(UpdateReasonsService.class).build();
        // Each call enqueues a new independent request with no uniqueness, so two runs can
        // overlap.
        WorkManager.getInstance().enqueue(uploadWork);
    }

    @NonNull
    @Override
    public Result doWork() {
        // On first run the stored date is "", which never equals today, so reasons load.
        if (!isReasonsLastDayUpdateEqualsToday()) {
            mClientProvider.getCancelReasons(REASONS_QUERY)
                    .subscribe(
                            reasons -> {
                                // The whole table is cleared before inserting, so the response
                                // replaces all stored reasons.
                                mContentResolver.delete(AddressContract.ReasonsTable.CONTENT_URI, null, null);

                                // Collects the codes that have a MobileCourier entry. Only
                                // presence matters, so a later duplicate code simply overwrites.
                                Map<Integer, Reasons> mapReasons = new HashMap<>();
                                for (Reasons reason : reasons) {
                                    if (reason.getTypeOfReason().equals("MobileCourier")) {
                                        mapReasons.put(reason.getCode(), reason);
                                    }
                                }

                                for (Reasons reasonTemplate : reasons) {
                                    // UndeliveredCargoToDoor entries are kept only if a
                                    // MobileCourier entry shares their code. UnpickedCargo entries
                                    // are always kept.
                                    if ((mapReasons.get(reasonTemplate.getCode()) != null &&
                                            reasonTemplate.getTypeOfReason().equals("UndeliveredCargoToDoor"))
                                            || reasonTemplate.getTypeOfReason().equals("UnpickedCargo")) {

                                        Reason reason = new Reason();
                                        reason.setRefId(reasonTemplate.getRef().getId());
                                        reason.setName(reasonTemplate.description);
                                        // True only for UndeliveredCargoToDoor; UnpickedCargo
                                        // entries are stored as not for delivery.
                                        reason.setForDelivery(
                                                reasonTemplate.getTypeOfReason().equals("UndeliveredCargoToDoor"));
                                        reason.save(mContentResolver);
                                    }
                                }
                                // The date is stamped only for a non-empty response, so an empty
                                // one is retried on the next run. The table has already been
                                // cleared by then.
                                if (reasons.size() > 0) {
                                    setReasonsDateUpdate();
                                }
                            },
                            throwable -> {
                                Log.e(TAG, "Update reasons fail");
                                throwable.printStackTrace();
                            }
                    );
        }

        if (!isSubReasonsLastDayUpdateEqualsToday()) {
            mClientProvider.getCancelSubReasons()
                    .subscribe(
                            subReasonsList -> {
                                // Same replace-all as for reasons: the old subtypes are deleted
                                // first.
                                mContentResolver.delete(AddressContract.SubtypeOfReasonsTable.CONTENT_URI, null, null);

                                for (SubtypeOfReasons subReason : subReasonsList) {

                                    ReasonSubtype reasonSubtype = new ReasonSubtype();
                                    reasonSubtype.setRefId(subReason.getRef().getId());
                                    reasonSubtype.setName(subReason.description);
                                    // Every subtype must have a non-null owner, or this throws.
                                    reasonSubtype.setOwnerRefId(subReason.owner.getId());
                                    reasonSubtype.save(getApplicationContext());
                                }

                                if (subReasonsList.size() > 0) {
                                    setSubReasonsDateUpdate();
                                }
                            },
                            throwable -> {
                                Log.e(TAG, "Update sub reasons fail");
                                throwable.printStackTrace();
                            }
                    );
        }
        // Success is returned whatever the requests end with. Errors are only logged in the
        // subscribers.
        return Result.success();
    }

    private void setReasonsDateUpdate() {
        // commit() writes synchronously, so the date is stored before the subscriber returns.
        mSp.edit()
                .putString("last_update_reasons_date", SolutionUtils.getCurrentDateForDB())
                .commit();
    }

    private boolean isReasonsLastDayUpdateEqualsToday() {
        String lastUpdateDate = mSp.getString("last_update_reasons_date", "");
        return lastUpdateDate.equals(SolutionUtils.getCurrentDateForDB());
    }

    private void setSubReasonsDateUpdate() {
        mSp.edit()
                .putString("last_update_sub_reasons_date", SolutionUtils.getCurrentDateForDB())
                .commit();
    }

    private boolean isSubReasonsLastDayUpdateEqualsToday() {
        String lastUpdateDate = mSp.getString("last_update_sub_reasons_date", "");
        return  lastUpdateDate.equals(SolutionUtils.getCurrentDateForDB());
    }
}

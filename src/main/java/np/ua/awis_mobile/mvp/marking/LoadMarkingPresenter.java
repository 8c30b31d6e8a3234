/*
 * The waybill map is flattened into waybill and barcode pairs, which concatMap requests one at a
 * time in map order. Each response is written to a file inside the stream. The waybill, barcode
 * and path triple is collected in mLoaded, and the completion handler uses it both for the task's
 * documents and for the returned paths. The first failure ends the whole stream: the view gets an
 * error message and the remaining barcodes are never requested.
 */
package np.ua.awis_mobile.mvp.marking;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import np.ua.awis_mobile.mvp.route.base.RouteBasePresenter;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.storage.db.RfTDataSource;
import np.ua.awis_mobile.storage.model.RfTInternetDocument;

import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.schedulers.Schedulers;

/**
 * Loads the marking image of each waybill barcode one after another, saves it through
 * LoadMarkingHelper and, for a task, records the files in the task's internet documents. Reports
 * to LoadMarkingView; the injected field must be set before loading.
 */
public class LoadMarkingPresenter {

    interface LoadMarkingView {

        void onMarkingProgress(int loaded, int total);

        void onMarkingLoaded(ArrayList<String> filePaths);

        void showError(String errorMessage);
    }

    @Inject
    CommonRepository mCommonRepository;

    private LoadMarkingView mListener;
    private Subscription mSubscription;
    /** Each entry: waybill number, barcode, file path. */
    private final List<String[]> mLoaded = new ArrayList<>();

    void setListener(LoadMarkingView listener) {
        mListener = listener;
    }

    void loadMarkings(Context context, String taskId, Map<String, ? extends List<String>> markingMap) {
        // Only the application context is kept, so the pending work does not hold on to the
        // activity.
        final Context appContext = context.getApplicationContext();
        final List<String[]> markings = new ArrayList<>();
        for (Map.Entry<String, ? extends List<String>> entry : markingMap.entrySet()) {
            for (String barcode : entry.getValue()) {
                markings.add(new String[]{entry.getKey(), barcode});
            }
        }
        // Clearing the list makes a repeated call count and return only its own files.
        mLoaded.clear();
        // The source is subscribed on the io scheduler. Results, the error and completion are
        // delivered on the main thread, which is where mLoaded is added to and read.
        mSubscription = Observable.from(markings)
                .concatMap(marking -> mCommonRepository.getMarkingByBarcode(marking[1], marking[0])
                        .map(response -> saveMarking(appContext, marking, response)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loaded -> {
                    mLoaded.add(loaded);
                    // Progress comes from the number of collected triples. With 3 barcodes the
                    // view sees 1 of 3, 2 of 3 and 3 of 3 before completion.
                    if (mListener != null) mListener.onMarkingProgress(mLoaded.size(), markings.size());
                }, throwable -> {
                    if (mListener != null) {
                        // After an error the completion handler does not run, so no documents are
                        // written and no paths are returned.
                        mListener.showError(RouteBasePresenter.getErrorMessageFromThrowable(throwable));
                    }
                }, () -> {
                    // Documents are written only after every marking loaded and only when there is
                    // a task id. An empty id, as given by the one-argument start, skips this step.
                    if (!TextUtils.isEmpty(taskId)) {
                        saveToDocuments(appContext, taskId, markingMap);
                    }
                    ArrayList<String> filePaths = new ArrayList<>();
                    for (String[] loaded : mLoaded) {
                        filePaths.add(loaded[2]);
                    }
                    if (mListener != null) mListener.onMarkingLoaded(filePaths);
                });
    }

    void cancel() {
        if (mSubscription != null) mSubscription.unsubscribe();
    }

    private static String[] saveMarking(Context context, String[] marking, Response<ResponseBody> response) {
        // A non-2xx reply or a missing body becomes an HttpException, which ends the stream
        // through the error handler.
        if (!response.isSuccessful() || response.body() == null) {
            throw new HttpException(response);
        }
        try {
            String path = LoadMarkingHelper.saveMarking(context, marking[0], marking[1], response.body().byteStream())
                    .getAbsolutePath();
            return new String[]{marking[0], marking[1], path};
        } catch (IOException e) {
            // The checked exception is rethrown unchecked so it can leave the map function and
            // reach onError.
            throw Exceptions.propagate(e);
        }
    }

    /**
     * A task's internet document is found by task id plus waybill number; it gets the barcode
     * count and a file per barcode.
     */
    private void saveToDocuments(Context context, String taskId, Map<String, ? extends List<String>> markingMap) {
        // This runs inside the completion callback, so the database reads and writes below happen
        // on the main thread.
        RfTDataSource dataSource = RfTDataSource.getInstance(context);
        for (Map.Entry<String, ? extends List<String>> entry : markingMap.entrySet()) {
            // The unique id is the task id with the waybill number appended, so task 77 and
            // waybill 123 give 77123. Waybills without a stored document are skipped.
            RfTInternetDocument document = dataSource.getRfTInternetDocumentByUniqueId(taskId + entry.getKey());
            if (document == null) continue;
            // The count is the number of barcodes requested, which after a full success equals the
            // number of files added below.
            document.setMarkingFilesCount(entry.getValue().size());
            for (String[] loaded : mLoaded) {
                if (loaded[0].equals(entry.getKey())) document.addMarking(loaded[1], loaded[2]);
            }
            dataSource.saveRfTInternetDocument(document);
        }
    }
}

/*
 * Holds one recipient of a transport request and saves an express waybill number for it.
 * mapExpressWayBill turns the task and that recipient into a waybill model for the view.
 * numberEntered writes the number into the recipient and sends the whole request to the server on
 * an IO thread. Back on the main thread, success stores the data locally and deletes the task's
 * problem-sync record. Failure saves the request as a problem document for a later sync. Both
 * paths report to the view, set the activity result and end by dismissing the progress dialog.
 */
package np.ua.awis_mobile.mvp.route.task_details;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import javax.inject.Inject;

import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillModel;
import np.ua.awis_mobile.network.model.document.tms.RecipientData;
import np.ua.awis_mobile.network.model.document.tms.RequestForTransportation;
import np.ua.awis_mobile.storage.db.ProblemSyncDataSource;
import np.ua.awis_mobile.storage.db.TaskRequestForTransportationRepository;
import np.ua.awis_mobile.storage.model.ProblemSync;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.ui.presenter.BaseMvpPresenter;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecipientDataDetailsPresenter extends BaseMvpPresenter<RecipientDataDetailsView> {
    private final Task mTask;
    private final RequestForTransportation mRequestForTransportation;
    private final int mRecipientIndex;
    /**
     * Taken once from the request's recipient list at construction; numberEntered edits it and
     * puts it back at the same index.
     */
    private final RecipientData mRecipientData;
    private TaskRequestForTransportationRepository mTaskRequestForTransportationRepository;
    private final String TAG = RecipientDataDetailsPresenter.class.getSimpleName();

    /**
     * Set by the activity's component after the constructor returns, so they are still null inside
     * the constructor.
     */
    @Inject CommonRepository mCommonRepository;
    @Inject public ProblemSyncDataSource mProblemSyncDataSource;
    private final Context mContext;

    public RecipientDataDetailsPresenter(Task task, RequestForTransportation requestForTransportation, int recipientIndex, Context context) {
        super();
        this.mTask = task;
        this.mRequestForTransportation = requestForTransportation;
        this.mRecipientIndex = recipientIndex;
        this.mRecipientData = requestForTransportation.getRecipientsData().get(recipientIndex);
        mTaskRequestForTransportationRepository = TaskRequestForTransportationRepository.getInstance(context.getContentResolver());
        this.mContext = context;
        if(recipientIndex == -1) throw new IllegalArgumentException("Wrong index");
    }

    @Override
    public void attachView(RecipientDataDetailsView mvpView) {
        super.attachView(mvpView);
    }

    public void mapExpressWayBill() {
        // Reads the recipient from the list again on each call, so the model reflects any number
        // already written into it.
        RecipientData recipientData = mRequestForTransportation.getRecipientsData().get(mRecipientIndex);
        ExpressWaybillModel expressWaybill = ExpressWaybillMapper.map(mTask, recipientData);
        mView.showExpressWayBill(expressWaybill);
    }

    void numberEntered(String mDocumentNumber, String mEWCost) {
        // The dialog opens before the request, and both the success and error callbacks close it
        // as their last step.
        mView.showLocalProgressDialog();
        mRecipientData.setExpressWaybillNumber(mDocumentNumber);
        mRequestForTransportation.getRecipientsData().set(mRecipientIndex,  mRecipientData);

        // The network call runs on an IO thread, and its result is handled on the main thread
        // where the view may be touched.
        mCommonRepository.putRequestForTransportation(mTask.getTaskId(), mRequestForTransportation)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseTMS -> {

                    // Stores the server's returned recipient list as JSON together with the number
                    // and cost. If that update returns false, the full local request is saved
                    // instead.
                    if(!mTaskRequestForTransportationRepository.updateAdditionalData(
                            mTask.getTaskId(),
                            new Gson().toJson(responseTMS.getRecipientsData()),
                            mDocumentNumber,
                            mEWCost
                    ))
                    {
                        mTaskRequestForTransportationRepository.saveRequestForTransportation(
                                mTask.getTaskId(),
                                mRequestForTransportation,
                                mDocumentNumber,
                                mEWCost
                                );
                    }

                    // setResult finishes the activity, so the problem-sync cleanup and the dialog
                    // dismissal run while the screen is closing.
                    mView.showDocumentNumber(mDocumentNumber, true);
                    mView.setResult(mRecipientIndex, mDocumentNumber, true);
                    RemoveFromProblemDocument();
                    mView.dismissLocalProgressDialog();
                }, error -> {
                    error.printStackTrace();
                    mView.showDocumentNumber(mDocumentNumber, false);
                    mView.setResult(mRecipientIndex, mDocumentNumber, false);
                    AddToProblemDocuments(error, mDocumentNumber);
                    mView.dismissLocalProgressDialog();
                });

    }


    private void AddToProblemDocuments(Throwable error, String mDocumentNumber) {
        // A request with no recipients is only logged, and no problem record is saved.
        if (mRequestForTransportation.getRecipientsData().size() > 0){
            String mTaskId = mTask.getTaskId();
            String mRequestForTransportationTask = new Gson().toJson(mRequestForTransportation);

            // Maps the recipient index to the number; for example, index 2 with number N gives
            // {"2": N}. A JSONException is only printed, and the object is saved without the
            // entry.
            JSONObject expressWaybillNumber = new JSONObject();
            try {
                expressWaybillNumber.put(String.valueOf(mRecipientIndex), mDocumentNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mProblemSyncDataSource.saveOrUpdateProblemSync(mTaskId, mRequestForTransportationTask, expressWaybillNumber);
            // Runs the base presenter's error handling after the problem record is saved.
            handleError(error);
        } else {
            Log.e(TAG, "mRequestForTransportation.getRecipientsData().size() == 0");
        }
    }

    private void RemoveFromProblemDocument() {
        String mTaskId = mTask.getTaskId();
        // The record is deleted by the id that ProblemSync derives from the task id alone, so any
        // request problem for the task is cleared.
        String uniqueID = ProblemSync.getRequestForTransportationProblemSyncUniqueId(mTaskId);
        mProblemSyncDataSource.deleteProblemSync(uniqueID);
    }
}

/*
 * Computes the cash totals for the stats screen and fetches the NovaPay frame URL. init reads
 * completed tasks from the database off the main thread and sums the ones not paid by card. It
 * then adds paid internet documents that have no transaction id, caches the four totals and two
 * lists in fields, and pushes the totals to the view. The activity's getters read that cache
 * later. The subscription container is created in attachView and unsubscribed in detachView, so
 * init works only while a view is attached.
 */
package np.ua.awis_mobile.mvp.cash_stats;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;

import javax.inject.Inject;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.cash_stats.details.EwNumberValue;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillModel;
import np.ua.awis_mobile.network.model.new_vision.UserData;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.model.CompletedTask;
import np.ua.awis_mobile.storage.model.RfTInternetDocument;
import np.ua.awis_mobile.ui.presenter.BaseMvpPresenter;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class StatsPresenter extends BaseMvpPresenter<StatsView> {
    /**
     * Totals from the last successful load, which stay zero until init delivers a result.
     */
    private float mSumServices;
    private float mSumGp;
    private float mSumKo;
    private float mSumAll;

    private CompositeSubscription mCompositeSubscription;

    @Inject
    DataBaseRepository mDbProvider;

    @Inject
    CommonRepository mCommonRepository;

    private ArrayList<CompletedTask> mCompletedTaskList = new ArrayList<>();
    /**
     * Pairs each internet document's number with its cost for every document counted into the
     * services total.
     */
    private ArrayList<EwNumberValue> mEwNumberToSumList = new ArrayList<>();

    @Override
    public void attachView(StatsView view) {
        super.attachView(view);
        mCompositeSubscription = new CompositeSubscription();
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        mCompositeSubscription.unsubscribe();
    }

    boolean isNovaPayMode(Application application) {
        UserData userData = application.getUser_2();
        // Returns false when the application has no user data.
        return userData != null && userData.isNovaPayMode();
    }

    void requestNovaPayFrameUrl(Resources resources) {
        mCommonRepository.getNovaPayFrameUrl()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(novaPayFrame -> {
                    // "false" and "null" strings are treated as a missing URL
                    if (TextUtils.isEmpty(novaPayFrame.getUrl()) || novaPayFrame.getUrl().equals("false") ||
                            novaPayFrame.getUrl().equals("null")) {
                        // This error text is a fixed literal rather than a resource string.
                        dismissProgressDialogAndShowError("Помилка фрейму NovaPay");
                    } else if (getView() != null && isViewAttached()) {
                        getView().onNovaPayUrlLoaded(novaPayFrame.getUrl());
                    }
                }, error -> {
                    // When the base presenter yields no message for the error, the generic
                    // resource text is used instead.
                    String err_msg = getErrorMessage(error);
                    if (TextUtils.isEmpty(err_msg)) {
                        err_msg = resources.getString(R.string.error_get_data);
                    }
                    dismissProgressDialogAndShowError(err_msg);
                });
    }

    private void dismissProgressDialogAndShowError(final String error_msg) {
        // Both calls are skipped when no view is attached.
        if (getView() != null && isViewAttached()) {
            getView().dismissProgressDialog();
            getView().showError(error_msg);
        }
    }

    void init() {

        // Needs the mCompositeSubscription made in attachView; called before attach, this
        // dereferences null. The subscription is cancelled on detach.
        mCompositeSubscription.add(
                mDbProvider.getAllCompletedTasksAsync()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(completedTasks -> {
                            // Clearing first makes each emission replace the lists the details
                            // screen reads rather than append to them.
                            mCompletedTaskList.clear();
                            mEwNumberToSumList.clear();
                            float sumServices = 0;
                            float sumGp = 0;
                            float sumKo = 0;
                            float sumAll = 0;

                            // Only non-card tasks with a positive total are counted
                            for (CompletedTask completedTask : completedTasks) {
                                if (!completedTask.isCardPayment()) {
                                    // Math.round gives a whole number, so service 12.40 plus
                                    // storage 3.30 gives 16 while gp and ko keep their fractions.
                                    // With gp 100.5 and ko 0, temp is 116.5, which adds 16 to
                                    // services, 100.5 to gp and 116.5 to all.
                                    float sum = Math.round(completedTask.getServiceSum() + completedTask.getStorageSum()),
                                            gp = completedTask.getOtherSumGp(),
                                            ko = completedTask.getOtherSumKo();
                                    float temp = sum + gp + ko;
                                    // Tasks whose combined sum is zero or less are left out of
                                    // both the totals and the list.
                                    if (temp > 0) {
                                        mCompletedTaskList.add(completedTask);
                                        sumServices += sum;
                                        sumGp += gp;
                                        sumKo += ko;
                                        sumAll += temp;
                                    }
                                }
                            }

                            // Paid internet documents without a transaction id are added to the services sum
                            Gson gson = new Gson();
                            for (RfTInternetDocument rfTInternetDocument : mDbProvider.getPaidRftInternetDocumentList()) {
                                if (TextUtils.isEmpty(rfTInternetDocument.getTransactionId())) {
                                    // Gson returns null here when the stored JSON is null or
                                    // empty.
                                    final ExpressWaybillModel expressWaybillModel = gson.fromJson(rfTInternetDocument.getDocumentEwJson(), ExpressWaybillModel.class);
                                    if (expressWaybillModel != null && !TextUtils.isEmpty(rfTInternetDocument.getDocumentNumber())) {
                                        // The document's total cost goes into the services and
                                        // overall totals only, never into gp or ko.
                                        float sum = expressWaybillModel.getPaymentDetails().getTotalCost().floatValue();
                                        sumServices += sum;
                                        sumAll += sum;

                                        mEwNumberToSumList.add(new EwNumberValue(rfTInternetDocument.getDocumentNumber(), sum));
                                    } else {
                                        // Documents that cannot be parsed or have no number are
                                        // logged and left out of every total.
                                        Log.e(TAG, "expressWaybillModel == null;" + "number:" + rfTInternetDocument.getDocumentNumber());
                                    }
                                }
                            }

                            // Cached for the activity's getters; these fields change only when a
                            // load succeeds.
                            this.mSumServices = sumServices;
                            this.mSumGp = sumGp;
                            this.mSumKo = sumKo;
                            this.mSumAll = sumAll;

                            if (getView() != null && isViewAttached()) {
                                getView().setValues(sumServices, sumGp, sumKo, sumAll);
                            }
                        }, error -> Log.e(TAG, "Failed to load cash stats", error)));
    }

    ArrayList<CompletedTask> getCompletedTaskList() {
        // Returns the list itself, which the next load clears and refills in place.
        return mCompletedTaskList;
    }

    ArrayList<EwNumberValue> getEwNumberToSumList() {
        return mEwNumberToSumList;
    }

    float getSumServices() {
        return mSumServices;
    }

    float getSumGp() {
        return mSumGp;
    }

    float getSumKo() {
        return mSumKo;
    }

    float getSumAll() {
        return mSumAll;
    }
}

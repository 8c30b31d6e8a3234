/*
 * Carries the context of one card payment, namely the task, its cost breakdown, the delivery
 * confirmation, the payment-confirmation flag and the amount, from the start of an mPOS
 * transaction to its outcome. On success it writes the card data into the presenter and saves a
 * problem task before telling the view. It reads RouteBasePresenter's package-visible members
 * directly, so it must stay in that package.
 */
package np.ua.awis_mobile.mvp.route.base;

import com.google.gson.Gson;

import java.util.Map;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.external_devices.mpos.MposHelper;
import np.ua.awis_mobile.network.model.document.express_waybill.delivery_confirmation.DeliveryConfirmation;
import np.ua.awis_mobile.storage.model.ProblemTask;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskCost;
import np.ua.awis_mobile.util.PaymentSumCalculator;

import ua.tallerex.dio.minipos.models.Transaction;

/**
 * Forwards mPOS transaction callbacks to the presenter's view. Callbacks that arrive while the
 * view is detached are dropped, not queued; a success's card data and problem task are kept
 * either way.
 */
class RouteBaseMposListener implements MposHelper.OnMposTransactionListener {

    /**
     * Every field is fixed at construction, so each listener describes only the payment it was
     * built for.
     */
    final RouteBasePresenter presenter;
    final TaskCost taskCost;
    final DeliveryConfirmation deliveryConfirmation;
    final Task task;
    final boolean isPaymentConfirmation;
    final float cost;

    RouteBaseMposListener(RouteBasePresenter presenter, TaskCost taskCost, DeliveryConfirmation deliveryConfirmation, Task task, boolean isPaymentConfirmation, float cost) {
        this.presenter = presenter;
        this.taskCost = taskCost;
        this.deliveryConfirmation = deliveryConfirmation;
        this.task = task;
        this.isPaymentConfirmation = isPaymentConfirmation;
        this.cost = cost;
    }

    @Override
    public void onTransactionSuccess(String taskId, String referenceId, Map<String, String> receipt, Transaction transaction) {
        // The card data goes into the payment document of the close; the task waits among the
        // problem tasks (paid, not closed) until the courier confirms or reverses the payment.
        presenter.setMiniPosInfo(transaction.getTransactionData().getMasked_pan(), taskId, referenceId);
        // The receipt map and the delivery confirmation are stored as Gson JSON, and the services,
        // storage and other sums are recomputed from taskCost at this moment, after the card data
        // has been handed to the presenter.
        presenter.mDbProvider.saveProblemTask(new ProblemTask(task.getTaskId(), task.getDocumentNumber(),
                presenter.mApp.getString(R.string.problem_status_paid_not_closed), new Gson().toJson(receipt), taskId, referenceId,
                task.getFullAddress(), task.getCounterParty(), task.getContactName(), new Gson().toJson(deliveryConfirmation),
                isPaymentConfirmation, true, ProblemTask.MODE_TRANSACTION_SUCCESS, cost,
                PaymentSumCalculator.getFinalServicesPriceWithPaymentForGroup(taskCost, presenter.mApp),
                PaymentSumCalculator.getFinalStoragePriceWithPaymentForGroup(taskCost, presenter.mApp),
                PaymentSumCalculator.getFinalOtherPriceWithPaymentForGroup(taskCost, presenter.mApp),
                PaymentSumCalculator.isEwHaveKo(taskCost, presenter.mApp), "", ""));
        // isPaymentConfirmation reaches the view as its withoutReturn argument.
        if (presenter.getView() != null && presenter.isViewAttached()) {
            ((RouteBaseView) presenter.getView()).onMposTransactionSuccess(deliveryConfirmation, isPaymentConfirmation);
        }
    }

    @Override
    public void onTransactionError(String errorMessage) {
        // Errors save nothing; unlike a success they leave no problem task behind.
        if (presenter.getView() != null && presenter.isViewAttached()) {
            ((RouteBaseView) presenter.getView()).onMposTransactionError(errorMessage);
        }
    }

    @Override
    public void onTransactionStatusChanged(String status) {
        if (presenter.getView() != null && presenter.isViewAttached()) {
            ((RouteBaseView) presenter.getView()).onMposTransactionStatusChanged(status);
        }
    }

    @Override
    public boolean isWebViewActive() {
        // Always true, whatever the state of the payment.
        return true;
    }
}

/*
 * Callbacks the route presenter uses to drive its screen: error, message and toast dialogs, the
 * close and cancel-reason dialogs, the scanner and calculation screens, and the outcomes of mPOS
 * payments, Mrro registration, e-wallet payment and Ew printing.
 */
package np.ua.awis_mobile.mvp.route.base;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.network.model.document.express_waybill.delivery_confirmation.DeliveryConfirmation;
import np.ua.awis_mobile.network.model.remote_config.RcSticker;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskCost;
import np.ua.awis_mobile.ui.base.mvp.BaseMvpView;

public interface RouteBaseView extends BaseMvpView {
    /**
     * The three overloads differ only in whether a task or a list of tasks comes with the message.
     */
    void showErrorDialog(String message);

    void onZebraError();

    void showErrorDialog(String message, Task task);

    void showErrorDialog(String message, ArrayList<Task> tasks);

    void enableCloseButton(boolean enable);

    void dismissCloseDialog();

    void startTaskService();

    void doAction(Action action);

    boolean isCloseDialogVisible();

    void showCloseDialog(String negativeText,
                         String positiveText,
                         String title,
                         String[] messages,
                         boolean isRequired,
                         boolean isShowReadyFirst2Act,
                         boolean isShowDistribution,
                         String payStatus);

    void showChooseReasonCancel(List<Task> tasks, boolean forwardToInbox, String title, String text);

    void showProposeScanCosts(String docNumber);

    void showSelectTaskForLinkDocuments(List<Task> tasks);

    void showMessageDialog(String message);

    void showScanner(Task task, boolean paymentTypeOfficial);


    void showToast(int message_error);

    void showCalculation(List<Pair<Task, TaskCost>> docsScanned, boolean isOnlyDocument, ArrayList<String> esporApRequestedIds);

    /**
     * RouteBaseMposListener calls this only while the view is attached, passing its
     * isPaymentConfirmation flag as withoutReturn.
     */
    void onMposTransactionSuccess(DeliveryConfirmation deliveryConfirmation, boolean withoutReturn);

    void onMposTransactionError(String error);

    void onMposTransactionStatusChanged(String status);

    /**
     * Passed to doAction to name the operation the screen should start: cancelling, completing or
     * linking documents.
     */
    enum Action {
        Cancel,
        Complete,
        DocumentLink
    }

    void onPaymentEWalletFail(String userMessage, Task taskItem);

    void onMrroUserAndNotConnected();

    void onMposNotConnected();

    void onRegisterMrroSuccess();

    void onRegisterMrroMposFailure(String s);

    void onTaskGroupChanged();

    void onRemoveConfigLoaded(List<RcSticker> rcStickers);

    void onContinueClosing(DeliveryConfirmation deliveryConfirmation, boolean isCritical);

    void onShowDeliveryConfirmationDialog(Task taskItem);

    void onEwPrintSuccess();

    void onEwPrintPrinterError();

    void onEwPrintRequestError();

    void onSumEqual0();

    void onSumBiggerThan0();

    void showAttachPhotoDialogAfterError(Task taskItem, boolean isCritical);
}

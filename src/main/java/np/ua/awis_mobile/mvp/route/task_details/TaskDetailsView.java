/*
 * Declares the callbacks a presenter uses to drive the task details screen, on top of those
 * inherited from RouteBaseView. They cover showing a task with its cost and recipients, and the
 * results of loading, waybill creation, counterparty changes and picking configuration. They also
 * cover moving away from or closing the screen. Most operations report success and failure through
 * separate methods, for example onLoadRfTSuccess and onLoadRfTError.
 */
package np.ua.awis_mobile.mvp.route.task_details;

import android.util.Pair;

import java.util.List;

import np.ua.awis_mobile.mvp.route.base.RouteBaseView;
import np.ua.awis_mobile.network.model.create_ew.CreatedEw;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillModel;
import np.ua.awis_mobile.network.model.document.tms.RecipientData;
import np.ua.awis_mobile.network.model.document.tms.RequestForTransportation;
import np.ua.awis_mobile.network.model.model_util.RecipientCounterParty;
import np.ua.awis_mobile.storage.model.ComplianceConditionsResp;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskCost;

public interface TaskDetailsView extends RouteBaseView {

    void setToolBarMenu(boolean show);

    void setVisibleChangeStatus(boolean show);

    void refreshLinkedDocuments();

    void onCheckBottomButtonsByPostomatV3(boolean isCheckBottomButtons);

    void onUpdateView();

    void navigateToParent();

    void notifyListRecipient();

    /**
     * These same three values are what TaskDetailsViewState saves and hands back here when it
     * replays the data state.
     */
    void showData(Task task, TaskCost cost, List<RecipientData> recipientData);

    void showToast(String message);

    void onLoadLoyaltyCardSuccess();

    void onLoadAllEwSuccess();

    void onLoadAllEwError();

    void onCheckPossibilityToChangeCounterPartySuccess();

    void onChangeCounterPartyError(String message);

    void onShowSelectRecipientCounterPartyDialog(List<RecipientCounterParty> recipientCounterParties);

    void onChangeCounterPartySendSmsSuccess(RecipientCounterParty recipientCounterParty);

    void onAutoCreateSuccess(String number);

    void onAutoCreateError(String eic);

    void openExpressWayBill(ExpressWaybillModel expressWaybill);

    void finishActivity();

    /**
     * Results for a whole batch arrive in one call: the created numbers together with a list of
     * string pairs for the errors.
     */
    void onAutoCreateEwResult(List<String> numbers, List<Pair<String, String>> errors);

    void onCreateEwResult(CreatedEw createdEw);

    void showRecipientDataDetails(Task currentRoute, RequestForTransportation currentRft, int position);

    void onLoadRfTSuccess();

    void onLoadRfTError(boolean isOnline);

    void showDialogSetContrAgent(ComplianceConditionsResp complianceConditionsResp);

    void onPickingConfigResult(boolean isAutomaticallyClose);

    void toMainActivityAfterSetCounterParty();

    void onRfTMposTransactionSuccess();

    void onDoCloseAfterPickingConfigSuccess();

    void onDoCloseAfterPickingConfigFail();

    void openOnMap(String address);
}

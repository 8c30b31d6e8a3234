/*
 * Callbacks the route presenter uses to report results back to the route screen: exchange status,
 * group dialogs, debtor search, paid lists, time intervals, redirections and receipt printing.
 * Several results come as success and error pairs.
 */
package np.ua.awis_mobile.mvp.route.main;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import np.ua.awis_mobile.mvp.route.base.RouteBaseView;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskGroup;

public interface RouteView extends RouteBaseView {

    /**
     * Exchange status codes 1 to 3 that showStatusIcon accepts, restricted by the GlobalStatus
     * annotation below.
     */
    int STATUS_EXCHANGE_NO_INTERNET = 1;
    int STATUS_EXCHANGE_TABLE_NOT_EMPTY = 2;
    int STATUS_EXCHANGE_ALL_OK = 3;

    /**
     * With source retention the annotation is checked only by static analysis and is not present
     * at runtime.
     */
    @IntDef( {
            STATUS_EXCHANGE_NO_INTERNET,
            STATUS_EXCHANGE_TABLE_NOT_EMPTY,
            STATUS_EXCHANGE_ALL_OK
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface GlobalStatus {
    }
    //Update exchange status icon on screen
    void showStatusIcon(@GlobalStatus int status);

    void onCancelTaskToMainError();

    void showCombineGroupDialog(TaskGroup dest,
                            TaskGroup source,
                            TaskGroup result,
                            String destTaskIdColor,
                            String sourceTaskIdColor);

    void showColorGroupDialog(List<TaskGroup> taskGroups);

    void startAllServices();

    void onSearchDebtorSuccess(boolean isMobileNumber);

    void onSearchDebtorFailure();

    void onGettingEwsPaidList(List<Task> paidList);

    void onShowCourierSignature();

    void onLoadTimeIntervalsSuccess();

    /**
     * The flag tells the screen whether the error should be shown.
     */
    void onLoadTimeIntervalsError(boolean show);

    void onRedirectionCounterUpdate(int count);

    void onPrintChequeFromProblemSuccess();

    void onRftCreated();

    void onRecipientPhoneFound(String phone);

    void onCreateEwEnableEnable(boolean problemSync);

    void onSendTimeIntervalSuccess();

    /**
     * Receives the error text to report.
     */
    void onSendTimeIntervalError(String error);
}

/*
 * Declares the route screen presenter's operations beyond the shared route base: merging task
 * groups, choosing tasks to operate on, moving groups to processed, and handling logout and login.
 */
package np.ua.awis_mobile.mvp.route.main;

import android.content.Context;

import java.util.List;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.mvp.route.base.RouteBasePresenterContract;
import np.ua.awis_mobile.storage.model.TaskGroup;

interface RoutePresenterContract extends RouteBasePresenterContract {

    void mergeGroup(TaskGroup destTaskGroup, long mergingGroupId, long groupId);

    void setTasksToOperate(TaskGroup pendingGroup, boolean clearSuccessTasks);

    void moveToProcessed(List<TaskGroup> fromList, boolean afterDisconnectFromInternet);

    void initLogOut(Application application);

    void initPendingToProcessed(boolean conditionalTransfer);

    void onLoginSuccess(Context context);
}

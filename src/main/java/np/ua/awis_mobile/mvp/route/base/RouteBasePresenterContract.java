/*
 * Operations the route screen's presenter offers: moving tasks to cancelled, completed or the
 * inbox, linking scanned cost documents to a task, refreshing the view, and the task lists, held
 * as rx Singles, that it works on.
 */
package np.ua.awis_mobile.mvp.route.base;

import java.util.List;

import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskCost;

import rx.Single;

public interface RouteBasePresenterContract {
    void initToCancel();

    void initProcessedToCompleted();

    void moveToComplete(float sum);

    void moveToInbox(boolean isLoadOnly);

    void linkDocuments(Task task, List<TaskCost> scannerDocs, boolean paymentConfirmation);

    void scanCostToTask();

    void updateView();

    void setTasksToOperate(Single<List<Task>> tasksToOperate);

    Single<List<Task>> getTasksToOperate();

    Single<List<Task>> getPickingTasks();

    Single<List<Task>> getDeliveringTasks();
}

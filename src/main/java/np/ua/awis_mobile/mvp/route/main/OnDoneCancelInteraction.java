/*
 * Callbacks a host implements to cancel a Task, optionally with documents, or restore it.
 */
package np.ua.awis_mobile.mvp.route.main;

import np.ua.awis_mobile.storage.model.Task;

public interface OnDoneCancelInteraction {

    void onItemCancelCompletedTaskFromOperator(Task task);

    void onCancelTaskToMainList(Task task, boolean sendDocs);

    void onRestoreToMainList(Task task);
}

/*
 * Serves the history screen's lookups from a DataBaseRepository built from the given context. Each
 * method passes straight through. The fragment treats a null result as not found.
 */
package np.ua.awis_mobile.mvp.tms_history;

import android.content.Context;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskCost;

class TmsHistoryPresenter extends MvpBasePresenter<TmsHistoryView> {

    DataBaseRepository repository;

    TmsHistoryPresenter(Context context) {
        this.repository = new DataBaseRepository(context);
    }

    Task getTaskById(String id) {
        return repository.getTaskByIdWithoutException(id);
    }

    TaskCost getTaskCostByNumber(String number) {
        return repository.getCostByTaskWithoutException(number);
    }

}

/*
 * Presenter for the cost-tracking scan screen. It passes its mode flags to ScanPresenter. On exit
 * it hands the view the base's number-to-sum map along with mTask. mTask is null unless the
 * three-argument constructor was used.
 */
package np.ua.awis_mobile.mvp.scan_ew_cost;

import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.ui.scan_ew.ScanPresenter;

public class ScanWithCostPresenter extends ScanPresenter<ScanWithCostView> {
    private final Task mTask;

    /**
     * Only this constructor passes true as the base's third flag. The activity uses it for request
     * code 3.
     */
    ScanWithCostPresenter() {
        super(false, false, true);
        mTask = null;
    }

    ScanWithCostPresenter(boolean isEvent, boolean isNeedEntered) {
        super(isEvent, isNeedEntered, false);
        this.mTask = null;
    }

    ScanWithCostPresenter(Task task, boolean isEvent, boolean isNeedEntered) {
        super(isEvent, isNeedEntered, false);
        this.mTask = task;
    }

    @Override
    public void initExit() {
        mView.finishActivityAndSendResult(mapNumberWithSum, mTask);
    }

}

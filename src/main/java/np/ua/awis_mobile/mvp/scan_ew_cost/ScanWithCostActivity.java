/*
 * Runs the scan screen in a mode that tracks cost, and sends the scanned waybill numbers back to
 * the calling screen. The activity builds its own component, then reads REQUEST_CODE from the
 * launch extras to choose how to construct the presenter, and injects that presenter. The result
 * comes back by one of two paths: the presenter's exit calls finishActivityAndSendResult with the
 * number-to-sum map and task, or the Done button answers from the presenter's search mode and map.
 */
package np.ua.awis_mobile.mvp.scan_ew_cost;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;

import java.util.HashMap;

import np.ua.awis_mobile.di.component.AppComponent;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.di.module.DbModule;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillWithCost;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.ui.scan_ew.ScanActivity;
import np.ua.awis_mobile.ui.viewstate.CommonViewStateRestoreAble;
import np.ua.awis_mobile.util.CollectionUtils;

public class ScanWithCostActivity
        extends ScanActivity implements ScanWithCostView {

    @Override
    protected void setupActivityComponent(AppComponent appComponent) {
        // The component is stored in injector so that createPresenter can inject the presenter
        // later; it must exist before that call.
        injector = DaggerEventsComponent.builder()
                .appComponent(appComponent)
                .dbModule(new DbModule())
                .build();
    }

    @Override
    public <T extends Parcelable> void finishActivityAndSendResult(
            HashMap<String, T> mapNumbersWithSum, Task task) {
        // With an empty map, setResult is never called, so the caller gets Android's default
        // RESULT_CANCELED and no extras.
        if (mapNumbersWithSum.size() == 0) {
            finish();
            return;
        }
        Intent returnIntent = new Intent();
        // The map is turned into a Bundle for the intent, and the task travels alongside it under
        // bundle_task.
        returnIntent.putExtra("BUNDLE_SENT_OBJECT", CollectionUtils.mapToBundle(mapNumbersWithSum));
        returnIntent.putExtra("bundle_task", task);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public ScanWithCostPresenter createPresenter() {
        ScanWithCostPresenter pairPresenter = null;
        Bundle args = getIntent().getExtras();
        if (args != null) {
            // the request code selects the presenter mode
            switch (args.getInt("REQUEST_CODE", 0)) {
                case 0:
                    pairPresenter = new ScanWithCostPresenter(false, true);
                    break;
                case 1:
                    pairPresenter = new ScanWithCostPresenter(false, false);
                    break;
                case 2:
                    pairPresenter = new ScanWithCostPresenter(
                            (Task) args.getParcelable("bundle_task"),
                            true, false);
                    break;
                case 3:
                    pairPresenter = new ScanWithCostPresenter();
                    break;
            }
        }
        if (pairPresenter == null) {
            throw new RuntimeException("Presenter not implemented");
        }
        // The constructors do not fill the presenter's dependencies; they are set here by field
        // injection, after construction.
        injector.inject(pairPresenter);
        return pairPresenter;
    }

    @Override
    public ViewState createViewState() {
        return new CommonViewStateRestoreAble<>();
    }

    /**
     * Mosby calls this only when no saved view state was restored, so a fresh screen starts in the
     * form state.
     */
    @Override
    public void onNewViewStateInstance() {
        ((CommonViewStateRestoreAble) viewState).setShowForm();
    }


    @Override
    protected void OnDoneClick() {
        ScanWithCostPresenter presenter = (ScanWithCostPresenter) getPresenter();
        // Any non-zero search mode returns only the entered number, with no sum.
        if (presenter.getSearchMode() != 0) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("BUNDLE_SENT_OBJECT", presenter.getEnteredNumber());
            setResult(RESULT_OK, returnIntent);
            finish();
        } else if (presenter.isNeedReturnNumberAndSum()) {
            HashMap<String, ExpressWaybillWithCost> numberWithSumHashMap
                    = presenter.getMapNumberWithSum();
            // Each entry sets the result and calls finish. finish does not leave the loop, so
            // later entries replace the result set before them.
            for (String number : numberWithSumHashMap.keySet()) {
                @SuppressWarnings("UnnecessaryLocalVariable")
                Number sumNumber = numberWithSumHashMap.get(number).getCalculation().getAmount();
                Intent returnIntent = new Intent();
                returnIntent.putExtra("BUNDLE_SENT_OBJECT", number);
                // The amount is sent as text through String.valueOf, which uses the Number's own
                // toString.
                returnIntent.putExtra("BUNDLE_SENT_SUM", String.valueOf(sumNumber));
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }
    }
}

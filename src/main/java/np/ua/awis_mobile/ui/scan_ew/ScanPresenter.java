/*
 * Decides what happens to each entered or scanned number, based on three flags fixed at
 * construction and a search mode set by the screen. In mode 0 the number can be returned as is,
 * looked up on the server and returned as a full waybill, or held while the user enters a sum.
 * Once the sum is entered, initDone stores number and sum in mapNumberWithSum. Any nonzero mode
 * returns the number directly. onViewCreate must run after setSearchMode, so that the sum page
 * exists exactly when numberEntered may switch to it.
 */
package np.ua.awis_mobile.ui.scan_ew;

import java.util.HashMap;

import javax.inject.Inject;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.network.model.document.calculation.CalculationData;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWayBillListItem;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillModel;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillWithCost;
import np.ua.awis_mobile.ui.presenter.BaseMvpPresenter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ScanPresenter<V extends ScanView> extends BaseMvpPresenter<V> implements ScanPresenterInteraction<V> {
    @Inject
    protected CommonRepository mProvider;

    /**
     * Returns the live map, not a copy, so callers see later entries and can change it.
     */
    public HashMap<String, ExpressWaybillWithCost> getMapNumberWithSum() {
        return mapNumberWithSum;
    }

    protected HashMap<String, ExpressWaybillWithCost> mapNumberWithSum = new HashMap<>();

    private String mEnteredNumber;
    private final boolean isNeedEnterSum;
    private final boolean isNeedReturnEw;
    private final boolean isNeedReturnNumberAndSum;
    private int mSearchMode;
    /**
     * Used as the exception message that marks an empty search result, so handleSearchError can
     * tell it apart from other failures.
     */
    private static final String EW_NOT_FOUND = "ew_not_found";

    public ScanPresenter(boolean isNeedEnterSum, boolean isNeedReturnEw, boolean isNeedReturnNumberAndSum) {
        this.isNeedEnterSum = isNeedEnterSum;
        this.isNeedReturnEw = isNeedReturnEw;
        this.isNeedReturnNumberAndSum = isNeedReturnNumberAndSum;
    }

    public void setSearchMode(int mode) {
        mSearchMode = mode;
    }

    public int getSearchMode() {
        return mSearchMode;
    }


    @Override
    public boolean isRightLength(String number) {
        return true;
    }

    @Override
    public void numberEntered(String number) {
        number = number.trim();
        if (!isRightLength(number)) {
            mView.showError(R.string.msg_wrong_barcode_format);
            return;
        }
        if (mSearchMode == 0) {
            // The flags are checked independently, so more than one branch can run. With
            // isNeedReturnEw and isNeedEnterSum both true, the server search starts and the sum
            // page opens. Flags false, true, false only search; true, false, false only keep the
            // number and switch to the sum page.
            if (!isNeedEnterSum && !isNeedReturnEw && !isNeedReturnNumberAndSum) {
                mView.finishActivityAndSendResult(number);
            }
            if (isNeedReturnEw) {
                findOnServerEw(number);
            }
            if (isNeedEnterSum || isNeedReturnNumberAndSum) {
                mEnteredNumber = number;
                mView.switchToEnterSum();
            }
        } else {
            mView.finishActivityAndSendResult(number);
        }
    }

    @Override
    public void findOnServerEw(String mEnteredNumber) {
        // Takes the first match of the city search and fetches its full waybill by ref id. Network
        // work runs on the io scheduler and results arrive on the main thread, where mView is
        // checked again because the view may have detached in the meantime.
        mProvider.searchEwInCurrentCity(mEnteredNumber)
                .flatMap(ewArray -> {
                    if (ewArray.size() == 0) {
                        return Observable.error(new IllegalArgumentException(EW_NOT_FOUND));
                    } else {
                        return mProvider.getExpressWayBill(((ExpressWayBillListItem) ewArray.get(0)).ref.getId());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ew -> {
                    if (mView != null) {
                        mView.finishActivityAndSendResult(ew);
                    }
                }, error -> {
                    if (mView != null) {
                        handleSearchError(error);
                    }
                });
    }

    @Override
    public void handleSearchError(Throwable error) {
        if (EW_NOT_FOUND.equals(error.getMessage()))
            mView.showError(R.string.msg_express_waybill_not_found);
        else {
            handleError(error);
        }
    }

    @Override
    public void onViewCreate() {
        // Two pages only when a sum may be asked for and the mode is 0, which matches the cases in
        // numberEntered that call switchToEnterSum.
        mView.setToolsMenu((isNeedEnterSum || isNeedReturnNumberAndSum) && mSearchMode == 0);
    }


    @Override
    public void initDone(Float sum) {
        ExpressWaybillModel ew = new ExpressWaybillModel();
        ew.setNumber(mEnteredNumber);

        CalculationData calculationData = new CalculationData();
        calculationData.setAmount(sum);

        ExpressWaybillWithCost expressWaybillWithCost = new ExpressWaybillWithCost(ew, calculationData);

        // Keyed by the entered number, so entering the same number again replaces its earlier sum
        // instead of adding a second entry.
        mapNumberWithSum.put(mEnteredNumber, expressWaybillWithCost);
        mView.switchToEnterNumberEw();
    }

    @Override
    public void initExit() {
    }

    public boolean isNeedReturnNumberAndSum() {
        return isNeedReturnNumberAndSum;
    }

    public String getEnteredNumber() {
        return mEnteredNumber;
    }
}

/*
 * Calls that the presenter makes on its screen: show the waybill, report the outcome for a number,
 * return the result, and show or hide progress.
 */
package np.ua.awis_mobile.mvp.route.task_details;

import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillModel;
import np.ua.awis_mobile.ui.base.mvp.BaseMvpView;

interface RecipientDataDetailsView extends BaseMvpView {
    void showExpressWayBill(ExpressWaybillModel expressWayBill);

    void showDocumentNumber(String mDocumentNumber, boolean success);

    /**
     * i is the recipient index echoed back to the caller.
     */
    void setResult(int i, String mDocumentNumber, boolean success);

    void showLocalProgressDialog();

    void dismissLocalProgressDialog();
}

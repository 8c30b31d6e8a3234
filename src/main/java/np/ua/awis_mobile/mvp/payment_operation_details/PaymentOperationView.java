/*
 * The presenter draws the payment table through these calls: setHeader clears it and adds the
 * title row, setRowDetail and setBottomHeader each append one row of cells, and showEmptyData
 * reports a load with no rows.
 */
package np.ua.awis_mobile.mvp.payment_operation_details;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.ui.base.mvp.BaseMvpView;

public interface PaymentOperationView extends BaseMvpView {

    int TYPE_FULL = 0;
    int TYPE_SHORTEN = 1;

    void showEmptyData();

    void setHeader();

    void setRowDetail(List<String> fields);

    void setBottomHeader(ArrayList<String> fields);

    @Retention(RetentionPolicy.SOURCE)
    @interface DetailType {
    }
}

/*
 * Declares what the payment details presenter drives: a header row, data rows and a totals row,
 * appended in call order. DetailType limits int arguments to the two type constants, checked only
 * at source level.
 */
package np.ua.awis_mobile.ui.payment_details;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.ui.base.mvp.BaseMvpView;

public interface PaymentDetailsView extends BaseMvpView {
    int TYPE_FULL = 0;
    int TYPE_SHORTEN = 1;
    void setHeader();

    void setRowDetail(List<String> mCells);

    void setBottomHeader(ArrayList<String> bottomHeader);
    @IntDef({TYPE_FULL, TYPE_SHORTEN})
    @Retention(RetentionPolicy.SOURCE)
    @interface DetailType {}
}

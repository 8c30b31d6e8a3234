/*
 * Binds a close dialog's views and clicks to a CloseDialogFragment. The constructor looks up
 * thirteen views in the given root by id and stores them in the target's fields, then attaches
 * four debounced click listeners that call the target's handlers. unbind undoes every step once,
 * nulling the fields and removing the listeners so the views no longer reach the fragment.
 */
package np.ua.awis_mobile.ui.close;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.util.auto_complete_text_view.AutoCompleteTextViewCustom;

public class CloseDialogFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses null here to detect a second call.
     */
    private CloseDialogFragment target;

    /**
     * Held only so unbind can remove the listeners set in the constructor.
     */
    private View closeExpressWaybillsView;
    private View imgDocumentView;
    private View btnCancelView;
    private View btnBarcodeView;

    public CloseDialogFragment_ViewBinding(final CloseDialogFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, with the quoted description in its message, when the id
        // is absent from the layout or the view is not of the given class.
        target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'mEtPhone'", EditText.class);
        target.mEtSecondName = Utils.findRequiredViewAsType(source, R.id.et_second_name, "field 'mEtSecondName'", EditText.class);
        target.mEtMiddleName = Utils.findRequiredViewAsType(source, R.id.et_middle_name, "field 'mEtMiddleName'", AutoCompleteTextViewCustom.class);
        target.mEtFirstName = Utils.findRequiredViewAsType(source, R.id.et_first_name, "field 'mEtFirstName'", AutoCompleteTextViewCustom.class);
        target.mEtClosingPosition = Utils.findRequiredViewAsType(source, R.id.et_closing_position, "field 'mEtClosingPosition'", AutoCompleteTextViewCustom.class);
        target.mEtClosingNumber = Utils.findRequiredViewAsType(source, R.id.et_closing_number, "field 'mEtClosingNumber'", EditText.class);
        target.mEtClosingSeries = Utils.findRequiredViewAsType(source, R.id.et_closing_series, "field 'mEtClosingSeries'", EditText.class);
        target.mEtClosingDocumentType = Utils.findRequiredViewAsType(source, R.id.et_closing_document_type, "field 'mEtClosingDocumentType'", EditText.class);
        target.mCloseExpressWaybills = Utils.findRequiredViewAsType(source, R.id.close_express_waybills, "field 'mCloseExpressWaybills'", Button.class);
        // These three are bound as plain View with no type check, so any widget under those ids is
        // accepted.
        target.mDocumentsLayout = Utils.findRequiredView(source, R.id.documents_layout, "field 'mDocumentsLayout'");
        target.mCbNotUsualFio = Utils.findRequiredViewAsType(source, R.id.cb_not_usual_fio, "field 'mCbNotUsualFio'", AppCompatCheckBox.class);
        target.mImageDocument = Utils.findRequiredView(source, R.id.img_document, "field 'mImageDocument'");
        target.mTvSeries = Utils.findRequiredView(source, R.id.tv_series, "field 'mTvSeries'");

        // The same id is looked up again for the click binding; the description names the method
        // instead of the field, so a failure points to the handler.
        closeExpressWaybillsView = Utils.findRequiredView(source, R.id.close_express_waybills, "method 'setCloseExpressWaybills'");
        // DebouncingOnClickListener ignores further clicks on any debounced listener until the
        // main thread has handled the current one, so a fast double tap runs the handler once.
        closeExpressWaybillsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.setCloseExpressWaybills();
            }
        });

        imgDocumentView = Utils.findRequiredView(source, R.id.img_document, "method 'onDocumentClick'");
        imgDocumentView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onDocumentClick();
            }
        });

        btnCancelView = Utils.findRequiredView(source, R.id.btn_cancel, "method 'dismissDialog'");
        btnCancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.dismissDialog();
            }
        });

        btnBarcodeView = Utils.findRequiredView(source, R.id.btn_barcode, "method 'onClickGetLoyaltyCard'");
        btnBarcodeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickGetLoyaltyCard();
            }
        });
    }

    @Override
    public void unbind() {
        CloseDialogFragment target = this.target;
        // A second unbind throws instead of passing silently, because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so the check above trips on any later call.
        this.target = null;

        target.mEtPhone = null;
        target.mEtSecondName = null;
        target.mEtMiddleName = null;
        target.mEtFirstName = null;
        target.mEtClosingPosition = null;
        target.mEtClosingNumber = null;
        target.mEtClosingSeries = null;
        target.mEtClosingDocumentType = null;
        target.mCloseExpressWaybills = null;
        target.mDocumentsLayout = null;
        target.mCbNotUsualFio = null;
        target.mImageDocument = null;
        target.mTvSeries = null;

        // Listeners are removed before the references are dropped; otherwise the views would keep
        // the anonymous listeners, which hold the fragment through target.
        closeExpressWaybillsView.setOnClickListener(null);
        closeExpressWaybillsView = null;

        imgDocumentView.setOnClickListener(null);
        imgDocumentView = null;

        btnCancelView.setOnClickListener(null);
        btnCancelView = null;

        btnBarcodeView.setOnClickListener(null);
        btnBarcodeView = null;
    }
}

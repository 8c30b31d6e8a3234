/*
 * Shows a dialog with a table of cost figures for express waybills, one row per waybill.
 * newInstance packs the delivery list, the receipt list and the detail type into the arguments,
 * and onCreate reads them back. createPresenter then hands them to PaymentDetailsPresenter after
 * injection. Once attached, the presenter calls setHeader, then setRowDetail once per waybill,
 * then setBottomHeader. Each call appends one TableRow to mTableLayout, so the table's row order
 * is the order of those calls. mType picks the column set in setHeader, and the presenter builds
 * each row with the same number of cells.
 */
package np.ua.awis_mobile.ui.payment_details;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;

import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.di.component.AppComponent;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.di.component.EventsComponent;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillWithCost;
import np.ua.awis_mobile.ui.base.BaseViewStateMvpDialogFragment;
import np.ua.awis_mobile.ui.viewstate.CommonViewState;

public class PaymentDetailsDialogFragment extends BaseViewStateMvpDialogFragment<PaymentDetailsView, PaymentDetailsPresenter>
        implements PaymentDetailsView {

    @BindView(R.id.tableLayout)
    TableLayout mTableLayout;

    public static final String TAG = "PaymentOperationDetailsDialogFragment";
    private List<ExpressWaybillWithCost> mReceiptList;
    private List<ExpressWaybillWithCost> mDeliveryList;

    private static final String BUNDLE_RECEIPT_LIST = "receipt_list_key";
    private static final String BUNDLE_DELIVERY_LIST = "delivery_list_key";
    public static final String BUNDLE_TYPE = "bundle_type";

    private EventsComponent injector;
    /**
     * Detail type read from the arguments. It stays 0, which is TYPE_FULL, when no arguments were
     * set.
     */
    private int mType;
    private Unbinder unbinder;

    /**
     * Both lists are copied into ArrayLists because Bundle.putParcelableArrayList accepts only
     * that type; a null list throws NullPointerException in the copy. The type should be TYPE_FULL
     * or TYPE_SHORTEN, as the DetailType annotation checks.
     */
    public static PaymentDetailsDialogFragment newInstance(List<ExpressWaybillWithCost> deliveryList,
                                                           List<ExpressWaybillWithCost> receiptList,
                                                           @DetailType int type) {

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(BUNDLE_DELIVERY_LIST, new ArrayList<>(deliveryList));
        bundle.putParcelableArrayList(BUNDLE_RECEIPT_LIST, new ArrayList<>(receiptList));
        bundle.putInt(BUNDLE_TYPE, type);
        PaymentDetailsDialogFragment paymentDetailsDialogFragment = new PaymentDetailsDialogFragment();
        paymentDetailsDialogFragment.setArguments(bundle);
        return paymentDetailsDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both lists stay null and mType keeps its default of TYPE_FULL.
        if (getArguments() != null) {
            mDeliveryList = getArguments().getParcelableArrayList(BUNDLE_DELIVERY_LIST);
            mReceiptList = getArguments().getParcelableArrayList(BUNDLE_RECEIPT_LIST);
            mType = getArguments().getInt(BUNDLE_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_details, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Stretching every column makes the columns share the dialog's width instead of each
        // sizing only to its text.
        mTableLayout.setStretchAllColumns(true);
        return view;
    }

    @OnClick(R.id.btn_close)
    public void closeDialog() {
        getDialog().dismiss();
    }

    @Override
    protected void setupFragmentComponent(AppComponent appComponent) {
        // createPresenter injects through this component, so the component must be built before
        // the presenter is created.
        injector = DaggerEventsComponent.builder().appComponent(appComponent).build();
    }

    @Override
    public ViewState<PaymentDetailsView> createViewState() {
        return new CommonViewState<>();
    }

    @Override
    public void onNewViewStateInstance() {
        ((CommonViewState) viewState).setShowForm();
    }

    @Override
    public PaymentDetailsPresenter createPresenter() {
        // The presenter receives the lists and the type read in onCreate, so onCreate must have
        // run before this.
        PaymentDetailsPresenter presenter = new PaymentDetailsPresenter(mDeliveryList, mReceiptList, mType);
        injector.inject(presenter);
        return presenter;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is set only in onCreateView. Unbinding clears mTableLayout and the close
        // button's listener, so no row-adding method may touch the table after this point.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void setHeader() {
        TableRow tableRow = new TableRow(getContext());
        // The full type gives 19 titles and the shorten type gives 8. These match the number of
        // cells the presenter puts in each data row and in the totals row. Any other value appends
        // an empty row.
        switch (mType) {
            case TYPE_FULL:
                tableRow.addView(getHeaderView(R.string.title_number));
                tableRow.addView(getHeaderView(R.string.title_for_service));
                tableRow.addView(getHeaderView(R.string.title_backward_delivery));
                tableRow.addView(getHeaderView(R.string.title_commission));
                tableRow.addView(getHeaderView(R.string.title_for_storage));
                tableRow.addView(getHeaderView(R.string.title_for_supermarket));
                tableRow.addView(getHeaderView(R.string.title_palletizing));
                tableRow.addView(getHeaderView(R.string.title_go_up));
                tableRow.addView(getHeaderView(R.string.title_go_down));
                tableRow.addView(getHeaderView(R.string.title_for_car_stop));
                tableRow.addView(getHeaderView(R.string.title_afterpayment));
                tableRow.addView(getHeaderView(R.string.title_package));
                tableRow.addView(getHeaderView(R.string.title_in_hand));
                tableRow.addView(getHeaderView(R.string.title_payment_for_online_credit));
                tableRow.addView(getHeaderView(R.string.title_payment_for_expedition));
                tableRow.addView(getHeaderView(R.string.title_payment_for_attorney));
                tableRow.addView(getHeaderView(R.string.title_discount));
                tableRow.addView(getHeaderView(R.string.title_sum_without_discounts));
                tableRow.addView(getHeaderView(R.string.title_sum_for_all));
                break;
            case TYPE_SHORTEN:
                tableRow.addView(getHeaderView(R.string.title_number));
                tableRow.addView(getHeaderView(R.string.title_sum_for_all));
                tableRow.addView(getHeaderView(R.string.title_for_service));
                tableRow.addView(getHeaderView(R.string.title_afterpayment));
                tableRow.addView(getHeaderView(R.string.title_backward_delivery));
                tableRow.addView(getHeaderView(R.string.title_money_transfer));
                tableRow.addView(getHeaderView(R.string.title_commission));
                tableRow.addView(getHeaderView(R.string.title_for_storage));
                break;
        }
        mTableLayout.addView(tableRow);
    }

    @Override
    public void setRowDetail(List<String> mCells) {
        TableRow tableRow = new TableRow(getContext());
        // Adds one cell per string, left to right in list order.
        for (String post : mCells) {
            tableRow.addView(getFieldView(post));
        }
        mTableLayout.addView(tableRow);
    }

    @Override
    public void setBottomHeader(ArrayList<String> bottomHeader) {
        TableRow tableRow = new TableRow(getContext());
        for (String field : bottomHeader) {
            tableRow.addView(getBottomView(field));
        }
        mTableLayout.addView(tableRow);
    }

    private TextView getHeaderView(int resId) {
        TextView textView = new TextView(getContext());
        textView.setText(resId);
        textView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.cell_shape));
        textView.setGravity(Gravity.CENTER);
        // Padding values are in pixels: 10 on the left and right, 5 on the top and bottom.
        textView.setPadding(10, 5, 10, 5);
        return textView;
    }

    private TextView getBottomView(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.cell_shape));
        // CENTER already includes vertical centering, so these cells align the same way as field
        // cells.
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER);
        textView.setPadding(10, 5, 10, 5);
        return textView;
    }

    private TextView getFieldView(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.cell_shape));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(10, 5, 10, 5);
        return textView;
    }
}

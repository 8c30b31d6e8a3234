/*
 * Shows payment history as a table inside a dialog, filled by a PaymentOperationPresenter through
 * the PaymentOperationView calls. The presenter calls setHeader, which clears the table and adds a
 * title row, then calls setRowDetail once per payment; each call appends a row of text cells in
 * list order. setupFragmentComponent builds the Dagger component into mInjector, which
 * createPresenter then uses to inject the new presenter. Views are bound in onCreateView and
 * unbound in onDestroyView.
 */
package np.ua.awis_mobile.mvp.payment_operation_details;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import np.ua.awis_mobile.ui.base.BaseViewStateMvpDialogFragment;
import np.ua.awis_mobile.ui.viewstate.CommonViewState;

public class PaymentOperationDetailsDialogFragment
        extends BaseViewStateMvpDialogFragment<PaymentOperationView, PaymentOperationPresenter>
        implements PaymentOperationView {
    /**
     * Tag string for this dialog, taken from the class's simple name.
     */
    public static final String TAG = PaymentOperationDetailsDialogFragment.class.getSimpleName();
    /**
     * Bound by ButterKnife in onCreateView; every row is added here, and unbind sets it back to
     * null.
     */
    @BindView(R.id.tableLayout)
    TableLayout mTableLayout;
    private Unbinder unbinder;
    /**
     * Stays null until setupFragmentComponent runs, so that step has to happen before
     * createPresenter or the inject call fails.
     */
    private EventsComponent mInjector;

    public static PaymentOperationDetailsDialogFragment newInstance() {
        return new PaymentOperationDetailsDialogFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_details, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Columns share the spare width, so a table with few columns still fills the dialog.
        mTableLayout.setStretchAllColumns(true);
        return view;
    }

    @OnClick(R.id.btn_close)
    public void closeDialog() {
        // Dismisses through the dialog itself, so it only works while getDialog is non-null.
        getDialog().dismiss();
    }


    @Override
    protected void setupFragmentComponent(@NonNull AppComponent appComponent) {
        mInjector = DaggerEventsComponent.builder()
                .appComponent(appComponent)
                .build();
    }

    @NonNull
    @Override
    public ViewState<PaymentOperationView> createViewState() {
        // A CommonViewState is what onNewViewStateInstance casts to.
        return new CommonViewState<>();
    }

    /**
     * A fresh view state starts in its form state.
     */
    @Override
    public void onNewViewStateInstance() {
        ((CommonViewState) viewState).setShowForm();
    }

    @Override
    public PaymentOperationPresenter createPresenter() {
        // The presenter gets the activity's loader manager and context, so its loader follows the
        // activity, not this fragment.
        PaymentOperationPresenter presenter = new PaymentOperationPresenter(
                getActivity().getSupportLoaderManager(), getActivity()
        );
        mInjector.inject(presenter);
        return presenter;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guarded because onCreateView, which sets unbinder, may not have run.
        if (unbinder != null) unbinder.unbind();
    }

    @Override
    public void showEmptyData() {
        // Shown when a load returns a cursor with no rows; the table keeps whatever it already
        // shows.
        Toast.makeText(getActivity(), "No data", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setHeader() {
        // Rows are matched to these titles only by position, so this order decides how each row's
        // cells are read. The header starts the table again, so rows drawn before are dropped.
        mTableLayout.removeAllViews();
        TableRow tableRow = new TableRow(getContext());
        tableRow.addView(getHeaderView(R.string.title_number));
        tableRow.addView(getHeaderView(R.string.title_date_and_time));
        tableRow.addView(getHeaderView(R.string.title_ew_number));
        tableRow.addView(getHeaderView(R.string.title_sum));
        tableRow.addView(getHeaderView(R.string.title_payment_document));
        tableRow.addView(getHeaderView(R.string.title_bill_number));
        tableRow.addView(getHeaderView(R.string.title_operation_type));

        mTableLayout.addView(tableRow);
    }

    @Override
    public void setRowDetail(List<String> fields) {
        TableRow tableRow = new TableRow(getContext());
        // One cell per string, so the row's width equals the list size.
        for (String field : fields)
            tableRow.addView(getFieldView(field));

        mTableLayout.addView(tableRow);
    }

    @Override
    public void setBottomHeader(ArrayList<String> fields) {
        // Appends a row without clearing, so it lands after any rows already in the table.
        TableRow tableRow = new TableRow(getContext());
        for (String field : fields)
            tableRow.addView(getBottomView(field));

        mTableLayout.addView(tableRow);
    }

    /**
     * Title cells take a string resource id; padding values are in pixels.
     */
    private TextView getHeaderView(int stringRes) {
        TextView textView = new TextView(getContext());
        textView.setText(stringRes);
        textView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.cell_shape));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(10, 5, 10, 5);
        return textView;
    }

    /**
     * Takes plain text, despite the parameter name, and styles it the same way as the other cell
     * builders.
     */
    private TextView getBottomView(String stringRes) {
        TextView textView = new TextView(getContext());
        textView.setText(stringRes);
        textView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.cell_shape));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(10, 5, 10, 5);
        return textView;
    }

    /**
     * Data cell: the text is shown as given, including null, which setText shows as empty.
     */
    private TextView getFieldView(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.cell_shape));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(10, 5, 10, 5);
        return textView;
    }
}

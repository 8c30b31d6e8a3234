/*
 * A dialog fragment for editing the integer amount of each cargo detail in a list. newInstance
 * packs a cargo type and the list into arguments, and onCreate reads them back. onCreateView
 * builds a RecyclerView whose rows write every edit straight into the amount of the matching
 * CargoDetail in that list. Pressing OK hands the type and the edited list to the host, which must
 * implement OnFragmentInteractionListener, and closes the dialog.
 */
package np.ua.awis_mobile.ui.cargo_details;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;

import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.di.component.AppComponent;
import np.ua.awis_mobile.network.model.document.express_waybill.CargoDetail;
import np.ua.awis_mobile.ui.base.BaseViewStateMvpDialogFragment;
import np.ua.awis_mobile.ui.viewstate.CommonViewState;
import np.ua.awis_mobile.util.SimpleListDividerDecorator;

/**
 * Dialog for editing the amounts of cargo details.
 * Activities that contain this fragment must implement
 * {@link OnFragmentInteractionListener} to handle interaction events.
 * Use the {@link CargoDetailsDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CargoDetailsDialogFragment extends BaseViewStateMvpDialogFragment<CargoDetailsView, CargoDetailsPresenter> implements View.OnClickListener {

    /**
     * The adapter only ever reports ADAPTER_TYPE_ITEM; the header constant is never returned by
     * getItemViewType.
     */
    private static final int ADAPTER_TYPE_HEADER = 0;
    private static final int ADAPTER_TYPE_ITEM = 1;
    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them.
     */
    private static final String ARG_CARGO_DETAILS = "cargo_details";
    private static final String ARG_CARGO_TYPE = "cargo_type";
    public static final String TAG = "CargoDetailsDialogFragment";

    @BindView(R.id.btn_ok)
    Button mBtnOk;
    @BindView(R.id.rv_cargo_details)
    RecyclerView mRvCargoDetails;
    @BindView(R.id.tv_title)
    TextView mTvTitle;

    private Unbinder unbinder;

    /**
     * The list shown by the adapter and returned on OK; the adapter's watchers change its elements
     * in place.
     */
    private List<CargoDetail> mCargoDetailList;
    private int mCargoType;
    private OnFragmentInteractionListener mListener;

    public static class CargoDescriptionViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.tv_cargo_title)
        TextView mTvCargoTitle;
        @BindView(R.id.et_cargo_type)
        EditText mEtCargoType;
        /**
         * The row index the holder currently shows. The watcher reads it when text changes, so
         * edits land on the current row even after the holder is recycled.
         */
        int ref;
        /**
         * Kept so the previous watcher can be removed before the holder is bound to another row.
         */
        TextWatcher mWatcher;

        public CargoDescriptionViewHolder(ViewGroup parent, int i) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cargo_details_item, parent, false));
            ButterKnife.bind(this, itemView);
        }

    }

    public static class CargoDescriptionTypeAdapter extends RecyclerView.Adapter<CargoDescriptionViewHolder>{

        final List<CargoDetail> mDataSet;

        public CargoDescriptionTypeAdapter(List<CargoDetail> dataSet) {
            mDataSet = dataSet;
        }

        @Override
        public CargoDescriptionViewHolder onCreateViewHolder( ViewGroup parent, int i) {
            // getItemViewType always returns ADAPTER_TYPE_ITEM, so a holder is created for every
            // row and the null return is not reached.
            switch (i) {
                case ADAPTER_TYPE_ITEM:
                    return
                            new CargoDescriptionViewHolder(parent, i);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(final CargoDescriptionViewHolder holder, int i) {
            int adapterPosition = holder.getAdapterPosition();
            if (getItemViewType(adapterPosition) == ADAPTER_TYPE_ITEM) {
                CargoDetail cargoDetail = mDataSet.get(adapterPosition);
                EditText mEtCargoType = holder.mEtCargoType;
                holder.mTvCargoTitle.setText(cargoDetail.cargoDescription.getName());
                holder.ref = adapterPosition;
                // Removing the old watcher before setText stops watchers piling up on a reused
                // EditText and keeps the programmatic text from being parsed by a stale listener.
                if (holder.mWatcher != null) {
                    mEtCargoType.removeTextChangedListener(holder.mWatcher);
                }
                // An amount of 0 shows as an empty field with its hint; any other value shows as
                // its digits, so amount 5 shows "5".
                mEtCargoType.setText(String.valueOf(cargoDetail.amount == 0 ? "" : cargoDetail.amount));
                holder.mWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        String value = editable.toString();
                        // Empty text and "0" both give 0, and any other text is parsed as an int,
                        // so "12" stores 12; this mirrors the blank-for-zero display above.
                        int c = !value.isEmpty() && !value.equals("0") ? Integer.parseInt(value) : 0;
                        // Writes into the shared list, so the change is already there when OK
                        // passes the list to the host.
                        mDataSet.get(holder.ref).amount = c;
                    }
                };
                mEtCargoType.addTextChangedListener(holder.mWatcher);
            }
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        @Override
        public int getItemViewType(int position) {
            return ADAPTER_TYPE_ITEM;
        }
    }

    /**
     * The int cargo type is returned unchanged to the listener on OK, so the host can tell which
     * cargo the edited list belongs to.
     */
    public static CargoDetailsDialogFragment newInstance(int cargoType, List<CargoDetail> cargoDetailList) {
        CargoDetailsDialogFragment fragment = new CargoDetailsDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CARGO_TYPE, cargoType);
        // The list is wrapped in a new ArrayList because the Bundle method takes an ArrayList;
        // CargoDetail must therefore be Parcelable.
        args.putParcelableArrayList(ARG_CARGO_DETAILS, new ArrayList<>(cargoDetailList));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing early here guarantees mListener is set before onClick can use it.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Instances built through newInstance always have arguments, so both fields are filled
        // here.
        if (getArguments() != null) {
            mCargoDetailList = getArguments().getParcelableArrayList(ARG_CARGO_DETAILS);
            mCargoType = getArguments().getInt(ARG_CARGO_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_detail_cargo_type, container, false);

        unbinder = ButterKnife.bind(this, fragmentView);

        mBtnOk.setOnClickListener(this);

        mRvCargoDetails.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter shares mCargoDetailList itself, which is how edits in the rows reach the
        // list sent back on OK.
        mRvCargoDetails.setAdapter(new CargoDescriptionTypeAdapter(mCargoDetailList));

        mRvCargoDetails.addItemDecoration(new SimpleListDividerDecorator(ContextCompat.getDrawable(getActivity(), R.drawable.recycler_view_divider), true));

        return fragmentView;
    }

    @Override
    public CargoDetailsPresenter createPresenter() {
        return new CargoDetailsPresenter();
    }

    @Override
    public ViewState<CargoDetailsView> createViewState() {
        return new CommonViewState<>();
    }

    /**
     * A fresh view state is marked as showing the form, the one state this dialog has.
     */
    @Override
    public void onNewViewStateInstance() {
        ((CommonViewState) viewState).setShowForm();
    }

    @Override
    protected void setupFragmentComponent(AppComponent appComponent) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The check avoids a failure if the view was never bound.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                // The listener gets the same list the rows edited, then the dialog is dismissed;
                // cancelling without OK never reports back.
                mListener.onFragmentInteraction(mCargoType, mCargoDetailList);
                getDialog().dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int cargoType, List<CargoDetail> cargoDetailList);
    }
}

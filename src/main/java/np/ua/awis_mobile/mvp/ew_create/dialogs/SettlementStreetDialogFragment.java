/*
 * Picks a street within one settlement, searching 650 ms after typing stops once at least three
 * characters are entered. The settlement reference reaches the fragment through its arguments, so
 * it has to be opened with this class's own showDialog, which sets them before showing. Each
 * response replaces mSettlementStreetList, which StreetAdapter reads. The result count chooses
 * between the empty label, an immediate pick and the list. Any error is shown as an empty result.
 * A tapped row hands the SettlementStreet to the listener and closes the dialog.
 */
package np.ua.awis_mobile.mvp.ew_create.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.model.catalog.streets.SettlementStreet;
import np.ua.awis_mobile.util.ViewUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SettlementStreetDialogFragment extends BaseEwCreateDialogFragment {
    public static final String TAG = SettlementStreetDialogFragment.class.getSimpleName();

    /**
     * Argument key holding the settlement reference.
     */
    private static final String SETTLEMENT = "SETTLEMENT";
    private String mSettlementRef;

    private List<SettlementStreet> mSettlementStreetList;

    /**
     * Hides the base showDialog by adding the settlement reference; the arguments must be set
     * before show(), because onCreate reads them.
     */
    public static void showDialog(BaseEwCreateDialogFragment fragment, FragmentManager fragmentManager,
                                  final BaseEwCreateDialogFragment.OnItemClickListener listener,
                                  String tag,
                                  String settlementRef) {

        Bundle args = new Bundle();
        // Stored with putSerializable and read back with getString under the same key, which works
        // because the value is a String.
        args.putSerializable(SETTLEMENT, settlementRef);
        fragment.setArguments(args);

        fragment.setListener(listener);
        fragment.show(fragmentManager, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the dialog was opened through this showDialog.
        mSettlementRef = getArguments().getString(SETTLEMENT);
    }

    @Override
    protected void searchAction(String textForSearch) {
        // The previous request is cancelled so that it cannot overwrite the newer one.
        releaseSearch();
        // Every query is scoped to the settlement reference read in onCreate.
        mSearchSubscription = mCommonRepository.getSettlementStreets(mSettlementRef, textForSearch)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(settlementStreetData -> {
                    mSettlementStreetList = settlementStreetData.getData();
                    // 0 streets show the empty label, 1 is picked immediately, and more are
                    // listed.
                    if (mSettlementStreetList.size() == 0) {
                        onNothingFound();
                    } else if (mSettlementStreetList.size() == 1) {
                        onOneElementFound(mSettlementStreetList.get(0));
                    } else {
                        onSomethingFound();
                    }
                    mAdapter.notifyDataSetChanged();
                }, error -> {
                    // Any request failure is shown to the user as nothing found.
                    onNothingFound();
                });
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return new StreetAdapter();
    }

    @Override
    protected int getTitleStringRed() {
        return R.string.street_title;
    }

    @Override
    protected int getInputType() {
        return EditorInfo.TYPE_CLASS_TEXT;
    }

    @Override
    protected boolean isNeedToRequestByTextChange() {
        return true;
    }

    /**
     * Each row shows the street's presentation text; tapping it hides the keyboard, delivers the
     * street and closes.
     */
    private class StreetAdapter extends RecyclerView.Adapter<StreetAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_ew_street, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final SettlementStreet street = mSettlementStreetList.get(position);
            holder.content.setOnClickListener(v -> {
                ViewUtils.hideKeyboard(mEt, getActivity());
                mListener.onItemClickListener(street);
                dismiss();
            });
            holder.street.setText(street.getPresent());
        }

        @Override
        public int getItemCount() {
            // Zero rows until the first response sets the list.
            return mSettlementStreetList == null ? 0 : mSettlementStreetList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            View     content;
            TextView street;

            public ViewHolder(View itemView) {
                super(itemView);
                content = itemView.findViewById(R.id.content);
                street = (TextView) itemView.findViewById(R.id.street);
            }
        }
    }
}

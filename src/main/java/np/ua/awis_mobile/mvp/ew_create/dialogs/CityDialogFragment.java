/*
 * Picks a settlement by name, searching 650 ms after typing stops once at least three characters
 * are entered. Each response is stored in mSettlementList, which CityAdapter reads for its rows. A
 * tapped row or a single match delivers the Settlement to the listener and closes the dialog.
 * Responses and errors for text that no longer matches the field are ignored.
 */
package np.ua.awis_mobile.mvp.ew_create.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.model.catalog.settlements.Settlement;
import np.ua.awis_mobile.util.ViewUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CityDialogFragment extends BaseEwCreateDialogFragment {
    public static final String TAG = CityDialogFragment.class.getSimpleName();

    /**
     * Shared between the response handler and CityAdapter; it stays null until the first response,
     * and the adapter counts zero rows until then.
     */
    private List<Settlement> mSettlementList;

    @Override
    protected void searchAction(final String textForSearch) {
        // Any earlier request is cancelled so that only the newest query can deliver.
        releaseSearch();
        mSearchSubscription = mCommonRepository.getSettlements(textForSearch)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(settlementsData -> {
                    // A late answer is dropped: if "Kyi" returns after the user has typed "Kyiv",
                    // the list stays untouched and the progress view waits for the "Kyiv" answer.
                    if (getSearchedText().equals(textForSearch)) {
                        mSettlementList = settlementsData.getSettlements();
                        // The result count picks the view state: 0 shows the empty label, 1 picks
                        // it immediately, and more shows the list.
                        if (mSettlementList.size() == 0) {
                            onNothingFound();
                        } else if (mSettlementList.size() == 1) {
                            onOneElementFound(mSettlementList.get(0));
                        } else {
                            onSomethingFound();
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }, error -> {
                    // A failed request for the current text is shown as an empty result.
                    if (getSearchedText().equals(textForSearch)) {
                        onNothingFound();
                    }
                });
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return new CityAdapter();
    }

    @Override
    protected int getTitleStringRed() {
        return R.string.city_title;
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
     * Each row shows the main name and full presentation of a settlement; tapping it hides the
     * keyboard, delivers the settlement and closes.
     */
    private class CityAdapter extends RecyclerView.Adapter<CityAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_ew_city, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Settlement settlement = mSettlementList.get(position);
            holder.content.setOnClickListener(v -> {
                ViewUtils.hideKeyboard(mEt, getActivity());
                mListener.onItemClickListener(settlement);
                dismiss();
            });
            holder.city.setText(settlement.getMainDescription());
            holder.description.setText(settlement.getPresent());
        }

        @Override
        public int getItemCount() {
            // Zero rows before any response has arrived.
            return mSettlementList == null ? 0 : mSettlementList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            View content;
            TextView city;
            TextView description;

            public ViewHolder(View itemView) {
                super(itemView);
                content = itemView.findViewById(R.id.content);
                city = (TextView) itemView.findViewById(R.id.city);
                description = (TextView) itemView.findViewById(R.id.description);
            }
        }
    }
}

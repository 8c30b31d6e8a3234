/*
 * A settlement search dialog. Each text change cancels any queued search and, when the trimmed
 * text has at least two characters, queues search to run 700 ms later. search asks
 * CommonRepository for matches on the io scheduler and shows the reply on the main thread through
 * a two-line adapter. setCommonRepository must be called before the first search runs, because
 * search uses the field without a check.
 */
package np.ua.awis_mobile.ui.settlement;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.network.model.catalog.settlements.Settlement;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Settlement lookup: as the user types, the settlements matching the text are listed with the city
 * that delivers there and its number of warehouses.
 */
public class SettlementDialog extends DialogFragment {

    private CommonRepository mCommonRepository;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * creates this fragment.
     */
    private final Handler mHandler = new Handler();
    /**
     * A single Runnable instance is kept so that removeCallbacks can find and cancel the queued
     * search.
     */
    private final Runnable mSearchTask = this::search;
    private EditText mSearch;
    private ListView mListView;
    private ArrayAdapter<Settlement> mAdapter;

    public void setCommonRepository(CommonRepository commonRepository) {
        mCommonRepository = commonRepository;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_city, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.city_title);
        view.findViewById(R.id.btn_dismiss_dialog).setOnClickListener(v -> dismiss());
        mListView = view.findViewById(R.id.lv_items);
        // getView overwrites both lines of the row, so the adapter's default toString text in
        // text1 is never what is shown.
        mAdapter = new ArrayAdapter<Settlement>(requireContext(), android.R.layout.simple_list_item_2,
                android.R.id.text1, new ArrayList<>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Settlement settlement = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(settlement.getPresent());
                ((TextView) row.findViewById(android.R.id.text2)).setText(getString(R.string.settlement_delivery,
                        settlement.getDeliveryCityDescription(), settlement.getWarehousesCount()));
                return row;
            }
        };
        mListView.setAdapter(mAdapter);
        // The empty-list row stays hidden until a reply arrives, so nothing is shown before the
        // first search.
        view.findViewById(R.id.empty_list_item).setVisibility(View.GONE);
        mSearch = view.findViewById(R.id.et_search);
        mSearch.setHint(R.string.ewc_empty_settlement);
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only text left unchanged for 700 ms is searched.
                mHandler.removeCallbacks(mSearchTask);
                if (s.toString().trim().length() >= 2) {
                    mHandler.postDelayed(mSearchTask, 700);
                } else {
                    // Text that is too short clears the list at once; for example, deleting back
                    // to one letter empties it without a request.
                    showSettlements(new ArrayList<>());
                }
            }
        });
        return new AlertDialog.Builder(requireActivity()).setView(view).create();
    }

    @Override
    public void onDestroyView() {
        // Stops a queued search from running after the views it reads are gone.
        mHandler.removeCallbacks(mSearchTask);
        super.onDestroyView();
    }

    private void search() {
        // Trimmed the same way as in afterTextChanged, so the comparison made when the reply
        // arrives matches.
        final String text = mSearch.getText().toString().trim();
        mCommonRepository.getSettlements(text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(settlementsData -> {
                    // A reply for text the user has changed since is dropped.
                    if (isAdded() && text.equals(mSearch.getText().toString().trim())) {
                        // The empty view is attached here, so "no results" appears only after a
                        // real reply.
                        mListView.setEmptyView(getDialog().findViewById(R.id.empty_list_item));
                        showSettlements(settlementsData.getSettlements());
                    }
                }, e -> {
                    e.printStackTrace();
                    // On failure the list is cleared and the error is shown as a toast, again only
                    // if the text has not changed since.
                    if (isAdded() && text.equals(mSearch.getText().toString().trim())) {
                        showSettlements(new ArrayList<>());
                        Toast.makeText(requireContext(), e.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void showSettlements(List<Settlement> settlements) {
        mAdapter.clear();
        // A null list leaves the adapter empty.
        if (settlements != null) mAdapter.addAll(settlements);
    }
}

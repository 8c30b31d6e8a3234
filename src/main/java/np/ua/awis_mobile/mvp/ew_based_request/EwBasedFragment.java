/*
 * Loads every row of the EwBasedAndRequest content table with a cursor loader and splits the
 * same-day-redirecting rows into two lists for a two-page pager. onViewCreated installs an
 * EwBasedPagerAdapter and, after a short delay, restarts loader 3. onLoadFinished then walks the
 * cursor and sorts each row by whether it carries an EwBased part. It hands each list to the
 * matching page fragment through the adapter's getters. The linked-view callbacks and
 * onLoaderReset do nothing here.
 */
package np.ua.awis_mobile.mvp.ew_based_request;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.main.OnLinkedViewInteraction;
import np.ua.awis_mobile.storage.dbutil.AddressContract;
import np.ua.awis_mobile.storage.model.EwBasedAndRequest;

public class EwBasedFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, OnLinkedViewInteraction {

    private final String TAG = "EwBasedFragment";

    private EwBasedPagerAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ew_based_request, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewPager viewPager = view.findViewById(R.id.viewPager);
        // The adapter is stored as it is installed, so onLoadFinished can reach the page fragments
        // through it.
        viewPager.setAdapter(mAdapter = new EwBasedPagerAdapter(getChildFragmentManager(), getResources()));
        // The restart waits 500 ms so the pager can create its pages first, and the isAdded and
        // activity checks skip it if the fragment was detached meanwhile.
        viewPager.postDelayed(() -> {
            if (isAdded() && getActivity() != null) {
                // restartLoader drops any existing loader with id 3, so each new view triggers a
                // fresh query instead of reusing an old result.
                getActivity().getSupportLoaderManager().restartLoader(3, null, this);
            }
        }, 500);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // With no projection, selection or sort order, the query returns every column and row in
        // the provider's default order, whatever id is asked for.
        return new CursorLoader(getActivity(), AddressContract.EwBasedAndRequest.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        try {
            // Results from any loader id other than 3 are ignored, as are results that arrive once
            // the fragment is detached.
            if (isAdded() && loader.getId() == 3 && mAdapter != null) {
                List<EwBasedAndRequest> basedList = new ArrayList<>();
                List<EwBasedAndRequest> requestList = new ArrayList<>();

                // A null or empty cursor still leads to two empty lists being pushed, which clears
                // both pages.
                if (data != null) {
                    if (data.moveToFirst()) {
                        do {
                            EwBasedAndRequest ewBasedAndRequest = new EwBasedAndRequest(data);
                            // For example, a row with an EwBased part and same-day redirecting
                            // goes to basedList. A row without one but with the flag goes to
                            // requestList. Any row lacking the flag is dropped.
                            if (ewBasedAndRequest.getEwBased() != null) {
                                if (ewBasedAndRequest.getAdditionalService() != null && ewBasedAndRequest.getAdditionalService().isSameDayRedirecting()) {
                                    basedList.add(ewBasedAndRequest);
                                }
                            } else {
                                if (ewBasedAndRequest.getAdditionalService() != null && ewBasedAndRequest.getAdditionalService().isSameDayRedirecting()) {
                                    requestList.add(ewBasedAndRequest);
                                }
                            }
                        } while (data.moveToNext());
                    }
                }

                // If a page fragment does not exist yet, its list is lost until the next load, and
                // only an error is logged.
                if (mAdapter.getBasedFragment() != null) {
                    mAdapter.getBasedFragment().setBasedList(basedList);
                } else {
                    Log.e(TAG, "BasedFragment == null");
                }

                if (mAdapter.getRequestFragment() != null) {
                    mAdapter.getRequestFragment().setRequestList(requestList);
                } else {
                    Log.e(TAG, "RequestFragment == null");
                }
            }
        } catch (Exception e) {
            // Any failure while reading rows or updating pages is printed and swallowed, leaving
            // the pages as they were.
            e.printStackTrace();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    @Override
    public void updateView() {

    }

    @Override
    public void updateExchangeStatus(int state) {

    }
}

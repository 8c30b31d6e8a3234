/*
 * A search-and-pick dialog base: the user types into one field, and a search runs from the search
 * button, the keyboard Done key, at once on each change, or 650 ms after typing stops. search()
 * swaps the list for a progress view and hands the text to the subclass's searchAction. The
 * subclass reports back through onNothingFound, onOneElementFound or onSomethingFound, which set
 * which view is shown; a single hit goes straight to mListener and closes the dialog. Subclass
 * hooks choose the title, input type, adapter and which trigger applies. Any pending delayed
 * search and the running request are dropped when the views are destroyed.
 */
package np.ua.awis_mobile.mvp.ew_create.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import javax.inject.Inject;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.util.ViewUtils;
import rx.Subscription;

public abstract class BaseEwCreateDialogFragment extends DialogFragment {

    /**
     * Debounce delay in milliseconds between the last keystroke and the delayed search.
     */
    private final int            REQUEST_TIME = 650;
    /**
     * One runnable instance is kept so that removeCallbacks can cancel exactly the post made by
     * runRequestRunnable.
     */
    private       Runnable       mRequestRunnable;
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the
     * fragment.
     */
    private final Handler        mHandler;
    protected     RecyclerView   mRecyclerView;
    protected     TextView       mTitle;
    protected     EditText       mEt;
    protected     View           mButtonsLayout;
    protected     View           mProgressBar;
    protected     TextView       mNothingFound;
    /**
     * Latest field text, updated on every change; subclasses compare it with a response's query so
     * late answers for older text are dropped.
     */
    private       String         mSearchedText;
    protected     View           mView;
    protected     RecyclerView.Adapter mAdapter;
    protected     OnItemClickListener mListener;
    /** The subclass's running search request, released before the next one and with the views. */
    protected     Subscription   mSearchSubscription;

    @Inject
    CommonRepository mCommonRepository;

    public BaseEwCreateDialogFragment() {
        mHandler = new Handler();
        mSearchedText = "";
        mRequestRunnable = this::search;
    }

    /**
     * The listener is set before show() so that results, including an instant single hit, have
     * somewhere to go.
     */
    public static void showDialog(BaseEwCreateDialogFragment fragment, FragmentManager fragmentManager,
                                  BaseEwCreateDialogFragment.OnItemClickListener listener, String tag) {
        fragment.setListener(listener);
        fragment.show(fragmentManager, tag);
    }

    @Override
    public void onDestroyView() {
        // Both the pending delayed search and the in-flight request are cancelled first, so
        // neither can call back into views that are about to go away.
        stopRequestRunnable();
        releaseSearch();
        super.onDestroyView();
    }

    protected void releaseSearch() {
        if (mSearchSubscription != null) {
            mSearchSubscription.unsubscribe();
            mSearchSubscription = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs in onCreate, before onCreateDialog, because subclasses use
        // mCommonRepository from searchAction.
        DaggerEventsComponent
                .builder()
                .appComponent(((Application) getActivity().getApplication()).getAppComponent())
                .build()
                .inject(BaseEwCreateDialogFragment.this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mView = getActivity().getLayoutInflater().inflate(R.layout.dialog_base_ew_create, null);

        mView.findViewById(R.id.search).setOnClickListener(v -> search());
        // The search button is hidden when the subclass asks for it, or when searching already
        // happens while typing.
        mView.findViewById(R.id.search).setVisibility(isNeedToHideSearchButton() || isNeedToRequestByTextChange() ? View.GONE : View.VISIBLE);

        mButtonsLayout = mView.findViewById(R.id.buttons_layout);
        // The in-layout buttons row is shown only when no dialog-level cancel button is added.
        mButtonsLayout.setVisibility(isNeedToShowCancelButton() ? View.GONE : View.VISIBLE);

        mView.findViewById(R.id.cancel_btn).setOnClickListener(v -> hideDialog());

        mEt = (EditText) mView.findViewById(R.id.et);
        mEt.setInputType(getInputType());

        mEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An immediate search on every change takes priority. Otherwise each change
                // cancels the pending search and re-posts it only if the text is long enough.
                // Example with the minimum of 3: typing "Kyi" posts a search, and typing "v"
                // within 650 ms cancels it and posts again, so one request goes out for "Kyiv".
                // Deleting back to two characters cancels without posting.
                mSearchedText = mEt.getText().toString();
                if (isNeedToRequestAfterTextChanged()) {
                    search();
                } else if (isNeedToRequestByTextChange()) {
                    stopRequestRunnable();
                    if (mSearchedText.length() >= getMinSearchedLength()) {
                        runRequestRunnable();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
        mProgressBar = mView.findViewById(R.id.progress);
        mNothingFound = (TextView) mView.findViewById(R.id.nothing_found);
        mTitle = (TextView) mView.findViewById(R.id.title);
        mTitle.setText(getTitleStringRed());

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = getAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // Done searches only for non-empty text, and search() still applies the minimum length.
        // Returning false for other actions leaves them to the system.
        mEt.setOnEditorActionListener((v, actionId, event) -> {
            String text = mEt.getText().toString();
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (!TextUtils.isEmpty(text)) {
                    search();
                    handled = true;
                }
            }
            return handled;
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(mView);
        if (isNeedToShowCancelButton()) {
            // The button only hides the keyboard; the AlertDialog closes itself after a button
            // click.
            builder.setPositiveButton(R.string.cancel, (dialog, which) -> {
                ViewUtils.hideKeyboard(mEt, getActivity());

            });
        }
        final Dialog dialog = builder.create();
        // A touch outside does not close the dialog, so the user cannot lose the typed query by
        // accident.
        dialog.setCanceledOnTouchOutside(false);
        // Called after every view field is bound, so overrides may use them.
        initUI();
        ViewUtils.showKeyboardInDialog(dialog);
        return dialog;
    }

    protected void hideDialog() {
        ViewUtils.hideKeyboard(mEt, getActivity());
        dismiss();
    }

    // Delays the search so that typing does not fire a request on every keystroke
    private void runRequestRunnable() {
        mHandler.postDelayed(mRequestRunnable, REQUEST_TIME);
    }

    private void stopRequestRunnable() {
        mHandler.removeCallbacks(mRequestRunnable);
    }

    /**
     * Hook run once from onCreateDialog; empty by default.
     */
    protected void initUI() {

    }

    /**
     * Text shorter than getMinSearchedLength() does nothing at all, leaving the current views as
     * they are.
     */
    protected void search() {
        String searchedText = mEt.getText().toString();
        if (searchedText.length() >= getMinSearchedLength()) {
            mNothingFound.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);

            searchAction(searchedText);
        }
    }

    /**
     * Results can arrive after the fragment is removed, so each result callback returns early
     * unless the fragment is still added.
     */
    protected void onNothingFound() {
        if (!isAdded() || isDetached()) {
            return;
        }
        mRecyclerView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mNothingFound.setVisibility(View.VISIBLE);
    }

    /**
     * A single match is picked at once without showing the list; mListener must already be set.
     */
    protected void onOneElementFound(Object element) {
        if (!isAdded() || isDetached()) {
            return;
        }
        ViewUtils.hideKeyboard(mEt, getActivity());
        mListener.onItemClickListener(element);
        dismiss();
    }

    /**
     * Shows the list and refreshes the adapter from the subclass's newly stored data.
     */
    protected void onSomethingFound() {
        if (!isAdded() || isDetached()) {
            return;
        }
        mNothingFound.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shared by the typing debounce and by search(); subclasses may lower or raise it.
     */
    protected int getMinSearchedLength() {
        return 3;
    }

    protected abstract void searchAction(String searchedText);

    protected abstract RecyclerView.Adapter getAdapter();

    protected abstract int getTitleStringRed();

    protected abstract int getInputType();

    protected abstract boolean isNeedToRequestByTextChange();

    /**
     * When true, each text change calls search() at once, with no delay; search() still enforces
     * the minimum length.
     */
    protected boolean isNeedToRequestAfterTextChanged() {
        return false;
    }

    protected boolean isNeedToShowCancelButton() {
        return true;
    }

    protected boolean isNeedToHideSearchButton() {
        return false;
    }

    public void setListener(BaseEwCreateDialogFragment.OnItemClickListener listener) {
        mListener = listener;
    }

    protected String getSearchedText() {
        return mSearchedText;
    }

    /**
     * Generic callback for the picked item; the base stores it as a raw type, so elements are
     * passed as plain objects.
     */
    public interface OnItemClickListener<T> {

        void onItemClickListener(T object);
    }
}

/*
 * Shows one stored task pattern and turns it into a new task. The pattern comes from the fragment
 * arguments in onCreate or, when the loader finishes, from the first cursor row. onResume then
 * copies its city, counterparty, address, contact and phone into the display fields and enables
 * numeric entry for quantity and weight. Pressing the activity's floating button builds a task
 * from those two numbers and posts it with the pattern through the injected repository on an IO
 * thread. On success it shows a toast, starts the update service and closes the activity; on
 * failure it shows a snackbar.
 */
package np.ua.awis_mobile.ui.fragment;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;

import javax.inject.Inject;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.custom.compound_edittext.CompoundEditText;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.storage.dbutil.AddressContract;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskPattern;
import np.ua.awis_mobile.storage.model.TmsTaskPost;
import np.ua.awis_mobile.ui.activity.BaseActivity;
import np.ua.awis_mobile.ui.dialog.CounterpartyDialog;
import np.ua.awis_mobile.util.AwisToast;
import np.ua.awis_mobile.util.SolutionUtils;
import np.ua.awis_mobile.util.ViewUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TaskPatternDetailFragment extends Fragment implements LoaderManager
        .LoaderCallbacks<Cursor> {

    public static final String TAG = TaskPatternDetailFragment.class.getSimpleName();
    /**
     * Argument key under which the caller passes the TaskPattern as a Parcelable.
     */
    public static final String ARG_ITEM_ID = "item_id";
    /**
     * Null until set from the arguments or the loader; onResume fills no fields while it is null,
     * and the button click passes it as it is to TmsTaskPost.
     */
    private TaskPattern pattern;

    /**
     * Set by Dagger in onCreate and used by the button click to create the task.
     */
    @Inject
    CommonRepository mClientProvider;
    private Unbinder unbinder;
    /**
     * Guards against opening the counterparty dialog twice; set in openDialog and cleared by the
     * dialog listener.
     */
    private boolean isDialogShowed;
    /**
     * Held so onDestroyView can unsubscribe from a pending create request.
     */
    private Subscription createTaskSubscription;

    @BindView(R.id.ce_city)
    CompoundEditText ceCity;
    @BindView(R.id.ce_partner)
    CompoundEditText cePartner;
    @BindView(R.id.ce_address)
    CompoundEditText ceAddress;
    @BindView(R.id.ce_contact_name)
    CompoundEditText ceContactName;
    @BindView(R.id.ce_phone)
    CompoundEditText cePhone;
    @BindView(R.id.ce_quantity)
    CompoundEditText ceQuantity;
    @BindView(R.id.ce_weight)
    CompoundEditText ceWeight;

    /**
     * Click handler for compound fields: only the partner field opens a picker, the counterparty
     * dialog, limited to the pattern's city and shown without its city choice.
     */
    private class GenericEditTextClickListener implements CompoundEditText.EditTextClickListener {
        private CompoundEditText view;

        private GenericEditTextClickListener(CompoundEditText view) {
            this.view = view;
        }

        @Override
        public void onEditTextClickListener() {
            switch (view.getId()) {
                case R.id.ce_partner:
                    openDialog(1);
                    break;
            }
        }

        // dialogType 1 opens the counterparty dialog
        private void openDialog(int dialogType) {
            if (!isDialogShowed) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                switch (dialogType) {
                    case 1:
                        CounterpartyDialog dialog = CounterpartyDialog.newInstance();
                        // pattern must be non-null here, or getCity throws.
                        dialog.addFilterCity(pattern.getCity());
                        setOnDialogListeners(dialog);
                        dialog.setShowCity(false);
                        dialog.show(fm, CounterpartyDialog.TAG);
                        break;
                }
                // Set after show so that a quick second tap stops at the guard above.
                isDialogShowed = true;
            }
        }
    }

    public TaskPatternDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must not be null here, so the fragment has to be created with an arguments
        // bundle, even one without ARG_ITEM_ID.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            pattern = getArguments().getParcelable(ARG_ITEM_ID);
        }
        // Injection runs before onCreateView, so mClientProvider is set by the time the button can
        // be pressed.
        DaggerEventsComponent.builder()
                .appComponent(((Application) getActivity().getApplication()).getAppComponent())
                .build().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_pattern_detail, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        ceQuantity.setHint(getActivity().getString(R.string.msg_enter_quantity_places));
        ceQuantity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the quantity keyboard moves focus to the weight field; returning false
                // still lets the default action run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ceWeight.requestFocusEditText();
                }
                return false;
            }
        });
        ceQuantity.setOnClearListener(new CompoundEditText.ClearListener() {
            @Override
            public void onClear() {
                // The clear button empties the text; the weight field gets the same handler below.
                ceQuantity.setText("");
            }
        });
        ceWeight.setHint(getActivity().getString(R.string.msg_enter_weight));
        ceWeight.setOnClearListener(new CompoundEditText.ClearListener() {
            @Override
            public void onClear() {
                ceWeight.setText("");
            }
        });
        // The button is looked up in the activity, not in rootView.
        setFabButton();
        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Queries the pattern table for rows whose patternId equals the selection argument;
            // the cursor is handled in onLoadFinished.
            return new CursorLoader(getActivity(),
                AddressContract.TaskPatternTable.CONTENT_URI,
                null,
                "patternId=?",
                    new String[]{ARG_ITEM_ID},
                null);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (pattern != null) {
            // The collapsing toolbar may be missing from the activity layout, but the BaseActivity
            // title is set either way, so the host must be a BaseActivity.
            CollapsingToolbarLayout appBarLayout = (CollapsingToolbarLayout) getActivity().findViewById(R.id.toolbar_layout);
            if (appBarLayout != null) {
                appBarLayout.setTitle(SolutionUtils.getPresentation(pattern.getCounterParty()));
            }
            ((BaseActivity) getActivity()).setToolbarTitleText(SolutionUtils
                    .getPresentation(pattern.getCounterParty()));
            ceCity.setText(SolutionUtils.getPresentation(pattern.getCity()));
            cePartner.setText(SolutionUtils.getPresentation(pattern.getCounterParty()));
            ceAddress.setText(SolutionUtils.getPresentation(pattern.getAddress()));
            ceContactName.setText(SolutionUtils.getPresentation(pattern.getContactName()));
            cePhone.setText(pattern.getPhoneNumber());
            ceQuantity.setEnabledEditText(true);
            ceWeight.setEnabledEditText(true);
            ceQuantity.setFocusableEditText(true);
            ceWeight.setFocusableEditText(true);
            // 2 is InputType.TYPE_CLASS_NUMBER, so both fields take numeric input.
            ceQuantity.setInputType(2);
            ceWeight.setInputType(2);
        }

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty cursor keeps the current pattern; otherwise the first row replaces it, and the
        // fields show it on the next onResume.
        if (data.getCount() > 0) {
            if (data.moveToFirst())
                pattern = new TaskPattern(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribing here means a pending request no longer reaches its success or error
        // callback once the view is gone.
        if (createTaskSubscription != null)
            createTaskSubscription.unsubscribe();
        if (unbinder != null)
            unbinder.unbind();
    }

    private void setFabButton() {
        FloatingActionButton fab = ((FloatingActionButton) getActivity().findViewById(R.id.fab));
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.hideKeyboard(ceQuantity, getActivity());
                Task task = new Task();
                // Quantity and weight are read as text and converted by parseToFloat; the other
                // task data comes from pattern through TmsTaskPost.
                task.setPlacesAmount(SolutionUtils.parseToFloat(ceQuantity.getText().toString()));
                task.setWeight(SolutionUtils.parseToFloat(ceWeight.getText().toString()));

                TmsTaskPost taskPost = new TmsTaskPost(task, pattern);
                // The request runs on the IO scheduler and its results are observed on the main
                // thread, where the toast, snackbar and finish calls run.
                createTaskSubscription = mClientProvider.createTmsTask(taskPost)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(newTask -> {
                            AwisToast.makeText(getActivity(), R.string.msg_task_created,
                                    -1).showOK();
                            ((Application) getActivity().getApplication()).startUpdateService();
                            getActivity().finish();
                        }, (e) -> {
                            // The message is the error text followed directly by the exception
                            // message.
                            Snackbar.make(view, getActivity().getString
                                    (R.string.msg_error_creating) + e.getMessage(), Snackbar
                                    .LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }) ;
            }
        };
        fab.setOnClickListener(onClickListener);

    }

    /**
     * A new dialog gets the listener directly; with null, the counterparty dialog is looked up by
     * tag and the listener is re-attached only when the dialog's parent tag equals this fragment's
     * TAG.
     */
    private void setOnDialogListeners(DialogFragment dialogFragment) {
        final FragmentManager fm = getActivity().getSupportFragmentManager();

        if (dialogFragment == null || dialogFragment instanceof CounterpartyDialog) {
            CounterpartyDialog.OnDialogDoneListener listener = new CounterpartyDialog
                    .OnDialogDoneListener() {
                @Override
                public void onDialogDone(boolean isOK, HashMap<String, Object> dates, String
                        fragmentTag) {
                            // Clearing the flag lets the partner field open the dialog again; the
                            // selection data passed in is not read.
                            isDialogShowed = false;
                            Toast.makeText(getActivity(), "Teste", Toast.LENGTH_SHORT).show();
                }
            };
            if (dialogFragment == null) {
                CounterpartyDialog dialog = (CounterpartyDialog) fm.findFragmentByTag
                        (CounterpartyDialog.TAG);
                if (dialog != null && dialog.getParentTag().equals(TAG))
                    dialog.setOnDialogDoneListener(listener, TAG);
            } else
                ((CounterpartyDialog) dialogFragment).setOnDialogDoneListener(listener,
                        TAG);
        }
    }
}

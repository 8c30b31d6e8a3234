/*
 * Shows the stored problem tasks in a list that supports swipe and drag, fed by a cursor loader
 * that is restarted in onResume and destroyed in onStop. Tapping a row's action button opens a
 * dialog whose actions depend on the task's mode: closing the waybill again, printing a cheque,
 * reversing a transaction or removing the task. Each action hands work to the host activity's
 * presenter, which reports back through one shared listener that reloads the list and hides the
 * progress dialog. A payment view model is observed so that a successful payment closes the
 * selected waybill and some error codes open photo validation instead. Lifecycle callbacks cast
 * the host activity to RouteBaseActivity and its presenter to RouteBasePresenter without checking,
 * so the host must be of those types.
 */
package np.ua.awis_mobile.mvp.route.problem_task;

import android.database.Cursor;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.di.module.DbModule;
import np.ua.awis_mobile.mvp.np_validate.PaymentNovaPayVm;
import np.ua.awis_mobile.mvp.np_validate.config.VdDescriptionType;
import np.ua.awis_mobile.mvp.np_validate.validate.photo.ValidatePhotosActivity;
import np.ua.awis_mobile.mvp.route.base.RouteBaseActivity;
import np.ua.awis_mobile.mvp.route.base.RouteBasePresenter;
import np.ua.awis_mobile.mvp.route.main.OnLinkedViewInteraction;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillDocument;
import np.ua.awis_mobile.network.model.document.express_waybill.MassExpressWaybill;
import np.ua.awis_mobile.network.model.document.express_waybill.delivery_confirmation.DeliveryConfirmation;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.network.model.nova_pay.PaymentNovaPayRequest;
import np.ua.awis_mobile.storage.dbutil.AddressContract;
import np.ua.awis_mobile.storage.model.ProblemTask;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskCost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the loader callbacks for the list, as the adapter's action button listener, and as an
 * OnLinkedViewInteraction whose two methods do nothing here.
 */
public class ProblemTaskFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor>,
        OnLinkedViewInteraction,
        ProblemTaskAdapter.OnActionButtonClickListener {

    public static final String TAG = ProblemTaskFragment.class.getName();

    /**
     * Callback that is handed to the presenter by every dialog action so the fragment learns when
     * the action has finished.
     */
    public interface OnActionSuccessListener {
        void onActionSuccess();
    }

    /**
     * Posts its work to the UI thread, so it behaves the same whichever thread calls it. It
     * restarts loader 3 so removed or changed problem tasks show up at once, then hides the
     * progress dialog that each action shows before it starts.
     */
    private OnActionSuccessListener mListener = () -> {
            getActivity().runOnUiThread(() -> {
                getActivity().getSupportLoaderManager().restartLoader(3, null, this);
                ((RouteBaseActivity) getActivity()).dismissProgressDialog();
            });
    };

    /**
     * Set in onCreate. It supplies the DI component, the current user, the NovaPay mode flag and
     * the MRRO helper.
     */
    private Application mApp;

    private RecyclerView mRecyclerView;
    /**
     * Outermost adapter after drag and swipe wrapping. It is the one given to the RecyclerView and
     * must be freed with WrapperAdapterUtils in onDestroyView.
     */
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Inner adapter that holds the cursor. It is nulled in onDestroyView so that later loader
     * callbacks skip updating it.
     */
    private ProblemTaskAdapter mAdapter;
    private TextView mEmptyView;

    /**
     * The three managers are created in setSwipeAbleRecyclerView and released, then nulled, in
     * onDestroyView.
     */
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerViewSwipeManager mRecyclerViewSwipeManager;
    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;

    private PaymentNovaPayVm mPaymentNovaPayVm;
    /**
     * Problem task the payment observers act on. Each observer checks it for null, logs and stops
     * if it is null.
     */
    private ProblemTask mSelectedProblemTask;

    /**
     * Shared parser for the delivery confirmation JSON in the dialog actions.
     */
    private Gson mGson;

    /**
     * Runs the delayed presenter calls. onDestroyView clears its queue so none of them run after
     * the view is gone.
     */
    private Handler mHandler;

    /**
     * The view model is set up here and not in onCreate because its observers use
     * getViewLifecycleOwner, which is only available once the view exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needs getView(), which is not null by this point.
        setSwipeAbleRecyclerView();
        mEmptyView = view.findViewById(R.id.empty_view);

        initPaymentNovaPayVm();
    }

    private void initPaymentNovaPayVm() {

        // Scoped to this fragment, so the same instance survives configuration changes.
        mPaymentNovaPayVm = ViewModelProviders.of(this).get(PaymentNovaPayVm.class);

        // Injects the view model's dependencies from the application component plus a new
        // DbModule, before any observer can trigger work.
        DaggerEventsComponent.builder().appComponent(mApp.getAppComponent())
                .dbModule(new DbModule())
                .build()
                .inject(mPaymentNovaPayVm);

        // Only a true value does anything. Then the selected task's waybill is closed, or, with no
        // selected task, the progress dialog is simply hidden.
        mPaymentNovaPayVm.isPaymentSuccessful().observe(getViewLifecycleOwner(), isSuccessful -> {
            if (isSuccessful) {
                if (mSelectedProblemTask != null) {
                    closeEwAfterNovapay();
                } else {
                    Log.e(TAG, "initPaymentNovaPayVm-isPaymentSuccessful|mSelectedProblemTask == null");
                    ((RouteBaseActivity) getActivity()).dismissProgressDialog();
                }
            }
        });

        // Any error text ends the running action: hide the progress dialog, then show the error.
        mPaymentNovaPayVm.getErrorText().observe(getViewLifecycleOwner(), error -> {
            ((RouteBaseActivity) getActivity()).dismissProgressDialog();

            ((RouteBaseActivity) getActivity()).showErrorDialog(error);
        });

        // Code 26 only hides the progress dialog. Codes 9, 21 and 23 also start photo validation
        // when the selected task and its stored Task exist. Any other code is ignored here.
        mPaymentNovaPayVm.getErrorCode().observe(getViewLifecycleOwner(), code -> {
            if (code == 26) {
                ((RouteBaseActivity) getActivity()).dismissProgressDialog();
            } else if (code == 9
                    || code == 21
                    || code == 23) {
                ((RouteBaseActivity) getActivity()).dismissProgressDialog();

                if (mSelectedProblemTask != null) {
                    // Looks up the Task row by the problem task's id. A null result is handled
                    // below by logging and hiding the progress dialog.
                    Task task = ((RouteBasePresenter) ((RouteBaseActivity) getActivity()).getPresenter())
                            .mDbProvider.getTaskByIdWithoutException(mSelectedProblemTask.getTaskId());
                    if (task != null) {

                        Gson gson = new Gson();
                        // Rebuilds the stored payment request from JSON and marks scans as taken
                        // before passing it to photo validation.
                        PaymentNovaPayRequest request
                                = gson.fromJson(mSelectedProblemTask.getPaymentNovapayRequestJson(),
                                PaymentNovaPayRequest.class);
                        request.setScansTaken(true);

                        // Parses the description types one element at a time. A JSONException
                        // stops parsing and keeps what was parsed so far. For example, text that
                        // is not a JSON array throws in the constructor and leaves the list empty.
                        ArrayList<VdDescriptionType> vdDescriptionTypeList = new ArrayList<>();
                        try {
                            String json = mSelectedProblemTask.getVdDescriptionTypeListJson();
                            JSONArray array = new JSONArray(json);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jObj = array.getJSONObject(i);
                                VdDescriptionType type = gson.fromJson(jObj.toString(),
                                        VdDescriptionType.class);
                                vdDescriptionTypeList.add(type);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Photo validation starts only when at least one description type was
                        // parsed. Otherwise the case is only logged, and the progress dialog was
                        // already dismissed above.
                        if (vdDescriptionTypeList.size() > 0) {

                            // Started for a result on the activity, so the result arrives there
                            // and not in this fragment. The last argument is passed as an empty
                            // string.
                            ValidatePhotosActivity.startActivityForResult(getActivity(),
                                    vdDescriptionTypeList,
                                    mApp.getUser_2().getUserName(),
                                    mSelectedProblemTask.getContactPerson(),
                                    task.getDocumentRef(),
                                    request,
                                    true,
                                    mSelectedProblemTask.getDocumentNumber(),
                                    mSelectedProblemTask.getTransactionId(),
                                    mSelectedProblemTask.getTransactionSn(),
                                    "");
                        } else {
                            Log.e(TAG, "initPaymentNovaPayVm-errorCode|vdDescriptionTypeList.size == 0");
                        }
                    } else {
                        Log.e(TAG, "initPaymentNovaPayVm|task == null");
                        ((RouteBaseActivity) getActivity()).dismissProgressDialog();
                    }
                } else {
                    Log.e(TAG, "initPaymentNovaPayVm-errorCode|mSelectedProblemTask == null");
                }
            }
        });
    }

    /**
     * Builds a request for one waybill that carries the selected task's delivery confirmation and
     * asks the presenter to close it. It needs both the Task row and its TaskCost; if either is
     * missing it logs and hides the progress dialog, and no request is sent.
     */
    private void closeEwAfterNovapay() {
        RouteBasePresenter presenter = (RouteBasePresenter) ((RouteBaseActivity) getActivity()).getPresenter();

        MassExpressWaybill massExpressWaybill = new MassExpressWaybill();

        massExpressWaybill.setDeliveryConfirmation(new Gson().fromJson(
                mSelectedProblemTask.getDeliveryConfirmationJson(),
                DeliveryConfirmation.class));

        // The Task is needed for the document ref and number; the cost is looked up by document
        // number, not by task id.
        Task task = presenter.mDbProvider.getTaskByIdWithoutException(mSelectedProblemTask.getTaskId());
        if (task != null) {
            TaskCost taskCost = presenter.mDbProvider.getCostByTask(task.getDocumentNumber());
            if (taskCost != null) {
                // The task's update time is stamped before it is handed to the presenter.
                task.setUpdateTime(System.currentTimeMillis());
                // The waybill is referenced by fixed type strings plus the task's document ref and
                // number, and wrapped as the only entry of the list.
                Ref ref = new Ref("Ref", "Document.ExpressWaybill",
                        task.getDocumentRef(), task.getDocumentNumber());
                ArrayList<ExpressWaybillDocument> list = new ArrayList<>();
                list.add(new ExpressWaybillDocument(ref));
                massExpressWaybill.setListExpressWayBills(list);
                // Passes the two flags as true then false.
                presenter.closeExpressWayBillsNovaPay(massExpressWaybill, task,
                        taskCost, true, false);
            } else {
                Log.e(TAG, "closeEwAfterNovapay|taskCost == null");
                ((RouteBaseActivity) getActivity()).dismissProgressDialog();
            }
        } else {
            Log.e(TAG, "closeEwAfterNovapay|task == null");
            ((RouteBaseActivity) getActivity()).dismissProgressDialog();
        }
    }

    /**
     * The Handler binds to the looper of the thread running onCreate, which is the main thread, so
     * the delayed actions run on the UI thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApp = (Application) getActivity().getApplication();

        mHandler = new Handler();

        mGson = new Gson();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_problem_task, container, false);
    }

    /**
     * Reloads the list every time the fragment comes back to the foreground. It is paired with
     * destroyLoader in onStop, which stops updates while the fragment is hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().getSupportLoaderManager().restartLoader(3, null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getSupportLoaderManager().destroyLoader(3);
    }

    /**
     * Releases in this order: the three managers, then the RecyclerView's animator and adapter,
     * then the wrapper chain.
     */
    @Override
    public void onDestroyView() {
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }

        if (mRecyclerViewSwipeManager != null) {
            mRecyclerViewSwipeManager.release();
            mRecyclerViewSwipeManager = null;
        }

        if (mRecyclerViewTouchActionGuardManager != null) {
            mRecyclerViewTouchActionGuardManager.release();
            mRecyclerViewTouchActionGuardManager = null;
        }

        if (mRecyclerView != null) {
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }

        // Drops any delayed presenter call still pending, so none of them touch a fragment whose
        // view is gone.
        mHandler.removeCallbacksAndMessages(null);

        ((RouteBasePresenter) ((RouteBaseActivity) getActivity()).getPresenter()).removeOnActionSuccessListener();

        // With the adapter null, onLoadFinished and onLoaderReset leave the list alone.
        mAdapter = null;

        mLayoutManager = null;

        super.onDestroyView();
    }

    /**
     * Builds the list: the inner adapter is wrapped for dragging, then for swiping, and the
     * outermost wrapper goes to the RecyclerView. The managers attach to it in the order guard,
     * swipe, drag.
     */
    private void setSwipeAbleRecyclerView() {
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(getActivity());
        // Starts with no cursor; onLoadFinished supplies one.
        mAdapter = new ProblemTaskAdapter(null, getActivity(), this);

        // touch guard manager  (this class is required to suppress scrolling while swipe-dismiss animation is running)
        mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager.setEnabled(true);

        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // The cast needs this drawable resource to be a nine-patch; any other drawable type throws
        // ClassCastException.
        final NinePatchDrawable dragShadowDrawable = (NinePatchDrawable) ContextCompat.getDrawable(getActivity(),
                R.drawable.material_shadow_z3);
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable(dragShadowDrawable);

        // swipe manager
        mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();

        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mAdapter);      // wrap for dragging
        mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(mWrappedAdapter);      // wrap for swiping

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mWrappedAdapter);  // requires *wrapped* adapter

        mRecyclerViewTouchActionGuardManager.attachRecyclerView(mRecyclerView);
        mRecyclerViewSwipeManager.attachRecyclerView(mRecyclerView);
        mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);
    }

    /**
     * Ignores id and args. It queries every column and every row of the problem task table, with
     * no sort order given.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), AddressContract.ProblemTaskTable.CONTENT_URI,
                null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only loader 3 updates the list. The empty view is shown when the cursor is null or has 0
        // rows, and hidden for 1 or more.
        if (loader.getId() == 3) {
            if (mAdapter != null) {
                mAdapter.updateCursor(data);
                mEmptyView.setVisibility(data != null && data.getCount() > 0 ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Takes the cursor away from the adapter so it never reads one the loader has closed.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mAdapter != null) {
            mAdapter.updateCursor(null);
        }
    }

    @Override
    public void updateView() {
    }

    @Override
    public void updateExchangeStatus(int status) {
    }

    /**
     * Shows the dialog at once with only a Back button, then wires its controls by the task's
     * mode. For an unknown mode it only logs, so the dialog offers nothing but Back.
     */
    @Override
    public void onActionButtonClick(ProblemTask task) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_problem_action, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView action2 = (TextView) view.findViewById(R.id.action_2_textView);
        View action1 = view.findViewById(R.id.action_1_button);
        View action1_layout = view.findViewById(R.id.action_1_layout);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setNeutralButton(R.string.title_back, null);
        AlertDialog dialog = builder.show();

        RouteBasePresenter presenter = (RouteBasePresenter) ((RouteBaseActivity) getActivity()).getPresenter();

        // Transaction succeeded. Action 1 tries to close the waybill again, and the second row
        // (labelled reverse) removes the problem task.
        if (task.getMode() == ProblemTask.MODE_TRANSACTION_SUCCESS) {
            title.setText(R.string.problem_close_ew);

            action1.setOnClickListener(v -> {

                // In NovaPay mode the stored Task must exist. The progress dialog shows and the
                // menu closes at once, while the presenter call runs 500 ms later through
                // mHandler, so onDestroyView can still cancel it.
                if (mApp.isNovaPayMode()) {
                    Task t = presenter.mDbProvider.getTaskByIdWithoutException(task.getTaskId());
                    if (t != null) {
                        DeliveryConfirmation deliveryConfirmation = mGson.fromJson(task.getDeliveryConfirmationJson(),
                                DeliveryConfirmation.class);
                        ((RouteBaseActivity) getActivity()).showProgressDialog(false);
                        dialog.dismiss();
                        List<Task> tasks = new ArrayList<>();
                        tasks.add(t);
                        // Saved sums and the success listener are set before
                        // processCloseExpressWaybills, so the presenter has them when closing
                        // finishes.
                        mHandler.postDelayed(() -> {
                            presenter.setSavedSum(task.getServiceSum(), task.getStorageSum(),
                                    task.getOtherSum(), task.isPaymentControl());
                            presenter.setOnActionSuccessListener(mListener);
                            presenter.processCloseExpressWaybills(tasks,
                                    deliveryConfirmation,
                                    task.isCardPayment(),
                                    true);
                        }, 500);
                    } else {
                        Log.e(TAG, "onActionButtonClick;task == null;taskId:" + task.getTaskId());
                        Toast.makeText(getActivity(), R.string.ew_not_found, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Outside NovaPay mode a connected MRRO is needed. The masked card number
                    // comes from the cheque map, which must hold a String under that key or the
                    // cast throws.
                    if (mApp.getMrroHelper().isMrroConnected()) {

                        ((RouteBaseActivity) getActivity()).showProgressDialog(false);

                        DeliveryConfirmation deliveryConfirmation = new Gson().fromJson(task.getDeliveryConfirmationJson(),
                                DeliveryConfirmation.class);

                        presenter.setMiniPosInfo((String) task.getChequeMap().get("masked_pan"),
                                task.getTransactionId(),
                                task.getTransactionSn());

                        // Here the listener is passed straight to the presenter call instead of
                        // being set beforehand, and the call runs at once, not delayed.
                        presenter.doInitCloseExpressWaybills(task.getTaskId(),
                                deliveryConfirmation,
                                task.isPaymentConfirmation(),
                                task.isCardPayment(),
                                mListener,
                                true);

                        dialog.dismiss();
                    } else {
                        // Without an MRRO connection, a RouteBaseActivity handles it through
                        // mrroAction; any other host just gets a toast.
                        if (getActivity() instanceof RouteBaseActivity) {
                            ((RouteBaseActivity) getActivity()).mrroAction();
                        } else {
                            Toast.makeText(getActivity(), R.string.mrro_not_connected, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            action2.setText(R.string.problem_reverse);
            // Removal needs no MRRO or NovaPay checks; the listener reloads the list once the
            // presenter is done.
            action1_layout.setOnClickListener(v -> {
                presenter.removeProblemTask(task, mListener);
                dialog.dismiss();
            });
        } else if (task.getMode() == ProblemTask.MODE_PAYMENT_EWALLET) {
            title.setText(R.string.problem_print_mrro_cheque);
            action1.setOnClickListener(v -> {
                if (mApp.getMrroHelper().isMrroConnected()) {
                    Task t = presenter.mDbProvider.getTaskByIdWithoutException(task.getTaskId());
                    if (t != null) {
                        DeliveryConfirmation deliveryConfirmationType = mGson.fromJson(task.getDeliveryConfirmationJson(),
                                DeliveryConfirmation.class);
                        ((RouteBaseActivity) getActivity()).showProgressDialog(false);
                        dialog.dismiss();
                        mHandler.postDelayed(() -> {

                            // The waybill ref is built inside the delayed call from the Task found
                            // before the delay.
                            Ref ref = new Ref("Ref", "Document.ExpressWaybill",
                                    t.getDocumentRef(), t.getDocumentNumber());

                            presenter.setSavedSum(task.getServiceSum(), task.getStorageSum(), task.getOtherSum(), task.isPaymentControl());

                            presenter.setOnActionSuccessListener(mListener);
                            // Passes both the total sum and the storage sum together with the card
                            // payment flag.
                            presenter.doPrintMrroCheque(deliveryConfirmationType, task.getTaskId(), ref,
                                    task.getAllSum(), task.getStorageSum(), task.isCardPayment(),
                                    true);
                        }, 500);
                    } else {
                        Log.e(TAG, "onActionButtonClick;task == null;taskId:" + task.getTaskId());
                        Toast.makeText(getActivity(), R.string.ew_not_found, Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (getActivity() instanceof RouteBaseActivity) {
                        ((RouteBaseActivity) getActivity()).mrroAction();
                    } else {
                        Toast.makeText(getActivity(), R.string.mrro_not_connected, Toast.LENGTH_LONG).show();
                    }
                }
            });
            action1_layout.setVisibility(View.GONE);
        } else if (task.getMode() == ProblemTask.MODE_MASS_CLOSING) {
            title.setText(R.string.ew_closing_title_button);
            action1.setOnClickListener(v -> {
                Task t = presenter.mDbProvider.getTaskByIdWithoutException(task.getTaskId());
                if (t != null) {
                    DeliveryConfirmation deliveryConfirmation = mGson.fromJson(task.getDeliveryConfirmationJson(),
                            DeliveryConfirmation.class);
                    ((RouteBaseActivity) getActivity()).showProgressDialog(false);
                    dialog.dismiss();
                    List<Task> tasks = new ArrayList<>();
                    tasks.add(t);
                    mHandler.postDelayed(() -> {
                        presenter.setSavedSum(task.getServiceSum(), task.getStorageSum(), task.getOtherSum(), task.isPaymentControl());
                        presenter.setOnActionSuccessListener(mListener);
                        presenter.processCloseExpressWaybills(tasks,
                                deliveryConfirmation,
                                task.isCardPayment(),
                                true);
                    }, 500);
                } else {
                    Log.e(TAG, "onActionButtonClick;task == null;taskId:" + task.getTaskId());
                    Toast.makeText(getActivity(), R.string.ew_not_found, Toast.LENGTH_LONG).show();
                }
            });
            action1_layout.setVisibility(View.GONE);
        } else if (task.getMode() == ProblemTask.MODE_PAYMENT_REJECTED) {
            title.setText(R.string.problem_reverse);
            action1.setOnClickListener(v -> {
                ((RouteBaseActivity) getActivity()).showProgressDialog(false);
                presenter.doReverseTransaction(task, mListener);
                dialog.dismiss();
            });
        } else {
            Log.e(TAG, "onActionButtonClick;unknown type:" + task.getMode());
        }
    }
}

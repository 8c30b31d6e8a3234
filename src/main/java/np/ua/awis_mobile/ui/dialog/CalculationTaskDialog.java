package np.ua.awis_mobile.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.util.Pair;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.custom.compound_edittext.CompoundEditText;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.db.TaskRequestForTransportationRepository;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskCost;
import np.ua.awis_mobile.util.PaymentSumCalculator;

/**
 * Shows the total to collect for a group of tasks and reports to the host whether it was paid in
 * cash. Sums are recomputed from mCost and the transportation request BC sums on every onStart.
 */
public class CalculationTaskDialog extends DialogFragment implements View.OnClickListener {

    private static final String ARG_TASKS_KEY = "tasks_key";

    private ArrayList<Task> mTasks;
    private ArrayList<String> mTasksIds;
    private ArrayList<TaskCost> mCost;
    private ArrayList<String> mTaskNumbersToDisplayList;

    private static final String ARG_COST_KEY = "additional_cost_key";
    private static final String ARG_TASKS = "tasks_ids";
    public static final String TAG = CalculationTaskDialog.class.getCanonicalName();
    private Dialog dialog;

    private CompoundEditText ctClientGaveMoney;
    private Button btnCash;
    /**
     *  isDelivery indicates whether it is delivery or not,
     *  the sums for services and other are shown only for delivery */
    private boolean isDelivery = false;

    /**
     * Shows the change to return to the client
     */
    private CompoundEditText ctChange;
    private float sumForAll;
    private float sumForServices;
    private float sumForOther;

    /**
     *  Shows what types of payment is displayed to the client
     */
    private DisplayPaymentType mDisplayPaymentType = DisplayPaymentType.Empty;

    private enum DisplayPaymentType{
        Empty,
        WithoutElectronicMoney,
        WithElectronicMoney,
        Both,
    }

    private Button btnNonCash;

    /**
     * Each pair is split into two lists with the same index order, so mTasks.get(i) belongs with
     * mCost.get(i). taskIds is kept separately and used only for the BC sums.
     */
    public static CalculationTaskDialog newInstance(final List<Pair<Task, TaskCost>> tasks, ArrayList<String> taskIds) {
        final CalculationTaskDialog fragment = new CalculationTaskDialog();
        final ArrayList<Task> tasksList = new ArrayList<Task>();
        final ArrayList<TaskCost> costList = new ArrayList<TaskCost>();
        for (Pair<Task, TaskCost> pair : tasks){
            tasksList.add(pair.first);
            costList.add(pair.second);
        }

        final Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_TASKS_KEY, tasksList);
        args.putParcelableArrayList(ARG_COST_KEY, costList);
        args.putSerializable(ARG_TASKS, taskIds);
        fragment.setArguments(args);
        return fragment;
    }

    public interface OnCalcDlgListener {
        /**
         * Called when the dialog view is destroyed without a confirmed calculation
         */
        public void onCalculationCancel();

        /**
         *  On click action
         * @param isPaid - indicates whether the task is paid for
         * @param sumForAllWidthPayments - total sum for all tasks
         */
        public void onCalculationDone(final boolean isPaid, final float sumForAllWidthPayments);
    }

    private boolean ignoreTaskCancel = false;

    private OnCalcDlgListener listener;


    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnCalcDlgListener, or this cast throws
        // ClassCastException. setListener can replace it later.
        listener = (OnCalcDlgListener) activity;
    }


    @Override
    public void onDestroyView() {
        // Only the cash button sets ignoreTaskCancel. After cancel or back, the listener gets
        // onCalculationDone(false, …) first, and then onCalculationCancel here.
        if (!ignoreTaskCancel && !getActivity().isChangingConfigurations()) {
            listener.onCalculationCancel();
        }
        super.onDestroyView();
    }

    public OnCalcDlgListener getListener() {
        return listener;
    }

    public void setListener(final OnCalcDlgListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained, so the lists and sums survive a configuration change without
        // onCreate running again.
        setRetainInstance(true);

        if (getArguments() != null) {
            mTasks = getArguments().getParcelableArrayList(ARG_TASKS_KEY);
            mCost = getArguments().getParcelableArrayList(ARG_COST_KEY);
            mTasksIds = (ArrayList<String>) getArguments().getSerializable(ARG_TASKS);

            //fill the list of orders for display
            mTaskNumbersToDisplayList = new ArrayList<>();
            DataBaseRepository repo = new DataBaseRepository(getActivity());

            // Each cost contributes its own document number, followed by the numbers of its paired
            // return costs. Paired numbers with no matching cost in the database are logged and
            // left out.
            for (TaskCost taskCost : mCost){
                /** we display the number for each order from the mass,
                 * but check if there is a return,
                 * then need to display the number of this request as well
                 */
                mTaskNumbersToDisplayList.add(taskCost.getDocumentNumber());
                /**  Getting a number for return from the database*/
                if (taskCost.getPairedTaskCostDocumentNumberList().size() > 0){
                    for (String documentNumber : taskCost.getPairedTaskCostDocumentNumberList()){
                        final TaskCost cargoReturnTaskCost = repo.getCostByDocumentNumber(documentNumber);
                        if (cargoReturnTaskCost != null) {
                            mTaskNumbersToDisplayList.add(cargoReturnTaskCost.getDocumentNumber());
                        } else {
                            Log.e(TAG, "cargoReturnTaskCost == null;id:" + documentNumber);
                        }
                    }
                }
            }

        }

        if (mTasks != null && mTasks.size() > 0) {
            // Only the first task's type is checked, so the whole group is treated as delivery or
            // non-delivery together.
            isDelivery = mTasks.get(0).getType().equals(PredefinedValues.TMSDeliveringAndPicking.DELIVERING.getRef().getId());
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_calculation, null));
        dialog = builder.create();
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            // Back closes the dialog as not paid, with the current total.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                getListener().onCalculationDone(false, sumForAll);
                dialog.dismiss();
                return true;
            }
            return false;
        });
        // With touch outside disabled, the dialog closes only through the buttons or the back key.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;

    }

    @Override
    public void onStart() {
        super.onStart();

        // Getting views
        final Button cancel = (Button) dialog.findViewById(R.id.btn_select_cancel);
        btnNonCash = (Button) dialog.findViewById(R.id.btn_non_cash);
        btnCash = (Button) dialog.findViewById(R.id.btn_cash);
        tvQuantityEWs = (TextView) dialog.findViewById(R.id.tvEWWithCash);
        tvSumForServices = (TextView) dialog.findViewById(R.id.tvSumForServices);
        tvSumForOther = (TextView) dialog.findViewById(R.id.tvSumForOther);
        tvSumForAll = (TextView) dialog.findViewById(R.id.tvSumForAll);

        ctClientGaveMoney = (CompoundEditText) dialog.findViewById(R.id.ctClientGaveMoney);
        ctChange = (CompoundEditText) dialog.findViewById(R.id.ctChange);

        //set listeners
        btnCash.setOnClickListener(this);
        btnNonCash.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // This must run before setViewComponents. setGaveMoney always enables the input, and
        // setViewComponents disables it again when the total is zero.
        setGaveMoney();
        setViewComponents();

    }

    /**
     * Initializes and process UI elements
     */
    private void setViewComponents()  {

        setPaymentSums();
        btnCash.setText(R.string.title_ok);
        btnNonCash.setVisibility(View.GONE);

        // Nothing is due when the total is zero, so the received-money input is locked.
        if (sumForAll == 0){
            ctClientGaveMoney.setEnabledEditText(false);
        }
        btnNonCash.setEnabled(true);

        /** Set quantity and sum for all **/
        tvQuantityEWs.setText(String.valueOf(mTasks.size()));
        // Builds the pattern "###.##". For example, 125.456 shows as "125.46" and 100.0 shows as
        // "100". Separators follow the default locale.
        int numberOfDecimalPlaces = 2;
        tvSumForAll.setText(
                String.format(getString(R.string.UAH_all), new DecimalFormat("###." + (numberOfDecimalPlaces>0 ? (new String(new char[numberOfDecimalPlaces])).replace('\0','#') : "")).format(sumForAll)));

        boolean isExistsControlledPayment = false;
        boolean isExistsNotControlledPayment = false;

        /** Display information about what types of payments are present in the group of orders */
        for (TaskCost cost : mCost){
            /** Controlled cash */
            if (!isExistsControlledPayment && cost.isPaymentControl()){
                // Each flag turns true once any cost of that kind has a positive other price.
                // After that, the flag is not re-evaluated for later costs.
                isExistsControlledPayment = PaymentSumCalculator.getFinalOtherPriceWithPayment(cost, getActivity()) > 0;
            }
            /** Is it isExistsNotControlledPayment */
            if (!isExistsNotControlledPayment && !cost.isPaymentControl()){
                isExistsNotControlledPayment = PaymentSumCalculator.getFinalOtherPriceWithPayment(cost, getActivity()) > 0;
            }

        }

        if (isDelivery) {
            /** We fill these fields with actual information only if it is delivery **/

            //noinspection deprecation
            tvSumForServices.setText(String.format(getString(R.string.UAH_services), new DecimalFormat("###." + (numberOfDecimalPlaces>0 ? (new String(new char[numberOfDecimalPlaces])).replace('\0','#') : "")).format(sumForServices)));

            /** Adjust the display of the sum of other
             *  Should not display the line in case there is no value !!!
             *  Should also take into account whether the payment is controlled*/
            if (!isExistsControlledPayment && !isExistsNotControlledPayment) {
                tvSumForOther.setVisibility(View.GONE);
            } else if (sumForOther > 0){
                //noinspection deprecation
                tvSumForOther.setText(String.format(
                        getString(isExistsControlledPayment && isExistsNotControlledPayment ? R.string.UAH_other_sum :
                                (
                                        isExistsControlledPayment ?   R.string.UAH_control_payment : R.string.UAH_money_transfer
                                )
                        ), new DecimalFormat("###." + (numberOfDecimalPlaces>0 ? (new String(new char[numberOfDecimalPlaces])).replace('\0','#') : "")).format(sumForOther)));

            } else {
                tvSumForOther.setVisibility(View.GONE);
            }
        } else {
            tvSumForServices.setVisibility(View.GONE);
            tvSumForOther.setVisibility(View.GONE);
        }


        /** Display the list of Numbers for the orders too */
        TextView tvNumbers = (TextView)dialog.findViewById(R.id.ewNumbers);
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < mTaskNumbersToDisplayList.size(); i++){
            stringBuilder.append(mTaskNumbersToDisplayList.get(i));
            // If this is not the last item, add a comma
            if (i < mTaskNumbersToDisplayList.size() - 1) {
                stringBuilder.append(", ");
            }
        }
        tvNumbers.setText(stringBuilder.toString());

    }

    private TextView tvQuantityEWs;
    private TextView tvSumForOther;
    private TextView tvSumForAll;
    private TextView tvSumForServices;

    /**
     * Get actual final prices for services and other details for all orders
     */
    private void setPaymentSums() {
        // sumForAll is reassigned before the BC sums are added, so repeated onStart calls do not
        // accumulate them. The services and other sums exclude BC sums.
        sumForAll = PaymentSumCalculator.getFinalPriceForGroup(mCost, getActivity());
        sumForServices = PaymentSumCalculator.getFinalServicesPriceWithPaymentForGroup(mCost, getActivity());
        sumForOther = PaymentSumCalculator.getFinalOtherPriceWithPaymentForGroup(mCost, getActivity());

        /**
         * Also add the BC sums of the transportation requests for each task
         */
        TaskRequestForTransportationRepository requestForTransportationRepository = TaskRequestForTransportationRepository.getInstance(getActivity().getContentResolver());
        // mTasksIds must not be null here, or the loop throws NullPointerException.
        for (String id : mTasksIds){
            final float bcSums = requestForTransportationRepository.getBcSums(id);
            sumForAll += bcSums;
        }
    }

    /**
     * Shows a controls for Money client gave to courier
     */
    public void setGaveMoney() {
        ctClientGaveMoney.requestFocus();
        ctClientGaveMoney.setFocusableEditText(true);
        ctClientGaveMoney.setEnabledEditText(true);
        ctClientGaveMoney.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        ctClientGaveMoney.setOnClearListener(() -> ctClientGaveMoney.setText(""));

        ctClientGaveMoney.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("")) {
                    ctChange.setText("");
                } else {
                    try {
                        // Change can be negative when less than the total was given. For example,
                        // 500 given against 342.5 shows "157.5". Input that does not parse, such
                        // as ".", leaves the previous change text unchanged.
                        double result = Double.parseDouble(s.toString()) - sumForAll;

                        // Format the result
                        DecimalFormat decimalFormat = new DecimalFormat("###.##");
                        String formattedResult = decimalFormat.format(result);

                        ctChange.setText(formattedResult);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Handle the action when the user presses "Done" on the keyboard
        ctClientGaveMoney.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Override the onEditorAction method to handle editor actions
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Check the actionId to determine the IME action
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Move focus to the cash button
                    btnCash.requestFocus();
                }
                // Returning false leaves the Done action to the default editor handling after
                // focus moves.
                return false;
            }
        });
    }

    /**
     * On click action
     * @param v clicked view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select_cancel:
                getListener().onCalculationDone(false, sumForAll);
                dialog.dismiss();
                break;
            case R.id.btn_cash:
                // Set before dismiss so that onDestroyView does not also report a cancel.
                ignoreTaskCancel = true;
                getListener().onCalculationDone(true, sumForAll);
                dialog.dismiss();
                break;

        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Only the task list is written to the saved state.
        outState.putParcelableArrayList(ARG_TASKS_KEY, mTasks);
        super.onSaveInstanceState(outState);
    }
}

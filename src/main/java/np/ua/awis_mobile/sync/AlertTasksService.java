package np.ua.awis_mobile.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskCost;
import np.ua.awis_mobile.util.Formatter;
import np.ua.awis_mobile.util.PaymentSumCalculator;

/**
 * Shows an overlay window with tasks for the incoming phone number. The window manager and view
 * are static, so one overlay is shared by every service instance.
 */
public class AlertTasksService extends Service {

    public static final String PHONE_NUMBER = "incoming_number";

    private DataBaseRepository mProvider;
    private static WindowManager mWindowManager;
    private static View mDialogView;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Tells CallReceiver that the overlay flow is active.
        CallReceiver.setIdle(false);
        final Context context = getApplicationContext();
        // The intent is null when the system restarts the service. Without the extra, nothing is
        // shown.
        if (intent != null && intent.getExtras().containsKey(PHONE_NUMBER)) {
            String phoneNumber = intent.getStringExtra(PHONE_NUMBER);
            boolean isAdded = mDialogView != null;
            // TYPE_SYSTEM_ALERT draws over other apps. Not focusable and not touch-modal, so
            // touches outside the overlay reach the app below.
            WindowManager.LayoutParams layoutParams =
                    new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                            PixelFormat.TRANSLUCENT);
            layoutParams.gravity = Gravity.CENTER;
            if (mWindowManager == null)
                mWindowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);

            // The view is inflated and added only once. Later calls reuse it and only refill and
            // toggle visibility.
            if (mDialogView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
                mDialogView = inflater.inflate(R.layout.dialog_incoming_call, null);

                // Any touch on the overlay hides it and stops the service.
                mDialogView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        clearDialog();
                        view.getContext().stopService(new Intent(view.getContext(), AlertTasksService.class));
                        return true;
                    }
                });
                try {
                    mWindowManager.addView(mDialogView, layoutParams);
                    isAdded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    mDialogView = null;
                }
            }

            if (isAdded) {
                if (phoneNumber != null) {
                    mProvider = new DataBaseRepository(context);
                    ArrayList<Task> tasks = mProvider.getTaskListByPhoneNumber(context, phoneNumber);
                    // With no matching tasks, the overlay is hidden rather than shown empty.
                    if (tasks.size() > 0) {
                        setFields(tasks);
                        mDialogView.setVisibility(View.VISIBLE);
                    } else {
                        mDialogView.setVisibility(View.GONE);
                    }
                }
            } else {
                clearDialog();
                stopSelf();
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void setFields(ArrayList<Task> tasks) {
        TextView tvContactPerson = mDialogView.findViewById(R.id.tv_contact_person);
        TextView tvCounterParty = mDialogView.findViewById(R.id.tv_counter_party);
        TextView tvAddress = mDialogView.findViewById(R.id.tv_address);
        TextView tvSequence = mDialogView.findViewById(R.id.tv_sequence);
        TextView tvForPay = mDialogView.findViewById(R.id.tv_for_pay);
        TextView tvQuantityEw = mDialogView.findViewById(R.id.tv_quantity_ew);

        // The caller passes a non-empty list. The first task supplies the contact, counterparty
        // and address.
        Task queryTaskTemplate = tasks.get(0);

        String contactPerson = queryTaskTemplate.getContactName();
        String counterParty = queryTaskTemplate.getCounterParty();
        String address = queryTaskTemplate.getFullAddress();
        String sequence = "";
        double forPay = 0;
        // The sum owed for the tasks, as the address screen shows it for each of them.
        for (Task task : tasks) {
            TaskCost cost = mProvider.getCostByDocumentNumber(task.getDocumentNumber());
            if (cost != null) {
                forPay += PaymentSumCalculator.getFinalPrice(cost, mProvider.getAdditionalTaskCostListByPrimaryRefId(cost.getDocumentRefId()), this);
            }
        }
        int sequenceInt = mProvider.getLowestSequence(tasks);
        // -1 from getLowestSequence means no sequence, so the field stays blank.
        if (sequenceInt != - 1) {
            sequence = String.valueOf(sequenceInt);
        }

        String quantityEw = String.valueOf(getQuantityDeliveryFromList(tasks));
        tvContactPerson.setText(contactPerson);
        tvCounterParty.setText(counterParty);
        tvAddress.setText(address);
        tvSequence.setText(sequence);
        tvForPay.setText(getString(R.string.title_UAH, Formatter.formatCost(forPay)));
        tvQuantityEw.setText(quantityEw);

    }

    /**
     * Counts tasks whose type equals the delivering ref id. Every task's type must be non-null.
     */
    public int getQuantityDeliveryFromList(ArrayList<Task> tasks) {
        int result = 0;
        for (Task task : tasks) {
            if (task.getType().equals(PredefinedValues.TMSDeliveringAndPicking.DELIVERING.getRef().getId())) {
                result++;
            }
        }
        return result;
    }

    /**
     * Static so it can be called without a service instance. It only hides the view; the view
     * stays attached to the window.
     */
    public static void clearDialog() {
        if ((mDialogView != null) && mDialogView.getVisibility() == View.VISIBLE) {
            mDialogView.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    private static boolean supportsViewElevation() {
        return Build.VERSION.SDK_INT >= 21;
    }

}

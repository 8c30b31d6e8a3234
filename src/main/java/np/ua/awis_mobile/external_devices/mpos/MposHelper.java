/*
 * Drives a Bluetooth card terminal through the MiniPos manager, both to link a terminal and to
 * take a card payment on it. A plain connect goes from connectToDevice through connect and
 * mConnectionListener; a failed first attempt falls back to connectToPinpad, and on success
 * mPinpadConnectionListener saves the terminal's address and name in preferences. A payment goes
 * from startTransaction or startTransactionForFrame through mConnectionTransactionListener into
 * mTransactionListener, which reports progress, errors and results to the caller's
 * OnMposTransactionListener. Both paths share the mutable fields, chiefly mIsTransaction,
 * mTransactionCounter, mEwNumber and mLastMessage. setData must run before either path, because
 * connect does nothing without an activity and the start methods log through mCommonRepository.
 */
package np.ua.awis_mobile.external_devices.mpos;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.external_devices.mpos.pinpad.ChoicePinpadDialog;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.storage.model.ProblemTask;
import np.ua.awis_mobile.ui.dialog.LightProgressDialog;
import np.ua.awis_mobile.util.ValueUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import ua.tallerex.dio.minipos.MiniPosManager;
import ua.tallerex.dio.minipos.interfaces.MiniPosConnectionListener;
import ua.tallerex.dio.minipos.interfaces.MiniPosReverseListener;
import ua.tallerex.dio.minipos.interfaces.MiniPosServiceErrorListener;
import ua.tallerex.dio.minipos.interfaces.MiniPosState;
import ua.tallerex.dio.minipos.interfaces.MiniPosStatementListener;
import ua.tallerex.dio.minipos.interfaces.MiniPosTokenRepository;
import ua.tallerex.dio.minipos.interfaces.MiniPosTransactionListener;
import ua.tallerex.dio.minipos.interfaces.MiniPosUpdateListener;
import ua.tallerex.dio.minipos.models.Transaction;

/**
 * One instance holds the connection state for one screen, and each new payment overwrites the
 * fields of the one before it.
 */
public class MposHelper {

    /**
     * Public so the activity can match this request code when the enable-Bluetooth result comes
     * back to onActivityResult.
     */
    public static final int REQUEST_ENABLE_BT = 9;
    /**
     * Request code passed with the location permission request; the answer comes back to the
     * activity's permission callback, not to this class.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 8;

    /**
     * Preference keys. The first two are written after a successful pinpad connection, and all
     * three are cleared by removeAllSavedInfo.
     */
    private static final String MPOS_MAC_ADDRESS = "_mpos_mac_address_";
    private static final String MPOS_DEVICE_NAME = "_mpos_device_name_";
    private static final String MPOS_REGISTERED_TIME = "_mpos_registered_time_";

    private final String TAG = "MposHelper";
    private ChoicePinpadDialog mDialog;
    private BluetoothDevice mBluetoothDevice;
    private LightProgressDialog mProgressDialog;
    private SharedPreferences mSp;
    private Resources mRes;

    private AppCompatActivity mActivity;
    private CommonRepository mCommonRepository;
    private OnMposListener mOnMposListener;
    private OnMposTransactionListener mOnMposTransactionListener;

    /**
     * Number of the current payment. It tags every log entry sent through mCommonRepository,
     * including those from the service error listener.
     */
    private String mEwNumber;

    /**
     * Amount charged when the connection listener starts the payment; it stays at this default
     * until a start method sets it.
     */
    private Double mAmount = Double.parseDouble("1.0");
    private String mPurpose = "";
    private String mDeviceName = "";
    /**
     * Last text the terminal sent for display. A failed payment reports it as the error, and it
     * stays null if no such text arrived.
     */
    private String mLastMessage;

    /**
     * Rises by one on each start call and is never reset, so log entries from the same payment
     * share one value.
     */
    private int mTransactionCounter = 0;

    // -----------------------------------------------------------------------------------------------
    private boolean mIsTransaction = false;

    /**
     * Set only after a successful pinpad connection and cleared by setDisconnected or
     * disableBluetooth; it does not track the live Bluetooth link.
     */
    private boolean mIsConnected = false;
    /**
     * When false, connect creates no progress dialog and dismissProgressDialog returns at once.
     */
    private boolean mIsShowProgressDialog = false;

    private boolean mInitOnce = false;

    /**
     * Field initializers run before this body, so mMiniPosTokenRepository and
     * mPosServiceErrorListener already exist when they are handed to the manager here.
     */
    public MposHelper(Context context, SharedPreferences sp, Resources res) {

        mSp = sp;
        mRes = res;

        // Builds the manager's shared instance, which every later MiniPosManager.instance() call
        // in this class relies on.
        MiniPosManager.builder(context, mMiniPosTokenRepository)
                .setEnableLogging(true)
                .build();

        // The service error listener is global to the manager, so it reports through whichever
        // transaction listener was set last, and it will dereference mCommonRepository if setData
        // never ran.
        MiniPosManager.instance().setServiceErrorListener(mPosServiceErrorListener);
    }

    /**
     * Must be called before connecting or paying. connect and showPinpadDialog use mActivity, and
     * the start methods log through mCommonRepository.
     */
    public void setData(AppCompatActivity activity, CommonRepository commonRepository, OnMposListener listener, boolean isShowProgressDialog) {
        mActivity = activity;
        mCommonRepository = commonRepository;
        mOnMposListener = listener;
        mIsShowProgressDialog = isShowProgressDialog;
    }

    // -----------------------------------------------------------------------------------------------

    public void connectToDevice(final AppCompatActivity activity) {

        // Marks this as a plain connect so that mPinpadConnectionListener calls onMposConnected.
        mIsTransaction = false;

        // With a saved address, the terminal is reached directly; without one, the user picks a
        // paired device from ChoicePinpadDialog.
        if (isSavedAddressExist()) {
            String macAdr = mSp.getString(MPOS_MAC_ADDRESS, "");
            // The device comes from the saved address alone, so no discovery or pairing check
            // happens before connect.
            BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAdr);
            if (bluetoothDevice != null) {
                if (checkAndEnableBluetooth(activity)) {
                    connect(bluetoothDevice);
                } else {
                    if (mOnMposListener != null) {
                        mOnMposListener.onHideProgressDialog();
                    }
                }
            } else {
                // The chooser is shown on mActivity from setData, while the Bluetooth check above
                // uses the activity passed in.
                showPinpadDialog(mActivity);
            }
        } else {
            showPinpadDialog(mActivity);
        }
    }

    // -----------------------------------------------------------------------------------------------

    public void reverseTransaction(String transactionId, String terminalSn, MiniPosReverseListener reverseListener) {
        // Forwards to the manager; the outcome arrives only on the given listener.
        MiniPosManager.instance().reverse(transactionId, terminalSn, reverseListener);
    }

    /**
     * Date format and paging are left to the manager; this method only forwards.
     */
    public void getMposTransactionsArchive(String startDate, String endDate, String serialNumber, MiniPosStatementListener statementListener) {
        MiniPosManager.instance().statement(startDate, endDate, serialNumber, statementListener);
    }

    // -----------------------------------------------------------------------------------------------

    public void startTransactionForFrame(String ewNumber, double amount, String purpose, OnMposTransactionListener listener) {
        // Takes the caller's purpose text as given, with none of the formatting that
        // startTransaction applies.
        mIsTransaction = true;

        mEwNumber = ewNumber;
        // Counter and listener are replaced before any callback can fire, so events from the new
        // payment are logged and reported under it.
        mTransactionCounter++;
        mOnMposTransactionListener = listener;

        mAmount = amount;
        mPurpose = purpose;

        JSONObject logObject = new JSONObject();
        try {
            logObject.put("dateTime", getCurrentDateTime());
            logObject.put("transactionCounter", mTransactionCounter);
            logObject.put("purpose", mPurpose);
            logObject.put("sum", mAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mCommonRepository.logRequestResponse(ewNumber, "startTransaction", logObject.toString());

        // Starts the payment chain: once the manager connects, mConnectionTransactionListener
        // calls startTransaction with the stored amount and purpose.
        MiniPosManager.instance().initPinpad(mConnectionTransactionListener, mMiniPosUpdateListener);
    }

    public void startTransaction(String ewNumber, double amount, OnMposTransactionListener listener) {
        mIsTransaction = true;

        mEwNumber = ewNumber;
        mTransactionCounter++;
        mOnMposTransactionListener = listener;

        // The pattern has no grouping and at most two decimals, so 100.0 gives "100" and 150.5
        // gives "150.5".
        String formattedAmount = new DecimalFormat("###.##").format(amount);
        mAmount = amount;
        // The purpose joins the saved device name, the formatted amount and the document number,
        // for example "<name>; … 150.5 грн, без ПДВ #<ewNumber>".
        mPurpose = String.format("%1$s; Розповсюдження електронних коштів %2$s грн, без ПДВ #%3$s", mSp.getString(MPOS_DEVICE_NAME, ""), formattedAmount, ewNumber);
        // In the application's NovaPay mode the terminal gets an empty purpose instead.
        if (mActivity != null && ((Application) mActivity.getApplication()).isNovaPayMode()) mPurpose = "";

        JSONObject logObject = new JSONObject();
        try {
            logObject.put("dateTime", getCurrentDateTime());
            logObject.put("transactionCounter", mTransactionCounter);
            logObject.put("purpose", mPurpose);
            logObject.put("sum", mAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mCommonRepository.logRequestResponse(ewNumber, "startTransaction", logObject.toString());

        // Uses the same path as startTransactionForFrame, with mConnectionTransactionListener.
        MiniPosManager.instance().initPinpad(mConnectionTransactionListener, mMiniPosUpdateListener);
    }

    // -----------------------------------------------------------------------------------------------

    private void connectToPinpad() {
        // Fallback connection by explicit adapter and device, reached when an init attempt fails;
        // its result goes to mPinpadConnectionListener.
        MiniPosManager.instance().connectToPinpad(BluetoothAdapter.getDefaultAdapter(), mBluetoothDevice, mPinpadConnectionListener);
    }

    /**
     * The manager reads its token here. saveToken discards what it is given, so getToken always
     * returns the same fixed value.
     */
    private final MiniPosTokenRepository mMiniPosTokenRepository = new MiniPosTokenRepository() {
        @Override
        public void saveToken(String token) {
        }

        @Override
        public String getToken() {
            return "YOUR_MINIPOS_TOKEN";
        }
    };

    private MiniPosUpdateListener mMiniPosUpdateListener = new MiniPosUpdateListener() {
        @Override
        public void onStartDownloadUpdates() {
            // download start
            Log.e(TAG, "onStartDownloadUpdates");
        }

        @Override
        public void onDownloadUpdateProgress(int progress) {
            // update download progress
            Log.e(TAG, "onDownloadUpdateProgress");
        }

        @Override
        public void onStartLoadUpdates() {
            // update loading start
            Log.e(TAG, "onStartLoadUpdates");
        }

        @Override
        public void onLoadUpdatesProgress(String text) {
            // update loading progress
            Log.e(TAG, "onLoadUpdatesProgress");
        }

        @Override
        public void onErrorLoadUpdates() {
            // update loading for terminal fails
            Log.e(TAG, "onErrorLoadUpdates");
        }

        @Override
        public void onSuccessLoadUpdates() {
            // update loading for terminal successful
            Log.e(TAG, "onSuccessLoadUpdates");
            // Version checking was switched on by connect; once the update succeeds it is switched
            // off so later inits skip it.
            MiniPosManager.instance().setCheckPinpadVersionUpdates(false);
        }

        @Override
        public void onStartApp() {
            // update loading finished
            Log.e(TAG, "onStartApp");
            // onStartApp ends the connect sequence, so the progress dialog opened in connect is
            // dismissed here.
            MiniPosManager.instance().setCheckPinpadVersionUpdates(false);
            dismissProgressDialog();
        }

        @Override
        public void onLowCharge(String text) {
            // terminal have low charge
            Log.e(TAG, "onLowCharge");
        }
    };

    /**
     * Errors from the manager's service. Each is logged under the current document and passed to
     * the transaction listener when one is set.
     */
    private MiniPosServiceErrorListener mPosServiceErrorListener = new MiniPosServiceErrorListener() {
        @Override
        public void onUnauthorized() {
            JSONObject logObject = new JSONObject();
            try {
                logObject.put("dateTime", getCurrentDateTime());
                logObject.put("transactionCounter", mTransactionCounter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mCommonRepository.logRequestResponse(mEwNumber, "ServiceErrorListener : onUnauthorized", logObject.toString());

            if (mOnMposTransactionListener != null) {
                mOnMposTransactionListener.onTransactionError(mRes.getString(R.string.mpos_connection_failed));
            }
        }

        @Override
        public void onError(String errorMessage) {
            // Log queries
            JSONObject logObject = new JSONObject();
            try {
                logObject.put("dateTime", getCurrentDateTime());
                logObject.put("transactionCounter", mTransactionCounter);
                logObject.put("error", TextUtils.isEmpty(errorMessage) ? "EMPTY" : errorMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mCommonRepository.logRequestResponse(mEwNumber, "ServiceErrorListener : onError", logObject.toString());

            if (mOnMposTransactionListener != null) {
                // A blank message from the service becomes a generic error string, so the caller
                // always receives some text.
                mOnMposTransactionListener.onTransactionError(TextUtils.isEmpty(errorMessage) ? mRes.getString(R.string.mpos_unknown_error_1) : errorMessage);
            }
        }
    };

    /**
     * Used by connect for a plain connection. On success it starts the terminal update check,
     * which later ends in mMiniPosUpdateListener.onStartApp.
     */
    private MiniPosConnectionListener mConnectionListener = new MiniPosConnectionListener() {
        @Override
        public void onConnectionSuccess(String s) {
            Log.e(TAG, "onConnectionSuccess");
            MiniPosManager.instance().startCheckUpdate();
        }

        @Override
        public void onConnectionFailed() {
            Log.e(TAG, "onConnectionFailed");
            // A failed init is retried once through connectToPinpad, whose listener reports any
            // further failure to the screen.
            connectToPinpad();
        }

        @Override
        public void onDeviceRelease() {
            Log.e(TAG, "onDeviceRelease");
        }

        @Override
        public void onBluetoothRequest() {
            Log.e(TAG, "onBluetoothRequest");
        }
    };

    /**
     * Used by the start methods. Connecting is the first step of a payment, so success immediately
     * starts the charge.
     */
    private MiniPosConnectionListener mConnectionTransactionListener = new MiniPosConnectionListener() {
        @Override
        public void onConnectionSuccess(String s) {
            Log.e(TAG, "onConnectionSuccess");
            // mAmount and mPurpose are read now, so they hold whatever the most recent start call
            // set.
            MiniPosManager.instance().startTransaction(mAmount, mPurpose, mTransactionListener);
        }

        @Override
        public void onConnectionFailed() {
            Log.e(TAG, "onConnectionFailed");
            // mIsTransaction is still true here, so a successful fallback connection will not call
            // onMposConnected.
            connectToPinpad();
        }

        @Override
        public void onDeviceRelease() {
            Log.e(TAG, "onDeviceRelease");
        }

        @Override
        public void onBluetoothRequest() {
            Log.e(TAG, "onBluetoothRequest");
        }
    };

    /**
     * Receives the terminal's side of a payment and turns it into status, error and success calls
     * on mOnMposTransactionListener.
     */
    private MiniPosTransactionListener mTransactionListener = new MiniPosTransactionListener() {

        @Override
        public void onStateChanged(MiniPosState miniPosState) {
            Log.e(TAG, "MiniPosTransactionListener|onConnectionFailed");
        }

        @Override
        public void onExeption(String s) {
            // Clears the payment flag before reporting, so a later connect result counts as a
            // plain connect.
            mIsTransaction = false;

            JSONObject logObject = new JSONObject();
            try {
                logObject.put("dateTime", getCurrentDateTime());
                logObject.put("transactionCounter", mTransactionCounter);
                logObject.put("message", TextUtils.isEmpty(s) ? "EMPTY" : s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mCommonRepository.logRequestResponse(mEwNumber, "TransactionListener : onExeption", logObject.toString());

            if (mOnMposTransactionListener != null) {
                mOnMposTransactionListener.onTransactionError(null);
            }
        }

        @Override
        public void onUpdateUserInterface(String s) {
            Log.e(TAG, "MiniPosTransactionListener|onUpdateUserInterface:" + s);

            JSONObject logObject = new JSONObject();
            try {
                logObject.put("dateTime", getCurrentDateTime());
                logObject.put("transactionCounter", mTransactionCounter);
                logObject.put("message", TextUtils.isEmpty(s) ? "EMPTY" : s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mCommonRepository.logRequestResponse(mEwNumber, "TransactionListener : onUpdateUserInterface", logObject.toString());

            // Saved so that onTransactionFinish can report this text when the payment is not
            // approved.
            mLastMessage = s;

            // This text ends the payment as an error, with the terminal's message as the error
            // text, instead of being shown as progress.
            if (s.contains("Использование терминала") || s.contains("Використання терміналу")) {    // Сообщение на русском и украинском языках
                mOnMposTransactionListener.onTransactionError(mLastMessage);
            } else {
                if (mOnMposTransactionListener != null)
                    mOnMposTransactionListener.onTransactionStatusChanged(s);
            }
        }

        @Override
        public void onTransactionFinish(Transaction transaction) {
            // Every field is null-checked for the log, so a missing transaction or missing data is
            // recorded as the string "null".
            mIsTransaction = false;

            Gson gson = new Gson();
            Log.e("onTransactionFinish", "json:" + gson.toJson(transaction));

            JSONObject logObject = new JSONObject();
            try {
                logObject.put("dateTime", getCurrentDateTime());
                logObject.put("transactionCounter", mTransactionCounter);

                if (transaction != null) {
                    if (transaction.getTransactionData() != null) {

                        if (mOnMposTransactionListener != null) {
                            logObject.put("isWebViewActive", mOnMposTransactionListener.isWebViewActive());
                        }

                        logObject.put("isSuccess", transaction.getTransactionData().isSuccess());
                        logObject.put("result", transaction.getTransactionData().getResult());
                        logObject.put("code", transaction.getTransactionData().getCode());
                        logObject.put("responseCode", transaction.getTransactionData().getResponse_code());
                        logObject.put("userMessage", transaction.getTransactionData().getUser_message());
                        logObject.put("terminalNumber", transaction.getSn());
                        logObject.put("numberOfPaymentCard", transaction.getTransactionData().getMasked_pan());
                        logObject.put("transactionNumber", transaction.getTransactionData().getId());
                        logObject.put("referenceRetrievalNumber", transaction.getTransactionData().getRnn());
                        logObject.put("approvalCode", transaction.getTransactionData().getApproval_code());
                        logObject.put("receiptId", transaction.getTransactionData().getReceipt_id());
                        logObject.put("merchant", transaction.getTransactionData().getMerchant());
                        logObject.put("date", transaction.getTransactionData().getDate());

                    } else {
                        logObject.put("transactionData", "null");
                    }
                } else {
                    logObject.put("transaction", "null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Approval needs the success flag and a result equal to "OK" in any case, so "ok" also
            // counts; anything else goes to the error branch.
            if (transaction != null && transaction.getTransactionData() != null
                    && transaction.getTransactionData().isSuccess() && transaction.getTransactionData().getResult().toUpperCase().equals("OK")) {

                String id = transaction.getTransactionData().getId();
                String receipt = transaction.getTransactionData().getReceipt();
                // The receipt HTML is reduced to the values named in ProblemTask.KEY_WORDS before
                // it reaches the listener.
                Map<String, String> parsedChequeValues = getParsedChequeValues(receipt);

                if (mOnMposTransactionListener != null)
                    mOnMposTransactionListener.onTransactionSuccess(id, transaction.getSn(), parsedChequeValues, transaction);

                // Log the transaction without the receipt HTML
                try {
                    // The transaction is serialized again and the "receipt" entry is removed from
                    // "transactionData" before logging; if that key is missing, the exception is
                    // caught and no frameJson is added.
                    String json = gson.toJson(transaction);
                    JSONObject jsonObject = new JSONObject(json);
                    jsonObject.getJSONObject("transactionData").remove("receipt");
                    logObject.put("frameJson", jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Reports the last display text from the terminal, which is null if the terminal
                // sent none.
                if (mOnMposTransactionListener != null)
                    mOnMposTransactionListener.onTransactionError(mLastMessage);
            }

            // Sent once per finished payment, after the listener call, whatever the outcome.
            mCommonRepository.logRequestResponse(mEwNumber, "TransactionListener : onTransactionFinish", logObject.toString());
        }
    };

    /**
     * Result of connectToPinpad. It updates this helper's state and then passes the event on to
     * the manager's own pinpad listener.
     */
    private MiniPosConnectionListener mPinpadConnectionListener = new MiniPosConnectionListener() {
        @Override
        public void onConnectionSuccess(String comment) {
            if (mActivity != null && !mActivity.isDestroyed()) {
                dismissProgressDialog();
                if (mBluetoothDevice != null) {
                    mIsConnected = true;
                    showToast(mActivity.getString(R.string.connect_device_success));
                    // The address and name saved here let isSavedAddressExist and connectToDevice
                    // skip the chooser next time.
                    mSp.edit().remove(MPOS_MAC_ADDRESS).putString(MPOS_MAC_ADDRESS, mBluetoothDevice.getAddress()).apply();
                    mSp.edit().remove(MPOS_DEVICE_NAME).putString(MPOS_DEVICE_NAME, mBluetoothDevice.getName()).apply();
                    // A payment under way takes the connection itself (through the manager's listener
                    // below); the screen's own action runs only for a plain connect.
                    if (mOnMposListener != null && !mIsTransaction)
                        mOnMposListener.onMposConnected();
                }
            }
            // Closes the chooser if it is still attached. This runs even when the activity is
            // gone.
            if (mDialog != null && mDialog.isAdded()) {
                mDialog.dismiss();
                mDialog = null;
            }
            // Passes the success on to the manager's own listener so that the manager can continue
            // its sequence.
            MiniPosManager.instance().getPinpadConnectionListener().onConnectionSuccess(comment);
        }

        @Override
        public void onConnectionFailed() {
            // Only a live activity is told about the failure; otherwise the event is dropped.
            if (mActivity != null && !mActivity.isDestroyed()) {
                dismissProgressDialog();
                if (mOnMposListener != null)
                    mOnMposListener.showDeviceConnectionErrorDialog(true);
            }
        }

        @Override
        public void onDeviceRelease() {
            dismissProgressDialog();
            Log.e(TAG, "onDeviceRelease");
        }

        @Override
        public void onBluetoothRequest() {
            Log.e(TAG, "onBluetoothRequest");
        }
    };


    // -----------------------------------------------------------------------------------------------

    private void showPinpadDialog(AppCompatActivity activity) {

        // Nothing is shown without a live activity, since the dialog needs one to attach to.
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        // Without the location permission, this call only requests it and returns; the chooser is
        // not shown until connectToDevice runs again.
        if (checkUserPermission(activity)) {

            if (checkAndEnableBluetooth(activity)) {

                // The dialog is kept in mDialog so the pinpad listener can close it after
                // connecting.
                mDialog = new ChoicePinpadDialog();
                mDialog.setListener(new ChoicePinpadDialog.OnMposClickListener() {
                    @Override
                    public void onMposClick(BluetoothDevice device) {

                        if (mOnMposListener != null) {
                            mOnMposListener.onShowProgressDialog();
                        }

                        // Closed before connecting, so the chooser does not stay on screen while
                        // the terminal connects.
                        if (mDialog != null && mDialog.isAdded()) {
                            mDialog.dismiss();
                            mDialog = null;
                        }

                        connect(device);
                    }

                    @Override
                    public void onDialogDestroyed() {
                        mOnMposListener.onHideProgressDialog();
                    }
                });

                mDialog.show(activity);
            } else {
                if (mOnMposListener != null) {
                    mOnMposListener.onHideProgressDialog();
                }
            }
        }
    }

    /**
     * Only a non-empty saved address counts; a missing key and an empty string both give false.
     */
    public boolean isSavedAddressExist() {
        return !TextUtils.isEmpty(mSp.getString(MPOS_MAC_ADDRESS, ""));
    }

    /**
     * A missing or destroyed activity makes this return without touching mBluetoothDevice, so no
     * connection is attempted.
     */
    private void connect(BluetoothDevice device) {
        if (mActivity == null || mActivity.isDestroyed())
            return;

        // The dialog cannot be cancelled and its key listener consumes every key, Back included,
        // so only dismissProgressDialog closes it.
        if (mIsShowProgressDialog) {
            mProgressDialog = new LightProgressDialog(mActivity);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(mActivity.getString(R.string.wait_mpos));
            mProgressDialog.setOnKeyListener((dialog, keyCode, event) -> true);
            mProgressDialog.show();
        }

        mBluetoothDevice = device;
        mDeviceName = device.getName();

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Any running discovery is cancelled first, because an ongoing scan can get in the way of
        // the connection.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) mBluetoothAdapter.cancelDiscovery();

        // Update checking is on for each connect and is turned off by the update listener after an
        // update or app start.
        MiniPosManager.instance().setCheckPinpadVersionUpdates(true);
        MiniPosManager.instance().initPinpad(mConnectionListener, mMiniPosUpdateListener);
    }

    /**
     * Can be called from manager callbacks, so the dismiss is posted to the UI thread.
     */
    private void dismissProgressDialog() {
        if (!mIsShowProgressDialog)
            return;

        if (mActivity != null && !mActivity.isDestroyed() && mProgressDialog != null) {
            // The dialog is captured first, so the field is cleared only if no newer dialog has
            // replaced it by the time the task runs.
            final LightProgressDialog dialog = mProgressDialog;
            mActivity.runOnUiThread(() -> {
                dialog.dismiss();
                if (mProgressDialog == dialog)
                    mProgressDialog = null;
            });
        }
    }

    // -----------------------------------------------------------------------------------------------

    private boolean checkUserPermission(Activity activity) {
        // Only coarse location is checked; a missing permission means a request now and false for
        // the caller.
        if (!isPermissionGranted(activity)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION);
            return false;
        }
        return true;
    }

    private boolean isPermissionGranted(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    // -----------------------------------------------------------------------------------------------

    private boolean checkAndEnableBluetooth(Activity activity) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // No adapter means the device has no Bluetooth support. A disabled adapter triggers the
        // system enable request, and false is returned until the user turns it on.
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                return false;
            }
        } else {
            Toast.makeText(activity, R.string.msg_bluetooth_is_not_supported, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void showToast(String message) {
        if (mActivity != null && !mActivity.isDestroyed()) {
            mActivity.runOnUiThread(() -> Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show());
        }
    }

    // -----------------------------------------------------------------------------------------------

    private Map<String, String> getParsedChequeValues(String html) {
        // One entry per key word. A key with no matching div maps to an empty string, because an
        // empty selection has empty text.
        Map<String, String> map = new HashMap<>();

        Document document = Jsoup.parse(html);

        for (String word : ProblemTask.KEY_WORDS) {
            // Matches div elements whose id attribute equals the key word exactly.
            Elements elements = document.select("div[id=" + word + "]");
            map.put(word, elements.text());
        }

        return map;
    }

    /**
     * Only clears the flag; the terminal link itself is left as it is.
     */
    public void setDisconnected() {
        mIsConnected = false;
    }

    public boolean isMposConnected() {
        return mIsConnected;
    }

    /**
     * Marks the helper disconnected only when an adapter exists and is on; otherwise nothing
     * changes.
     */
    public void disableBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.disable();
            setDisconnected();
        }
    }

    /**
     * After this, isSavedAddressExist returns false and isMposRegisteredToday returns false, so
     * the next connect shows the chooser.
     */
    public void removeAllSavedInfo() {
        mSp.edit().remove(MPOS_DEVICE_NAME).apply();
        mSp.edit().remove(MPOS_MAC_ADDRESS).apply();
        mSp.edit().remove(MPOS_REGISTERED_TIME).apply();
    }

    // -----------------------------------------------------------------------------------------------

    private String getCurrentDateTime() {
        // Local time in the device's default locale, with 24-hour hours, used as "dateTime" in
        // every log entry.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date());
    }


    public String getConnectedDeviceNameForFrame() {
        // Gives an empty string when not connected; otherwise removes every "PP0" from the name,
        // so "PP0123" becomes "123".
        return mIsConnected ? mDeviceName.replace("PP0", "") : "";
    }

    /**
     * Zero is the default for a missing key, so a terminal never registered counts as not
     * registered today; for any other time, ValueUtils makes the date check.
     */
    public boolean isMposRegisteredToday() {
        long registeredTime = mSp.getLong(MPOS_REGISTERED_TIME, 0);
        if (registeredTime == 0) return false;
        return ValueUtils.isTodayAction(registeredTime);
    }

    // -----------------------------------------------------------------------------------------------

    public interface OnMposTransactionListener {
        /**
         * Listener для отслеживания статуса транзации.
         *
         * @param status current transaction status message
         */
        void onTransactionStatusChanged(String status);

        /**
         * Listener для определения что транзакция завершена успешно.
         *
         * @param transactionId transaction id
         * @param terminalSn    terminal serial number
         * @param parsedCheque  values parsed from the receipt with Jsoup
         * @param transaction   finished transaction
         **/
        void onTransactionSuccess(String transactionId, String terminalSn, Map<String, String> parsedCheque, Transaction transaction);

        /**
         * Listener для определения что транзакция завершена неудачно.
         *
         * @param error error message
         */
        void onTransactionError(String error);

        /**
         * Read only when logging a finished transaction that has transaction data, under
         * "isWebViewActive".
         */
        boolean isWebViewActive();
    }


    /**
     * Screen callbacks for the connect flow. Progress show and hide come from the chooser and
     * Bluetooth checks, the error dialog from a failed fallback connection, and onMposConnected
     * only from a plain connect.
     */
    public interface OnMposListener {

        void onMposConnected();

        void showDeviceConnectionErrorDialog(boolean isMpos);

        void onShowProgressDialog();

        void onHideProgressDialog();
    }
}

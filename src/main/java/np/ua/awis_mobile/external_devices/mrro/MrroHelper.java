/*
 * Drives a Bluetooth fiscal register through an Exellio350 protocol object. It finds a device by
 * name or connects to it by address, syncs the device clock with server time, reads and stores the
 * device serial number, then prints fiscal cheques and non-fiscal waybill receipts. Discovery and
 * connection share one BroadcastReceiver, a Handler timeout and a background thread, and they
 * report to the RouteBaseActivity held in a field that discoverBluetoothDevices, connectToDevice
 * and setRouteBaseActivity overwrite. Connection state lives both in fields (socket, protocol
 * object, connected flag) and in SharedPreferences keys for serial number, MAC address and
 * timestamps. Every print method needs a prior successful connect that set the protocol object.
 */
package np.ua.awis_mobile.external_devices.mrro;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.base.RouteBaseActivity;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillModel;
import np.ua.awis_mobile.network.model.document.express_waybill.additional_services.backward_delivery.BackwardDeliveryItemMoney;
import np.ua.awis_mobile.network.model.marking.EwPrintData;
import np.ua.awis_mobile.network.model.model_util.ServerTime;
import np.ua.awis_mobile.ui.dialog.LightProgressDialog;
import np.ua.awis_mobile.util.ValueUtils;

public class MrroHelper {

    /**
     * Log tag used by printCheque when a cheque field is missing.
     */
    private String TAG = "MrroHelper";

    /**
     * Service UUID passed to createRfcommSocketToServiceRecord when connectToDevice opens the
     * RFCOMM socket.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Keeps MRRO state across sessions: serial number, MAC address, connect time and last clock
     * sync time. The receiver also reads the mPOS MAC from it when a link drops.
     */
    private final SharedPreferences mSp;
    /**
     * Characters per printed line for the wrapping and centering helpers; getHorizontalLine prints
     * exactly this many underscores.
     */
    private final int LIMIT_STRING_LENGTH = 42;
    /**
     * Largest amount put into a single sale line; printCheque splits bigger sums into several
     * lines of this size plus a remainder.
     */
    private final int LIMIT_SUM = 14000;

    /**
     * Lets the connection work passed to invokeHelper throw IOException, which invokeHelper
     * catches on its own thread.
     */
    private interface MethodInvoker {
        void invoke() throws IOException;
    }
    /**
     * Open RFCOMM socket, assigned only after connect() succeeds; disconnect closes it but keeps
     * the reference.
     */
    private BluetoothSocket mBtSocket;
    /**
     * Wraps the socket streams; every print and device query goes through it, so those calls need
     * a completed connectToDevice.
     */
    private Exellio350 mFMP;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the helper, so the
     * helper must be constructed on a Looper thread; the discovery delay and timeout run there.
     */
    private Handler mHandler = new Handler();

    /**
     * Shared progress dialog for discovery and connection. Several paths dismiss it, and a null
     * value here makes the discovery timeout do nothing.
     */
    private LightProgressDialog mProgressDialog;
    private RouteBaseActivity mRouteBaseActivity;

    /**
     * Tracks the ACTION_FOUND registration on the activity so that it is unregistered only once.
     */
    private boolean mReceiverRegistered = false;

    private CommonRepository mCommonRepository;

    /**
     * Returns false on devices without a Bluetooth adapter, where getDefaultAdapter returns null.
     */
    public static boolean isCanInteractWithBluetooth() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public MrroHelper(SharedPreferences sp, Context appContext) {

        this.mSp = sp;

        // This ACTION_ACL_DISCONNECTED registration uses the application context and is never
        // undone here. The discovery code only unregisters the later ACTION_FOUND registration
        // made on the activity.
        appContext.registerReceiver(mBluetoothBroadcastReceiver,
                new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
    }

    /**
     * Sets the activity and repository that later callbacks use when neither discovery nor
     * connectToDevice has supplied an activity.
     */
    public void setRouteBaseActivity(RouteBaseActivity mRouteBaseActivity, CommonRepository repository) {
        this.mRouteBaseActivity = mRouteBaseActivity;
        mCommonRepository = repository;
    }

    /**
     * A discovered device name must equal this value exactly (case-sensitive String.equals) before
     * the receiver connects.
     */
    private String mSavedDeviceName;

    /**
     * MAC of the device being connected; it is written to preferences only after the serial number
     * is read.
     */
    private String mAddress;

    /**
     * Pairing entry point by device name: it asks for Bluetooth to be enabled, starts discovery
     * after a delay and blocks the UI until a match or the 10 s timeout.
     */
    public void discoverBluetoothDevices(RouteBaseActivity activity, String deviceName) {
        mSavedDeviceName = deviceName;
        mRouteBaseActivity = activity;
        checkIsBluetoothEnable();
        // BluetoothAdapter.enable() returns before the adapter is on, so discovery is posted 1.5 s
        // later instead of starting at once.
        mHandler.postDelayed(() -> startDiscover(activity), 1500);

        // The dialog is built on the UI thread; its key listener returns true for every key, so
        // even Back cannot close it.
        activity.runOnUiThread(() -> {
            mProgressDialog = new LightProgressDialog(activity);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(activity.getString(R.string.wait_mrro));
            mProgressDialog.setOnKeyListener((dialog, keyCode, event) -> true);
            mProgressDialog.show();
        });
    }

    /**
     * Only requests enabling and does not wait for the adapter to come up.
     */
    private void checkIsBluetoothEnable() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null || mBluetoothAdapter.isEnabled()) return; // no Bluetooth support or already enabled
        mBluetoothAdapter.enable();
    }

    /**
     * Registers the receiver for ACTION_FOUND on the activity and arms the timeout. A registration
     * left by an earlier discovery is removed first, so the receiver is not registered twice on
     * the activity.
     */
    private void startDiscover(RouteBaseActivity activity) {
        mRouteBaseActivity = activity;
        if (mReceiverRegistered) {
            activity.unregisterReceiver(mBluetoothBroadcastReceiver);
        }
        BluetoothAdapter.getDefaultAdapter().startDiscovery();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        activity.registerReceiver(mBluetoothBroadcastReceiver, filter);
        mReceiverRegistered = true;
        // Re-arming removes any pending timeout first, so each discovery gets one full 10 s
        // window.
        startScheduledDiscoverCancel();
    }

    private void stopScheduledDiscoverCancel() {
        mHandler.removeCallbacks(mScheduledDiscoverCancelRunnable);
    }

    private void startScheduledDiscoverCancel() {
        stopScheduledDiscoverCancel();
        mHandler.postDelayed(mScheduledDiscoverCancelRunnable, 10_000);
    }

    /**
     * Discovery timeout that fires 10 s after startDiscover unless a match removes it. It exits
     * when the activity is gone or the dialog is already null, which is the state a successful
     * match or connect leaves, so a late run does not report failure.
     */
    private Runnable mScheduledDiscoverCancelRunnable = () -> {
        if (mRouteBaseActivity == null || mRouteBaseActivity.isDestroyed() ||
                mProgressDialog == null) return;
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();

        if (mReceiverRegistered) {
            mRouteBaseActivity.unregisterReceiver(this.mBluetoothBroadcastReceiver);
            mReceiverRegistered = false;
        }
        // Clearing the field marks the timeout as handled; the failure text then goes to the
        // activity's message dialog.
        mProgressDialog.dismiss();
        mProgressDialog = null;
        mRouteBaseActivity.showMessageDialog(mRouteBaseActivity.getString(R.string.mrro_connection_failure));
    };

    /**
     * One receiver serves two actions: ACTION_FOUND from the activity registration during
     * discovery, and ACTION_ACL_DISCONNECTED from the application-context registration.
     */
    private BroadcastReceiver mBluetoothBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            // A missing device extra gives an empty name, which the TextUtils.isEmpty check below
            // rejects.
            String deviceName = device == null ? "" : device.getName();
            String macAddress = device == null ? "" : device.getAddress();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // The first device whose name matches stops discovery and removes the receiver,
                // the dialog and the pending timeout, then connects by that device's MAC.
                if (!TextUtils.isEmpty(deviceName) && deviceName.equals(mSavedDeviceName)) {
                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                    if (mRouteBaseActivity == null || mRouteBaseActivity.isDestroyed()) return;
                    if (mReceiverRegistered) {
                        mRouteBaseActivity.unregisterReceiver(mBluetoothBroadcastReceiver);
                        mReceiverRegistered = false;
                    }
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    stopScheduledDiscoverCancel();
                    connectToDevice(mRouteBaseActivity, macAddress);
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                // A dropped link is compared with both stored MACs. The MRRO match clears
                // mDeviceConnected and the mPOS match marks the mPOS disconnected; both refresh
                // the status icon.
                String savedMrroMacAddress = mSp.getString("_mrro_mac_address_", "");
                String savedMposMacAddress = mSp.getString("_mpos_mac_address_", "");
                if (macAddress.equals(savedMrroMacAddress)) {
                    mDeviceConnected = false;
                    // Returning here also skips the mPOS check below when the activity is gone.
                    if (mRouteBaseActivity == null || mRouteBaseActivity.isDestroyed()) return;
                    mRouteBaseActivity.changeMrroMposStatusIcon();
                }
                if (macAddress.equals(savedMposMacAddress)) {
                    if (mRouteBaseActivity == null || mRouteBaseActivity.isDestroyed()) return;
                    mRouteBaseActivity.setMposDisconnected();
                    mRouteBaseActivity.changeMrroMposStatusIcon();
                }
            }
        }
    };

    /**
     * Connects by MAC without discovery. All Bluetooth I/O runs on a new thread through
     * invokeHelper; an IOException there closes the socket and shows the connection error dialog.
     */
    public void connectToDevice(RouteBaseActivity activity, String address) {
        mAddress = address;
        mRouteBaseActivity = activity;
        checkIsBluetoothEnable();
        invokeHelper(activity, () -> {
            activity.runOnUiThread(() -> {
                // Shown via the UI thread while this background thread goes on to connect;
                // invokeHelper's finally block dismisses it.
                mProgressDialog = new LightProgressDialog(activity);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage(activity.getString(R.string.wait_mrro));
                mProgressDialog.setOnKeyListener((dialog, keyCode, event) -> true);
                mProgressDialog.show();
            });
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
            // connect() blocks this thread until the link is up or fails. On failure the socket is
            // closed and the same IOException is rethrown so that invokeHelper reports it.
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            try {
                socket.connect();
            } catch (IOException e) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                throw e;
            }
            // Assigned only after a successful connect; a failed attempt leaves the previous value
            // in place.
            mBtSocket = socket;
            InputStream inputStream = socket.getInputStream();
            OutputStream outputStream = socket.getOutputStream();
            mFMP = new Exellio350(inputStream, outputStream);

            // A stored timestamp that ValueUtils.isTodayAction accepts skips clock sync and goes
            // straight to the serial-number read. Zero (never synced, or cleared by
            // removeAllSavedInfo) or a rejected value goes through requestAndSetDateTime(true),
            // which then reads the serial number.
            long lastSetDateTimeLong = mSp.getLong("_mrro_set_date_time_", 0);
            if (lastSetDateTimeLong != 0 && ValueUtils.isTodayAction(lastSetDateTimeLong)) {
                requestSerialNumberAndConnect();
            } else {
                requestAndSetDateTime(true);
            }
        });
    }

    /**
     * Final step of a connect. A second request is made when the first returns an empty serial.
     * Only a non-empty serial marks the device connected and stores serial, MAC and connect time.
     */
    private void requestSerialNumberAndConnect() {
        String serialNumber;
        try {
            serialNumber = mFMP.getSerialNumber();
            if (TextUtils.isEmpty(serialNumber)) {
                serialNumber =  mFMP.getSerialNumber();

            }
            if (TextUtils.isEmpty(serialNumber)) {
                // With no dialog or a destroyed activity, the failure is not shown and
                // mDeviceConnected is not set.
                if (mProgressDialog == null || mRouteBaseActivity.isDestroyed()) {
                    return;
                }
                mRouteBaseActivity.runOnUiThread(() -> {
                    Toast.makeText(mRouteBaseActivity, R.string.mrro_get_serial_number_failure, Toast.LENGTH_LONG).show();
                    if (mProgressDialog != null) mProgressDialog.dismiss();
                });
                return;
            }
            // These keys feed the ACTION_ACL_DISCONNECTED check and are cleared by
            // removeAllSavedInfo. The MAC comes from mAddress, set in connectToDevice.
            mSp.edit().remove("_mrro_serial_number_").putString("_mrro_serial_number_", serialNumber).apply();
            mSp.edit().remove("_mrro_mac_address_").putString("_mrro_mac_address_", mAddress).apply();
            mSp.edit().remove("_mrro_connected_time_").putLong("_mrro_connected_time_", System.currentTimeMillis()).apply();
            // Together with a set mFMP and a connected socket, this makes isMrroConnected true.
            mDeviceConnected = true;

            mRouteBaseActivity.onMrroConnected(serialNumber);
            dismissProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
            disconnectAndShowError(R.string.mrro_connection_failure);
        }
    }

    /**
     * Callback the activity's getServerTime reports to; requestAndSetDateTime supplies the
     * implementation used here.
     */
    public interface OnGetServerTimeListener {
        void onGetServerTimeSuccess(ServerTime serverTime);

        void onGetServerTimeFailure();
    }

    /**
     * With connectAfter true (the connect path), the serial number is read after either a
     * successful or a failed time fetch. With false, a failed fetch only shows a toast. Nothing
     * happens when the activity is gone, which also stops a connect in progress.
     */
    public void requestAndSetDateTime(boolean connectAfter) {
        if (mRouteBaseActivity == null || mRouteBaseActivity.isDestroyed()) return;
        mRouteBaseActivity.getServerTime(new OnGetServerTimeListener() {
            @Override
            public void onGetServerTimeSuccess(ServerTime serverTime) {
                setDateTime(serverTime.getParsedTimeString(), connectAfter);
            }

            @Override
            public void onGetServerTimeFailure() {
                // On the connect path a failed fetch skips the sync without storing a timestamp,
                // so the next connect tries again.
                if (connectAfter) {
                    requestSerialNumberAndConnect();
                } else showToast(R.string.mrro_set_date_time_error);
            }
        });
    }

    /**
     * disconnect clears mDeviceConnected first. The error dialog is skipped for a destroyed
     * activity, but the progress dialog is still dismissed.
     */
    private void disconnectAndShowError(int error) {
        disconnect();
        if (!mRouteBaseActivity.isDestroyed()) {
            mRouteBaseActivity.showErrorDialog(mRouteBaseActivity.getString(error));
        }
        dismissProgressDialog();
    }

    /**
     * Runs the invoker on a fresh thread. Only IOException is caught and reported; any other
     * exception ends the thread, and the finally block still dismisses and clears the dialog.
     */
    private void invokeHelper(RouteBaseActivity activity, MethodInvoker invoker) {
        mRouteBaseActivity = activity;
        new Thread(() ->{
            try {
                invoker.invoke();
            } catch (IOException ex) {
                ex.printStackTrace();
                disconnect();
                if (!activity.isDestroyed()) {
                    activity.showDeviceConnectionErrorDialogResult(false);
                }
            } finally {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        }).start();
    }

    /**
     * Set only after the serial number is read. It is cleared by disconnect and by a link drop of
     * the stored MRRO MAC, and isMrroConnected requires it.
     */
    private boolean mDeviceConnected;

    /**
     * Synchronized on the helper. It closes the socket but keeps mBtSocket and mFMP, so
     * isMrroConnected turns false through the flag and the socket state. A close failure is only
     * logged.
     */
    public synchronized void disconnect() {
        mDeviceConnected = false;
        if (mBtSocket != null) {
            try {
            mBtSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the server time string to the device unchanged. The sync timestamp is stored only
     * when the device call does not throw, so a failed write is retried on the next connect; the
     * connect continues in either case.
     */
    private void setDateTime(String getedServerTime, boolean connectAfter) {
        try {
            Log.e("setDateTime", "dateTime:" + getedServerTime);
            mFMP.setDateTime(getedServerTime);
            mSp.edit().remove("_mrro_set_date_time_").putLong("_mrro_set_date_time_", System.currentTimeMillis()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (connectAfter) requestSerialNumberAndConnect();
    }

    /**
     * Failures are only logged, and the caller gets no signal.
     */
    public void printZeroCheck() {
        try {
            mFMP.printZeroCheck();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Time the last printNonFiscalText call ended inside the list-based printNotFiscalEw; reset to
     * zero when the list is done.
     */
    private long commandTimeEnd = 0;

    /**
     * Prints one fiscal cheque: open, one or more sale lines, payment of the full sum, an optional
     * card block, then close. It returns the device's last DI as first and the last cheque number
     * as second. Device IOExceptions propagate to the caller.
     */
    public Pair<String, String> printCheque(String articleName, float sum, boolean isCard, Map<String, String> chequeDataMap) throws IOException, NullPointerException {
        // The default locale can give a comma separator such as "12,50", which is turned into
        // "12.50" for the device.
        String sumStr = String.format(Locale.getDefault(),"%.2f",sum).replace(",",".");
        mFMP.clearBuffer();
        mFMP.setFont(true);

        mFMP.OpenFiscalCheck();
        // Example: a sum of 30000.50 gives fullSumCount 2 and remainderSum 2000.50, so sale lines
        // "14000.00", "14000.00" and "2000.50" are printed, while Pay still gets "30000.50". A sum
        // of 28000 prints two full lines and no remainder line; exactly 14000 takes the else
        // branch.
        if (sum > LIMIT_SUM) {
            int fullSumCount = (int)(sum / LIMIT_SUM);
            float remainderSum = sum % LIMIT_SUM;
            for (int i = 0; i < fullSumCount; i++) {
                sale(articleName,String.valueOf(LIMIT_SUM) + ".00");
            }
            if (remainderSum > 0) {
                String remainderSumStr = String.format(Locale.getDefault(),"%.2f",remainderSum).replace(",",".");
                sale(articleName,remainderSumStr);
            }
        } else {
            sale(articleName,sumStr);
        }
        mFMP.setFont(false);
        // "D" is sent for card and "P" otherwise. The font is switched off before payment and back
        // on before closing.
        mFMP.Pay(isCard ? "D" : "P", sumStr);
        // Runs only for a non-empty map, which must then hold "amount" and "receipt_id", because
        // their split calls throw NullPointerException on a missing key. Other keys may be absent;
        // empty ones are logged and skipped.
        if (chequeDataMap != null && chequeDataMap.size() > 0) {
            mFMP.printFiscalText("- - - - - - - - - - - - - - - - - - - - -");
            String amountString = chequeDataMap.get("amount");
            // Keeps the text before the first dot, so "Sum: 150.00" becomes "Sum: 150".
            String[] amountSplit = amountString.split("\\.");
            String amount =amountSplit.length > 0 ? amountSplit[0] : "";
            String maskedCard = chequeDataMap.get("masked_pan");
            String dateTime = chequeDataMap.get("datetime");
            String terminalName = chequeDataMap.get("terminal_name");
            String approvalCode = chequeDataMap.get("approval_code");
            String rrn = chequeDataMap.get("rrn");
            // Cuts the receipt id at the first "(", so "000123 (copy)" becomes "000123". If the
            // value consists only of "(" characters the split is empty and the raw value is used.
            String[] chequeSplit = chequeDataMap.get("receipt_id").split("\\(");
            String cheque = chequeSplit.length  > 0 ? chequeSplit[0].trim() : chequeDataMap.get("receipt_id");
            String infoblockBottom = chequeDataMap.get("infoblock_bottom");
            if (!TextUtils.isEmpty(amount)) {
                // Only a value with exactly one colon is reformatted, e.g. "Sum: 150 грн" becomes
                // "Sum 150"; any other colon count is printed as is.
                amount = amount.split(":").length == 2 ? amount.split(":")[0].trim() + " " + amount.split(":")[1].replace("грн","").trim() : amount;
                mFMP.printFiscalText(amount);
            }else {
                Log.e(TAG, "printCheque;sum is empty;amount:" + amountString);
            }
            if (!TextUtils.isEmpty(maskedCard)) {
                mFMP.printFiscalText(maskedCard);
            }else {
                Log.e(TAG, "printCheque;maskedCard is empty");
            }
            if (!TextUtils.isEmpty(dateTime)) {
                mFMP.printFiscalText(dateTime);
            }else {
                Log.e(TAG, "printCheque;dateTime is empty");
            }
            if (!TextUtils.isEmpty(terminalName)) {
                mFMP.printFiscalText(terminalName);
            }else {
                Log.e(TAG, "printCheque;terminalName is empty");
            }
            if (!TextUtils.isEmpty(approvalCode)) {
                mFMP.printFiscalText(approvalCode);
            }else {
                Log.e(TAG, "printCheque;approvalCode is empty");
            }
            if (!TextUtils.isEmpty(rrn)) {
                mFMP.printFiscalText(rrn);
            }else {
                Log.e(TAG, "printCheque;rrn is empty");
            }
            if (!TextUtils.isEmpty(cheque)) {
                mFMP.printFiscalText(cheque);
            }else {
                Log.e(TAG, "printCheque;cheque is empty");
            }
            // Word-wraps the bottom info block on whitespace runs. A word joins the current line
            // while line + word + 1 stays below 42, and every line ends with a space, so lines
            // hold at most 41 characters. For example, a 38-character line plus a 3-letter word
            // gives 42, so "abc " starts a new line.
            if (!TextUtils.isEmpty(infoblockBottom)) {
                List<String> paragraphList = new ArrayList<>();
                String tempString = "";
                String[] infoblockContent = infoblockBottom.split("\\s+");
                for (int i = 0; i < infoblockContent.length; i++) {
                    String word = infoblockContent[i];
                    if (tempString.length() + word.length() + 1 < LIMIT_STRING_LENGTH) {
                        tempString += (word + " ");
                        // The final word is flushed in both branches, so the last line is always
                        // added.
                        if (i == infoblockContent.length - 1) {
                            paragraphList.add(tempString);
                        }
                    } else {
                        paragraphList.add(tempString);
                        // the word that did not fit starts the next line
                        tempString = word + " ";
                        if (i == infoblockContent.length - 1) {
                            paragraphList.add(tempString);
                        }
                    }
                }

                for (String string : paragraphList) {
                    mFMP.printFiscalText(string);
                }
            }else {
                Log.e(TAG, "printCheque;infoblockBottom is empty");
            }
        }
        mFMP.setFont(true);
        mFMP.CloseFiscalCheck();

        mFMP.clearBuffer();
        // The buffer is cleared just before these two queries, whose answers form the returned
        // pair.
        String getLastDI = mFMP.getLastDI();
        String getLastCheckNum = mFMP.getLastCheckNum();
        return new Pair<>(getLastDI, getLastCheckNum);
    }


    /**
     * Every sale line uses the same fixed values: quantity "1", tax group "1", the "Д" marker, a
     * fixed description and no discount or markup. Only name and price vary. The small font is set
     * first.
     */
    private void sale(String name, String price) throws IOException, NullPointerException {
        mFMP.setFont(false);
        String dov = "Д";
        String taxGroup = "1";
        String dsc = "Розповсюдження електронних грошей";
        String amount = "1";
        String discountOrMarkup = null;
        mFMP.Sale(name, dov, taxGroup, price, dsc, amount, discountOrMarkup);
    }

    /**
     * Prints a non-fiscal receipt from prepared entries. The first entry of type "barcode"
     * supplies the barcode, then each "string" entry is printed in list order, and entries of
     * other types are skipped. Device IOExceptions propagate.
     */
    public void printNotFiscalEw(List<EwPrintData> ewOpenhPrintDataList) throws IOException {
        long time1, time2, time3;
        time1 = System.currentTimeMillis();
        String barCode = "";
        for (EwPrintData ewPrintData : ewOpenhPrintDataList) {
            if (ewPrintData.getType().equals("barcode")) {
                barCode = ewPrintData.getValue();
                break;
            }
        }
        time1 = System.currentTimeMillis() - time1;
        time2 = System.currentTimeMillis();
        // clearBuffer runs before opening, after opening, after the barcode and after closing the
        // receipt.
        mFMP.clearBuffer();
        time2 = System.currentTimeMillis() - time2;
        time3 = System.currentTimeMillis();
        mFMP.openNonFiscalReceipt();
        time3 = System.currentTimeMillis() - time3;
        time2 = System.currentTimeMillis();
        mFMP.clearBuffer();
        time2 = System.currentTimeMillis() - time2;
        time3 = System.currentTimeMillis();
        mFMP.printBarCode(barCode);
        time3 = System.currentTimeMillis() - time3;
        time2 = System.currentTimeMillis();
        mFMP.clearBuffer();
        time2 = System.currentTimeMillis() - time2;
        time3 = System.currentTimeMillis();
        for (EwPrintData ewPrintData : ewOpenhPrintDataList) {
            if (ewPrintData.getType().equals("string")) {
                String item = ewPrintData.getValue();
                time3 = System.currentTimeMillis() - time3;

                time3 = System.currentTimeMillis();
                if (commandTimeEnd != 0) {
                    time3 = System.currentTimeMillis() - commandTimeEnd;
                }
                mFMP.printNonFiscalText(item);
                commandTimeEnd = System.currentTimeMillis();
                time3 = System.currentTimeMillis() - time3;
            }
        }
        // Reset so the next call starts without a previous command time.
        commandTimeEnd = 0;
        time3 = System.currentTimeMillis();
        mFMP.closeNonFiscalReceipt();
        time3 = System.currentTimeMillis() - time3;
        time2 = System.currentTimeMillis();
        mFMP.clearBuffer();
        time2 = System.currentTimeMillis() - time2;
    }

    /**
     * Closes a non-fiscal receipt as a separate call; an IOException is only logged.
     */
    public void closeNonFiscalReceipt() {
        try {
            mFMP.closeNonFiscalReceipt();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lays out a waybill receipt: barcode of the waybill number, sender and recipient blocks,
     * cargo data, cash on delivery, payer, ordered extra services, cost, courier, print time and
     * signature area, with sections split by 42-underscore rules. Long texts go through
     * getSplitted42String, while phone, weight and placement lines print unwrapped.
     */
    public void printNotFiscalEw(String userPricePlan, ExpressWaybillModel model, Resources resources) throws IOException {
        String horizontalLine = getHorizontalLine();

        mFMP.clearBuffer();

        mFMP.openNonFiscalReceipt();
        mFMP.printBarCode(model.getNumber());

        mFMP.printNonFiscalText(horizontalLine);
        // getCenteredString pads on the left only; a 6-letter title gets (42 - 6) / 2 = 18 spaces.
        String senderStr = getCenteredString(resources.getString(R.string.sender));
        mFMP.printNonFiscalText(senderStr);
        printNonFiscalList(getSplitted42String(model.getSender().getCounterparty().getName()));
        printNonFiscalList(getSplitted42String(model.getSender().getName()));
        printNonFiscalList(getSplitted42String(model.getSender().getAddress().getName()));
        String senderPhone = model.getSender().getPhone();
        mFMP.printNonFiscalText(senderPhone);

        mFMP.printNonFiscalText(horizontalLine);

        String recipientStr = getCenteredString(resources.getString(R.string.recipient));
        mFMP.printNonFiscalText(recipientStr);
        printNonFiscalList(getSplitted42String(model.getRecipient().getCounterparty().getName()));
        printNonFiscalList(getSplitted42String(model.getRecipient().getName()));
        printNonFiscalList(getSplitted42String(model.getRecipient().getAddress().getName()));
        String recipientPhone = model.getRecipient().getPhone();
        mFMP.printNonFiscalText(recipientPhone);

        mFMP.printNonFiscalText(horizontalLine);

        String typeOfShipment = resources.getString(R.string.type_of_shipment_pattern,
                model.getCargoInformation().getType().getName());
        printNonFiscalList(getSplitted42String(typeOfShipment));

        // "###.##" keeps at most two decimals and drops trailing zeros, so 12.50 prints as "12.5"
        // and 3.0 as "3".
        DecimalFormat weightFormat = new DecimalFormat("###.##");
        String weight = resources.getString(R.string.weight_pattern,
                weightFormat.format(model.getCargoInformation().getWeight().getFactual()));
        mFMP.printNonFiscalText(weight);

        String placement = resources.getString(R.string.placement_patter,
                model.getCargoInformation().getNumberOfPackages());
        mFMP.printNonFiscalText(placement);
        String description = model.getCargoInformation().getDescription();
        printNonFiscalList(getSplitted42String(description));

        DecimalFormat cargoValueFormat = new DecimalFormat("###.##");
        String declaredCost = resources.getString(R.string.declared_cost_pattern,
                cargoValueFormat.format(model.getCargoInformation().getDeclaredValue()));
        printNonFiscalList(getSplitted42String(declaredCost));

        if (model.getAdditionalServices() != null) {
            // Backward delivery takes precedence. When it is ordered with at least one money item,
            // the first item, cast to BackwardDeliveryItemMoney, supplies the cost, and collect on
            // delivery is not checked.
            if (model.getAdditionalServices().getBackwardDelivery() != null &&
                    model.getAdditionalServices().getBackwardDelivery().isOrdered() &&
                    model.getAdditionalServices().getBackwardDelivery().getDataMoney() != null &&
                    model.getAdditionalServices().getBackwardDelivery().getDataMoney().size()>0) {
                String afterPay = resources.getString(R.string.after_pay_pattern,
                        String.valueOf(((BackwardDeliveryItemMoney) model.getAdditionalServices().getBackwardDelivery().getDataMoney().get(0)).getCost()));
                printNonFiscalList(getSplitted42String(afterPay));
            } else if (model.getAdditionalServices().getCollectOnDelivery() != null &&
                    model.getAdditionalServices().getCollectOnDelivery().isOrdered()) {
                String collectOnDeliver = resources.getString(R.string.collect_on_delivery_pattern,
                        String.valueOf(model.getAdditionalServices().getCollectOnDelivery().getCost()));
                printNonFiscalList(getSplitted42String(collectOnDeliver));
            }
        }

        if (model.getPaymentDetails() != null && model.getPaymentDetails().getPayerType() != null) {
            // Payer type id "Sender" or "Recipient" picks whose name is printed; any other id
            // prints no payer line.
            if (model.getPaymentDetails().getPayerType().getId().equals("Sender")
                    && model.getSender() != null) {
                // main payer is sender
                String payerSender = resources.getString(R.string.payer_pattern,
                        String.valueOf(model.getSender().getName()));
                printNonFiscalList(getSplitted42String(payerSender));
            } else if (model.getPaymentDetails().getPayerType().getId().equals("Recipient")
                    && model.getRecipient() != null) {
                // main payer is recipient
                String payerRecipient = resources.getString(R.string.payer_pattern,
                        String.valueOf(model.getRecipient().getName()));
                printNonFiscalList(getSplitted42String(payerRecipient));
            }
        }

        // Builds a comma-separated list of ordered services, e.g. hand-to-hand and same-day give
        // "<hand-to-hand>, <same-day>". This part reads getAdditionalServices() and all four
        // service objects without null checks, so they must be present.
        StringBuilder sb = new StringBuilder();
        if (model.getAdditionalServices().getHandToHand().isOrdered()) {
            sb.append(resources.getString(R.string.ewc_additional_service_hand_to_hand));
        }
        if (model.getAdditionalServices().getLiftingOnTheFloor().isOrdered()) {
            sb.append(!TextUtils.isEmpty(sb.toString()) ? ", " : "");
            sb.append(resources.getString(R.string.ewc_additional_service_lifting_on_the_floor));
        }
        if (model.getAdditionalServices().getSameDayDelivery().isOrdered()) {
            sb.append(!TextUtils.isEmpty(sb.toString()) ? ", " : "");
            sb.append(resources.getString(R.string.ewc_additional_service_same_day_delivery));
        }
        if (model.getAdditionalServices().getBackwardDelivery().isOrdered()) {
            sb.append(!TextUtils.isEmpty(sb.toString()) ? ", " : "");
            sb.append(resources.getString(R.string.ewc_additional_service_backward_delivery));
        }
        if (!TextUtils.isEmpty(sb.toString())) {
            String additionalService = resources.getString(R.string.ewc_additional_service_title,
                    sb.toString());
            printNonFiscalList(getSplitted42String(additionalService));
        }

        mFMP.printNonFiscalText(horizontalLine);
        mFMP.printNonFiscalText(resources.getString(R.string.pays_for_delivery));
        DecimalFormat costFormat = new DecimalFormat("###.##");
        // Needs getPaymentDetails(), its payer type and its payment method to be non-null. Payment
        // method id "Cash" selects the cash text and any other id the non-cash one.
        printNonFiscalList(getSplitted42String(resources.getString(R.string.payer_type_and_sum_pattern,
                model.getPaymentDetails().getPayerType().getName(),
                costFormat.format(model.getPaymentDetails().getTotalCost()))));

        mFMP.printNonFiscalText(resources.getString(model.getPaymentDetails().getPaymentMethod().getId().equals("Cash") ?
                R.string.pay_with_cash : R.string.pay_with_no_cash));
        mFMP.printNonFiscalText(horizontalLine);

        printNonFiscalList(getSplitted42String(resources.getString(R.string.courier_user_title)));
        printNonFiscalList(getSplitted42String(userPricePlan));
        long mils = System.currentTimeMillis();
        Date date = new Date(mils);
        // The print time uses the default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yy HH:mm");
        String dateString = simpleDateFormat.format(date);
        mFMP.printNonFiscalText(dateString);

        mFMP.printNonFiscalText(horizontalLine);

        // Blank lines and fixed spacing build the signature area below the two underscore lines.
        mFMP.printNonFiscalText("\n");
        mFMP.printNonFiscalText("\n");
        mFMP.printNonFiscalText("\n");
        mFMP.printNonFiscalText("  _____________          _____________");
        String signs = "  " + resources.getString(R.string.sign_client) + "           " + resources.getString(R.string.sign_sender);
        mFMP.printNonFiscalText(signs);

        mFMP.printNonFiscalText("\n");
        mFMP.printNonFiscalText("\n");
        mFMP.printNonFiscalText(resources.getString(R.string.receipt_phone));
        mFMP.printNonFiscalText("\n");
        mFMP.printNonFiscalText("\n");
        printNonFiscalList(getSplitted42String(resources.getString(R.string.receipt_bottom_info)));
        mFMP.printNonFiscalText("\n");
        mFMP.printNonFiscalText("\n");
        // Closing and clearing run only when every line above printed without an exception.
        mFMP.closeNonFiscalReceipt();
        mFMP.clearBuffer();
    }

    /**
     * Sets the small font, then sends the device's copy command; exceptions propagate.
     */
    public void printCopy() throws IOException, NullPointerException {
        mFMP.setFont(false);
        mFMP.printCopy();
    }

    /**
     * All four conditions must hold: protocol object set, socket set and connected, and the flag
     * that only a successful serial-number read sets.
     */
    public boolean isMrroConnected() {
        boolean fmpNonnull = mFMP != null;
        boolean btSocketNonnull = mBtSocket != null;
        boolean btSocketIsConnected = btSocketNonnull && mBtSocket.isConnected();
        return fmpNonnull && btSocketNonnull && btSocketIsConnected && mDeviceConnected;
    }

    /**
     * Removes the stored MRRO keys, so the next connect finds no sync timestamp and runs the
     * server-time sync again. The mPOS MAC is kept.
     */
    public void removeAllSavedInfo() {
        mSp.edit().remove("_mrro_last_closed_ew_ed_").apply();
        mSp.edit().remove("_mrro_set_date_time_").apply();
        mSp.edit().remove("_mrro_serial_number_").apply();
        mSp.edit().remove("_mrro_mac_address_").apply();
        mSp.edit().remove("_mrro_registered_time_").apply();
        mSp.edit().remove("_mrro_connected_time_").apply();
    }

    /**
     * Posts to the UI thread, so it can be called from the connect thread; it is skipped once the
     * activity is gone.
     */
    private void showToast(int stringId) {
        if (mRouteBaseActivity == null || mRouteBaseActivity.isDestroyed()) return;
        mRouteBaseActivity.runOnUiThread(() -> {
            Toast.makeText(mRouteBaseActivity, stringId, Toast.LENGTH_LONG).show();
        });
    }

    /**
     * The null check avoids a needless post, and the check is repeated on the UI thread because
     * the field can change before the post runs. The field is not cleared here.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog == null || mRouteBaseActivity.isDestroyed()) return;
        mRouteBaseActivity.runOnUiThread(() -> {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * A text of 42 or more characters gets no padding, because the space count is zero or
     * negative.
     */
    private String getCenteredString(String text) {
        StringBuilder sb = new StringBuilder();
        int numberOfSpaces = (LIMIT_STRING_LENGTH - text.length()) / 2;
        for (int i = 0; i < numberOfSpaces; i++) {
            sb.append(" ");
        }
        sb.append(text);
        return sb.toString();
    }

    private String getHorizontalLine() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < LIMIT_STRING_LENGTH; i++) {
            stringBuilder.append("_");
        }
        return stringBuilder.toString();
    }

    /**
     * Greedy word wrap: a word joins the current line with one space when word length + line
     * length stays below 41, so lines reach at most 41 characters. A 35-character line takes a
     * 5-letter word and becomes 41 characters, while a 36-character line does not. A word longer
     * than the limit stays whole on its own line, and a null input throws.
     */
    private List<String> getSplitted42String(String string) {
        List<String> resultList = new ArrayList<>();
        resultList.add("");
        int indexOfCurrentString = 0;
        for (int i = 0; i < string.split("\\s+").length; i++) {
            int currentStringLength = resultList.get(indexOfCurrentString).length();
            if (string.split("\\s+")[i].length() + currentStringLength < LIMIT_STRING_LENGTH - 1) {
                resultList.set(indexOfCurrentString, resultList.get(indexOfCurrentString) +
                        (currentStringLength == 0 ? "" : " ") + string.split("\\s+")[i]);
            } else {
                indexOfCurrentString++;
                resultList.add(string.split("\\s+")[i]);
            }
        }
        return resultList;
    }

    /**
     * Sends each wrapped line as its own non-fiscal text command, in list order.
     */
    private void printNonFiscalList(List<String> list) throws IOException {
        for (String str: list) {
            mFMP.printNonFiscalText(str);
        }
    }
}

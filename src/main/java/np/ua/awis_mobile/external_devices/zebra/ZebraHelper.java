/*
 * Finds Zebra printers over Bluetooth, stores the chosen printer's address in SharedPreferences,
 * and sends that printer setup commands and image files. startDiscovery turns Bluetooth on, shows
 * a picker dialog and later runs discovery on a worker thread. Each found printer is added to the
 * list until the user taps one, which saves its address and reports onPrinterSelecting.
 * initialSettings, calibrate, startPrintingImage and disconnect all reach the printer through
 * getConnection, which reuses one cached connection while it stays connected and rebuilds it from
 * the saved address otherwise. These operations share one progress dialog, which is closed on the
 * UI thread when they end.
 */
package np.ua.awis_mobile.external_devices.zebra;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.discovery.BluetoothDiscoverer;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;

import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.base.RouteBaseView;
import np.ua.awis_mobile.ui.dialog.LightProgressDialog;
import np.ua.awis_mobile.util.ValueUtils;

public class ZebraHelper implements DiscoveryHandler {
    /**
     * Key for the selected printer's Bluetooth address; a missing or empty value means no printer
     * is saved.
     */
    private static final String PREF_ZEBRA_MAC_ADDRESS = "_zebra_mac_address_";
    private static final String PREF_PRINTER_REGISTERED_TIME = "_printer_registered_time_";

    private final List<DiscoveredPrinter> mDiscoveredPrinterList = new ArrayList<>();
    private Activity mContext;
    private final Handler mHandler;
    private SharedPreferences mSp;
    private Connection mConnection;
    private Application mApp;
    private LightProgressDialog mProgressDialog;
    private OnZebraListener mListener;
    private PrinterAdapter mAdapter;
    private AlertDialog mAlertDialog;
    /**
     * State of the current print run: whether the last attempt failed, and the index of the image
     * being printed. Both are reset for each run and read across worker threads.
     */
    private boolean mPrintImageError = false;
    private int mPrintImageIndex = 0;

    public ZebraHelper(Activity context, SharedPreferences sp, OnZebraListener listener) {
        mApp = (Application) context.getApplication();
        // The Handler is bound to the Looper of the thread that builds the helper, so every
        // delayed step below runs on that thread.
        mHandler = new Handler();
        mContext = context;
        mSp = sp;
        mListener = listener;
    }

    public void startDiscovery() {
        checkIsBluetoothEnable();
        showDialog();
        // enable() returns before the radio is on, so discovery starts 2000 ms later on a new
        // thread. That thread gets its own Looper, which is quit whatever the outcome. A
        // ConnectionException is reported to the listener on the UI thread.
        mHandler.postDelayed(() -> new Thread(() -> {
            Looper.prepare();
            try {
                BluetoothDiscoverer.findPrinters(mContext, ZebraHelper.this);
            } catch (ConnectionException e) {
                e.printStackTrace();
                mContext.runOnUiThread(() -> mListener.onZebraError());
            } finally {
                Looper.myLooper().quit();
            }
        }).start(), 2000);
    }

    private void showDialog() {
        // Clears results from any earlier search and binds a new adapter, so each discovery starts
        // with an empty list.
        mDiscoveredPrinterList.clear();
        mAdapter = new PrinterAdapter();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_zebra_finder, null);
        ListView listView = view.findViewById(R.id.list_view);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            // Tapping a row saves that printer's address with apply, which writes asynchronously,
            // then informs the listener and closes the picker.
            DiscoveredPrinter printer = mDiscoveredPrinterList.get(position);
            mSp.edit()
                    .remove(PREF_ZEBRA_MAC_ADDRESS)
                    .putString(PREF_ZEBRA_MAC_ADDRESS, printer.address)
                    .apply();
            mListener.onPrinterSelecting();
            mAlertDialog.dismiss();
        });
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext)
                .setView(view)
                .setNegativeButton(R.string.cancel, null);
        mAlertDialog = dialogBuilder.show();
    }

    @Override
    public void foundPrinter(DiscoveredPrinter printer) {
        // Printers found after the picker is closed or cancelled are dropped, so the list only
        // grows while the user can still choose.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mDiscoveredPrinterList.add(printer);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void discoveryFinished() {
    }

    @Override
    public void discoveryError(String s) {
        // The listener is called on the UI thread here, as in startDiscovery's catch block.
        mContext.runOnUiThread(() -> mListener.onZebraError());
    }

    public void checkIsBluetoothEnable() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Does nothing on devices without Bluetooth, where the adapter is null, or when Bluetooth
        // is already on.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
    }

    public void disconnect() {
        // commit writes synchronously. Because the address is removed first, getConnection returns
        // the cached object only if it is still connected. Otherwise it builds a new one with an
        // empty address, and that new object is the one that gets closed.
        mSp.edit().remove(PREF_ZEBRA_MAC_ADDRESS).commit();
        Connection connection = getConnection();
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isPrinterSaved() {
        // A missing key and an empty string both count as no saved printer.
        String macAddress = mSp.getString(PREF_ZEBRA_MAC_ADDRESS, "");
        return !TextUtils.isEmpty(macAddress);
    }

    public String getPrinterMacAddress() {
        return mSp.getString(PREF_ZEBRA_MAC_ADDRESS, "");
    }

    public void initialSettings() {
        showProgressDialog();
        // Runs 500 ms later on the Handler's thread. It opens the connection and writes one fixed
        // command block, then closes the connection and the progress dialog in every case. A
        // failure on open or write goes to onZebraError.
        mHandler.postDelayed(() -> {
            Connection c = getConnection();
            byte[] configLabel = ("! U1 setvar \"device.languages\" \"zpl\"\r\n"
                    + "! U1 setvar \"media.type\" \"label\"\r\n"
                    + "! U1 setvar \"media.sense_mode\" \"gap\"\r\n"
                    + "~jc^xa^jus^xz\r\n"
                    + "^XA\r\n"
                    + "^MMT\r\n"
                    + "^XZ\r\n"
                    + "^XA^JUS^XZ\r\n").getBytes();
            try {
                c.open();
                c.write(configLabel);
            } catch (Exception e) {
                mListener.onZebraError();
                e.printStackTrace();
            } finally {
                try {
                    c.close();
                } catch (ConnectionException e) {
                }
                dismissProgressDialog();
            }
        }, 500);
    }

    public void calibrate() {
        showProgressDialog();
        mHandler.postDelayed(() -> {
            Connection c = getConnection();
            // Sends only the fourth line of initialSettings' command block, using the same open,
            // write, close and dismiss sequence.
            byte[] configLabel = "~jc^xa^jus^xz\r\n".getBytes();
            try {
                c.open();
                c.write(configLabel);
            } catch (Exception e) {
                mListener.onZebraError();
                e.printStackTrace();
            } finally {
                try {
                    c.close();
                } catch (ConnectionException e) {
                }
                dismissProgressDialog();
            }
        }, 500);
    }

    public void startPrintingImage(List<String> filePaths, RouteBaseView view) {
        showProgressDialog();
        // Resets the run to the first file; printing starts 500 ms later.
        mPrintImageIndex = 0;
        mHandler.postDelayed(() -> printImage(filePaths, view), 500);
    }

    /**
     * Prints the file at mPrintImageIndex on a new worker thread and, on success, calls itself for
     * the next index, so images print one after another. filePaths must be non-empty, because the
     * path is read before the thread starts. Example with 3 files: indexes 0, 1 and 2 print; at
     * index 2 the check 2 < 2 fails, so the connection is closed and the dialog dismissed. If file
     * 1 fails, the view gets onZebraError, file 2 is skipped and only the dialog is closed.
     */
    private void printImage(List<String> filePaths, RouteBaseView view) {
        String imagePath = filePaths.get(mPrintImageIndex);
        Connection connection = getConnection();
        mPrintImageError = false;
        new Thread(() -> {
            try {
                Looper.prepare();
                // Opens the connection only when needed, so later images in the same run reuse the
                // link opened for the first one.
                if (!connection.isConnected()) connection.open();
                ZebraPrinterFactory.getInstance(connection).printImage(imagePath, 5, 0);
            } catch (Exception e) {
                mPrintImageError = true;
                if (view != null) mContext.runOnUiThread(view::onZebraError);
                e.printStackTrace();
            } finally {
                // prints the next image on success, closes the connection after the last one
                if (!mPrintImageError) {
                    if (mPrintImageIndex < filePaths.size() - 1) {
                        mPrintImageIndex++;
                        // Starts the next image's thread before this thread quits its Looper.
                        printImage(filePaths, view);
                    } else {
                        try {
                            connection.close();
                        } catch (ConnectionException e1) {
                        }
                        dismissProgressDialog();
                    }
                } else {
                    dismissProgressDialog();
                }
                Looper.myLooper().quit();
            }
        }).start();
    }

    private Connection getConnection() {
        // A new, unopened BluetoothConnection is built whenever the cached one is absent or not
        // connected. Each rebuild with a saved address also calls onRegisterPrinter, so the
        // listener can be notified more than once per session.
        if (mConnection == null || !mConnection.isConnected()) {
            String macAddress = mSp.getString(PREF_ZEBRA_MAC_ADDRESS, "");
            mConnection = new BluetoothConnection(macAddress);
            if (mListener != null && !macAddress.isEmpty()) mListener.onRegisterPrinter(mApp);
        }
        return mConnection;
    }

    public boolean isPrinterRegisterToday() {
        long lastActionTime = mSp.getLong(PREF_PRINTER_REGISTERED_TIME, 0);
        // 0 is the default for a missing key and means never registered, so ValueUtils is only
        // asked about recorded times.
        if (lastActionTime == 0) return false;
        return ValueUtils.isTodayAction(lastActionTime);
    }

    private void showProgressDialog() {
        // Only one progress dialog exists at a time; a second start while one is showing reuses
        // it.
        if (mProgressDialog == null) {
            mProgressDialog = new LightProgressDialog(mContext);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(mContext.getString(R.string.msg_loading));
            // Consuming every key event, together with setCancelable(false), keeps the dialog up
            // until dismissProgressDialog runs.
            mProgressDialog.setOnKeyListener((dialog, keyCode, event) -> true);
            mProgressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        // Can be called from worker threads. The dismissal is posted to the UI thread and skipped
        // once the activity is destroyed. The inner null check covers a dismissal that has already
        // run.
        if (mProgressDialog != null && !mContext.isDestroyed()) {
            mContext.runOnUiThread(() -> {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            });
        }
    }

    /**
     * Feeds the picker's ListView directly from mDiscoveredPrinterList and shows each printer's
     * address. Row positions equal list indexes, which the click handler relies on.
     */
    private class PrinterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDiscoveredPrinterList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDiscoveredPrinterList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewHolder holder;
            // Recycles row views: a holder is created once per inflated row and reused through the
            // view tag.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.row_zebra_printer, parent, false);
                holder.title = view.findViewById(R.id.title);
                view.setTag(holder);
            } else holder = (ViewHolder) view.getTag();
            DiscoveredPrinter printer = mDiscoveredPrinterList.get(position);
            holder.title.setText(printer.address);
            return view;
        }

        private class ViewHolder {
            TextView title;
        }
    }
}

/*
 * Tests connecting the fiscal printer from the drawer, end to end. After signing in with device
 * mode 1, search opens the drawer item, feeds a code to the barcode fragment, waits for Bluetooth
 * discovery, and then broadcasts ACTION_FOUND for a device named PRINTER, whatever code was
 * scanned. The first search, with a code other than that name, must end in the connection failure
 * dialog with nothing connected. The second must register and connect the printer and close
 * exactly one more receipt, counted by receipts before and after.
 */
package np.ua.awis_mobile.external_devices.mrro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.datecs.fiscalprinter.FPBase;
import com.notbytes.barcode_reader.BarcodeReaderFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.main.RouteActivity;
import np.ua.awis_mobile.mvp.scan_ew_cost.ScanWithCostActivity;

/**
 * Connecting the fiscal printer from the drawer (J12): the courier scans the printer's code, the phone finds the printer
 * of that name nearby, connects, registers it on the backend and prints the zero cheque; a code of no printer nearby
 * connects nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class ConnectFiscalPrinterTest {

    /**
     * The name the discovered device always reports; only a scan of this exact code matches it.
     */
    private static final String PRINTER = "FP00000001";

    @Before
    public void startBackend() throws Exception {
        AppHost.start();
    }

    @After
    public void stopBackend() {
        AppHost.stop();
    }

    @Test
    public void connectsRegistersAndPrintsTheZeroCheque() throws Exception {
        Application app = signIn();
        // Counted before any search, so the final check sees exactly the one new receipt.
        int receipts = receipts();

        // a code of no printer nearby connects nothing
        search("FP99999999");
        String failure = app.getString(R.string.mrro_connection_failure);
        // The wait matches the dialog by its message text, so it keeps going while any other
        // dialog is the latest one.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && failure.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()));
        assertFalse(app.getMrroHelper().isMrroConnected());
        // Dismissed so the next search starts with no dialog left over the route screen.
        ShadowDialog.getLatestDialog().dismiss();

        search(PRINTER);
        // Waits on the app-level registration flag; the connection check and the one new receipt
        // are asserted after it.
        AppHost.runUntil(() -> app.isMrroRegisteredToday());
        assertTrue(app.getMrroHelper().isMrroConnected());
        assertEquals(receipts + 1, receipts());
    }

    private static Application signIn() throws Exception {
        Application app = AppHost.signedIn();
        app.setMrroMposType(1);
        AppHost.launchRoute();
        AppHost.runUntil(AppHost::synced);
        return app;
    }

    /** The drawer's fiscal printer item; the code scanned; the printer answering the phone's discovery. */
    private static void search(String code) throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        ((DrawerLayout) AppHost.top().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        String title = app.getString(R.string.title_mrro_search);
        AppHost.runUntil(() -> item(title) != null);
        item(title).performClick();
        AppHost.runUntil(() -> AppHost.top() instanceof ScanWithCostActivity
                && ((ScanWithCostActivity) AppHost.top()).getSupportFragmentManager().findFragmentByTag("BarcodeReaderFragment") != null);
        ((BarcodeReaderFragment) ((ScanWithCostActivity) AppHost.top()).getSupportFragmentManager().findFragmentByTag("BarcodeReaderFragment")).onBarcodeRead(code);
        // The device is broadcast only after the route screen is back on top and discovery is
        // running.
        AppHost.runUntil(() -> AppHost.top() instanceof RouteActivity && BluetoothAdapter.getDefaultAdapter().isDiscovering());
        BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(printer).setName(PRINTER);
        // The found device is always named PRINTER, so for the code FP99999999 the name does not
        // match and the connection fails.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
    }

    /** The drawer's row with this title. */
    private static View item(String title) {
        RecyclerView drawer = AppHost.top().findViewById(R.id.rv_navigation_drawer);
        // Searches only the rows the RecyclerView currently holds as children. It returns null
        // when none matches, which the caller's runUntil treats as not ready yet.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            TextView text = drawer.getChildAt(i).findViewById(R.id.rowText);
            if (text != null && title.contentEquals(text.getText())) return drawer.getChildAt(i);
        }
        return null;
    }

    /** Fiscal receipts the printer stand-in has closed. */
    private static int receipts() throws Exception {
        // Builds an FPBase over an empty input stream and sends custom command 0x71 with no data.
        // The reply is trimmed and parsed as the count; a reply that is not a number throws
        // NumberFormatException.
        return Integer.parseInt(new FPBase(new ByteArrayInputStream(new byte[0]), new ByteArrayOutputStream(), 0).customCommand(0x71, "").trim());
    }
}

/*
 * Drives the pinpad connection end to end on a phone-sized screen. The test fakes a Bluetooth
 * adapter holding one bonded pinpad, signs a courier in with device mode 2, opens the route and
 * then the details of task-1, and clicks through the device button, the pinpad choice and the
 * paired-device list. It passes once the app's MposHelper reports the pinpad registered today and
 * connected.
 */
package np.ua.awis_mobile.external_devices.mpos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import androidx.appcompat.app.AlertDialog;
import androidx.startup.AppInitializer;

import net.danlew.android.joda.JodaTimeInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.RouteTestHost;

/**
 * Connecting the mPOS pinpad (J12): a NovaPay courier in device mode 2 taps the task's device button, picks the pinpad
 * in the device choice and then the paired pinpad; the phone connects it and registers it on the backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class ConnectPinpadTest {

    /**
     * Paired with stopBackend, so every test runs between its own AppHost.start and AppHost.stop.
     */
    @Before
    public void startBackend() throws Exception {
        AppHost.start();
    }

    @After
    public void stopBackend() {
        AppHost.stop();
    }

    @Test
    public void connectsAndRegistersThePinpad() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // on a device the app-startup provider does this before the app starts
        AppInitializer.getInstance(app).initializeComponent(JodaTimeInitializer.class);
        // The adapter must be enabled and must hold the pinpad among its bonded devices, because
        // the last dialog lists the paired devices and the test picks its first row, index 0.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice pinpad = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(pinpad).setName("PP00000001");
        shadowOf(adapter).setBondedDevices(Collections.singleton(pinpad));
        // Granted before the app starts, so any check the app makes on this permission finds it
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        AppHost.signedIn("courier");
        // Device mode 2, which the class comment names, is set before the route and task screens
        // open.
        app.setMrroMposType(2);
        AppHost.launchRoute();
        // The task details are launched only after AppHost reports the sync done.
        AppHost.runUntil(AppHost::synced);
        Activity details = AppHost.launch(RouteTestHost.taskDetails("task-1"));
        AppHost.runUntil(() -> AppHost.top() == details);

        details.findViewById(R.id.btn_mrro_mpos).performClick();
        // Each wait pumps until the next dialog exists: first the device choice, which holds
        // R.id.mpos_layout, then an AlertDialog whose list view holds the paired devices. Row 0 is
        // the only bonded pinpad.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.mpos_layout) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.mpos_layout).performClick();
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);

        // The wait ends on registration, which the class comment places after connecting, so
        // connection can be asserted right after.
        AppHost.runUntil(() -> app.getMposHelper().isMposRegisteredToday());
        assertTrue(app.getMposHelper().isMposConnected());
    }
}

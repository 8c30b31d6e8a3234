package np.ua.awis_mobile.mvp.route.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.zebra.sdk.comm.BluetoothConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.R;

/** Stickers from the route's menu: the Zebra finder lists the paired printer; the copies chosen are printed, a count past 10 is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class PrintStickersTest {
    private static final String PRINTER = "AC:3F:A4:10:20:30";

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setBondedDevices(Set.of(adapter.getRemoteDevice(PRINTER)));
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void printsTheCopiesChosenOnThePairedPrinter() throws Exception {
        AppHost.launchRoute();
        AppHost.runUntil(() -> AppHost.top() instanceof RouteActivity && AppHost.synced());
        Toolbar toolbar = AppHost.top().findViewById(R.id.toolbar_title);
        // no printer saved yet: the finder lists the paired one, and the courier picks it
        toolbar.getMenu().performIdentifierAction(R.id.menu_print_stickers, 0);
        AppHost.runUntil(() -> shown(R.id.list_view) != null && ((ListView) shown(R.id.list_view).findViewById(R.id.list_view)).getCount() == 1);
        ListView printers = shown(R.id.list_view).findViewById(R.id.list_view);
        printers.performItemClick(null, 0, 0);

        toolbar.getMenu().performIdentifierAction(R.id.menu_print_stickers, 0);
        AppHost.runUntil(() -> shown(R.id.btnPrint) != null);
        Dialog stickers = shown(R.id.btnPrint);
        ((EditText) stickers.findViewById(R.id.et)).setText("12");
        stickers.findViewById(R.id.btnPrint).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wrong_value), ShadowToast.getTextOfLatestToast());

        ((EditText) stickers.findViewById(R.id.et)).setText("3");
        stickers.findViewById(R.id.btnPrint).performClick();
        AppHost.runUntil(() -> BluetoothConnection.labelsPrinted(PRINTER) == 3);
    }

    private static Dialog shown(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) return dialog;
        }
        return null;
    }
}

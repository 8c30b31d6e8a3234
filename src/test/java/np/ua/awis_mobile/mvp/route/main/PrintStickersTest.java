/*
 * Drives the route screen's print-stickers menu end to end under Robolectric. setUp starts the app
 * host and bonds one Bluetooth device. The test picks that device from the finder list, then opens
 * the same menu again to reach the copies dialog, and checks the labels printed through
 * BluetoothConnection.labelsPrinted under that device's address. The shown helper finds whichever
 * visible dialog holds a given view, which is how the finder and the copies dialog are told apart.
 * A temporary storage directory is swapped in through a system property and restored in a finally
 * block.
 */
package np.ua.awis_mobile.mvp.route.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.storage.FirebaseStorage;
import com.zebra.sdk.comm.BluetoothConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.R;

/**
 * Stickers from the route's menu: the Zebra finder lists the paired printer; the copies chosen are printed, a count past 10
 * is refused; a sticker file that is no image is reported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintStickersTest {
    /**
     * The same string names the bonded device and keys the printed-label count checked later, so
     * both uses must match.
     */
    private static final String PRINTER = "AC:3F:A4:10:20:30";

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Exactly one bonded device, so the finder's list is expected to hold a single row, which
        // is the count == 1 waited for below.
        shadowOf(adapter).setBondedDevices(Set.of(adapter.getRemoteDevice(PRINTER)));
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void printsTheCopiesChosenOnThePairedPrinter() throws Exception {
        AppHost.launchRoute();
        // The menu is touched only once the route screen is on top and the shift sync has
        // finished.
        AppHost.runUntil(() -> AppHost.top() instanceof RouteActivity && AppHost.synced());
        Toolbar toolbar = AppHost.top().findViewById(R.id.toolbar_title);
        // no printer saved yet: the finder lists the paired one, and the courier picks it
        toolbar.getMenu().performIdentifierAction(R.id.menu_print_stickers, 0);
        // The finder dialog is recognised by its list_view, and waiting for one row means the
        // paired device is listed before item 0 is clicked.
        AppHost.runUntil(() -> shown(R.id.list_view) != null && ((ListView) shown(R.id.list_view).findViewById(R.id.list_view)).getCount() == 1);
        ListView printers = shown(R.id.list_view).findViewById(R.id.list_view);
        printers.performItemClick(null, 0, 0);

        // With a printer now chosen, the same menu item is expected to open the copies dialog,
        // which is recognised by its btnPrint view.
        toolbar.getMenu().performIdentifierAction(R.id.menu_print_stickers, 0);
        AppHost.runUntil(() -> shown(R.id.btnPrint) != null);
        Dialog stickers = shown(R.id.btnPrint);
        ((EditText) stickers.findViewById(R.id.et)).setText("12");
        stickers.findViewById(R.id.btnPrint).performClick();
        // 12 is past the limit of 10, so the click only raises the wrong_value toast and nothing
        // prints.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wrong_value), ShadowToast.getTextOfLatestToast());

        ((EditText) stickers.findViewById(R.id.et)).setText("3");
        stickers.findViewById(R.id.btnPrint).performClick();
        // Printing does not finish inside the click, so the loop waits until the count for this
        // address reaches the 3 copies entered.
        AppHost.runUntil(() -> BluetoothConnection.labelsPrinted(PRINTER) == 3);

        // the storage now holds a file under the sticker's name that is no image: the courier is told, nothing prints
        File storage = Files.createTempDirectory("storage").toFile();
        new File(storage, "stickers").mkdirs();
        Files.writeString(new File(storage, "stickers/fragile.png").toPath(), "not an image");
        // setProperty returns the previous value, which is kept so the finally block can put it
        // back for the tests that follow.
        String storageBefore = System.setProperty(FirebaseStorage.STORAGE_DIR_PROPERTY, storage.getPath());
        try {
            toolbar.getMenu().performIdentifierAction(R.id.menu_print_stickers, 0);
            AppHost.runUntil(() -> shown(R.id.btnPrint) != null);
            ((EditText) shown(R.id.btnPrint).findViewById(R.id.et)).setText("1");
            shown(R.id.btnPrint).findViewById(R.id.btnPrint).performClick();
            String error = RuntimeEnvironment.getApplication().getString(R.string.rc_sticker_error_compress_file);
            // The error is looked for in the message view of a showing dialog rather than in a
            // toast, and contentEquals is used because getText returns a CharSequence.
            AppHost.runUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(android.R.id.message) != null
                    && error.contentEquals(((TextView) d.findViewById(android.R.id.message)).getText())));
            // Still 3 from the earlier print, so the unreadable file stopped the one-copy print.
            assertEquals(3, BluetoothConnection.labelsPrinted(PRINTER));
        } finally {
            System.setProperty(FirebaseStorage.STORAGE_DIR_PROPERTY, storageBefore);
        }
    }

    /**
     * Returns the first dialog that is still showing and contains viewId, or null when none does;
     * dismissed dialogs are skipped through isShowing.
     */
    private static Dialog shown(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) return dialog;
        }
        return null;
    }
}

/*
 * Signs in, opens the e-receipt item from the route menu, types a password into the dialog and
 * presses OK. It then checks both the app's preferences and the backend's in-memory db. A correct
 * password stores the register id and sets the shift state to 1; an empty one stores nothing and
 * leaves the state at 0.
 */
package np.ua.awis_mobile.mvp.route.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.Server;
import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;

/** The route menu's "Програмний РРО": the password, then the e-receipt shift opened on the backend and its register kept. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class OpenEReceiptShiftTest {

    @Before
    public void startBackend() throws Exception {
        AppHost.start();
    }

    @After
    public void stopBackend() {
        AppHost.stop();
    }

    @Test
    public void opensTheShiftWithThePassword() throws Exception {
        Application app = enterPassword("prro-1111");
        AppHost.runUntil(() -> app.getSp().contains("ref_id_e_receipt"));

        assertEquals("prro-1", app.getSp().getString("ref_id_e_receipt", ""));
        assertEquals("1", state().get("State").getAsString());
    }

    @Test
    public void anEmptyPasswordSendsNothing() throws Exception {
        // Makes the empty string the expected password, so a state still at 0 shows the app sent
        // no request rather than the backend refusing one.
        eReceipt().addProperty("password", "");   // were it sent, the backend would take it
        Application app = enterPassword("");
        long end = System.currentTimeMillis() + 3_000;
        // Nothing should change, so instead of waiting on a condition the test lets three seconds
        // pass through runUntil before asserting.
        AppHost.runUntil(() -> System.currentTimeMillis() > end);

        assertFalse(app.getSp().contains("ref_id_e_receipt"));
        assertEquals("0", state().get("State").getAsString());
    }

    /** The signed-in courier's route screen; the menu item, the password typed, OK. */
    private static Application enterPassword(String password) throws Exception {
        Application app = AppHost.signedIn();
        AppHost.launchRoute();

        ((Toolbar) AppHost.top().findViewById(R.id.toolbar_title)).getMenu().performIdentifierAction(R.id.menu_ereceipt, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).getChildAt(0)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return app;
    }

    private static JsonObject eReceipt() {
        return Server.db.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonObject("eReceipt");
    }

    private static JsonObject state() {
        return eReceipt().getAsJsonObject("state");
    }
}

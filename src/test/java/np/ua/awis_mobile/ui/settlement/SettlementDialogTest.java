/*
 * Starts backend.Server on port 443 with a keystore and stops it after the test. It then opens the
 * settlement lookup from RouteActivity's toolbar menu with a session set on the application. The
 * search text is set, and the test alternates real sleeps with main-looper idling until the list
 * has rows or the rounds run out. It expects a single settlement and checks the row's second text
 * against settlement_delivery formatted with the city and 1.
 */
package np.ua.awis_mobile.ui.settlement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.TimeUnit;

import backend.Server;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.main.RouteActivity;

/**
 * The settlement lookup of the main screen's menu, answered by the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class SettlementDialogTest {

    @Before
    public void startBackend() throws Exception {
        // The keystore is read from target/tls, so the file has to exist there before the test
        // runs.
        Server.start(443, new File("target/tls/server.p12"), "changeit", null);
    }

    @After
    public void stopBackend() {
        Server.stop();
    }

    @Test
    public void typedNameListsTheMatchingSettlementsWithTheirDeliveryCity() throws Exception {
        ((np.ua.awis_mobile.Application) org.robolectric.RuntimeEnvironment.getApplication()).getSessionManager().setAwisSession("courier-session-0001");
        // setup takes the activity to resumed, so its toolbar menu exists for
        // performIdentifierAction.
        RouteActivity activity = Robolectric.buildActivity(RouteActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar_title);
        toolbar.getMenu().performIdentifierAction(R.id.menu_settlements, 0);
        // The menu item shows the dialog through a fragment transaction; idling the main looper
        // commits it, so the tag lookup finds it.
        shadowOf(Looper.getMainLooper()).idle();
        SettlementDialog dialog = (SettlementDialog) activity.getSupportFragmentManager().findFragmentByTag("SettlementDialog");

        ((EditText) dialog.getDialog().findViewById(R.id.et_search)).setText("Льв");
        ListView list = dialog.getDialog().findViewById(R.id.lv_items);
        // At most 250 rounds of 20 ms sleep, about 5 s of wall time, give the reply time to arrive
        // on another thread; idleFor then runs what was posted to the main looper. The loop stops
        // as soon as the list has a row.
        for (int i = 0; i < 250 && list.getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }

        // Exactly one settlement matches the three letters typed.
        assertEquals(1, list.getCount());
        // getView builds the row straight from the adapter without layout, and text2 holds the
        // delivery line.
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text2);
        // The expected text comes from the settlement_delivery resource with "Львів" and 1, so the
        // test follows the resource's wording.
        assertEquals(activity.getString(R.string.settlement_delivery, "Львів", 1), row.getText().toString());
    }
}

/*
 * Drives the settings screen under Robolectric, with a courier session started before and stopped
 * after the test. The test first stores the gateway-call preference as false and opens the screen.
 * It waits for the on-radio to become checked and for the preference to read true again. Next it
 * tries to switch gateway calls off, expects a refusal dialog and the radio still on. Last it
 * picks the combined device mode and expects the mode setting 2.
 */
package np.ua.awis_mobile.mvp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.CourierSession;
import np.ua.awis_mobile.R;

/**
 * Settings: the gateway-call switch follows the server's acceptance (which this courier may not
 * switch off), and the device mode switch sets the application's MRRO/mPOS mode.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() throws Exception {
        CourierSession.start();
    }

    @After
    public void tearDown() {
        CourierSession.stop();
    }

    @Test
    public void gatewayCallAndDeviceMode() throws Exception {
        Application app = CourierSession.app();
        // Stored as false first, so a later true can only have been written by the screen itself.
        app.getSp().edit().putBoolean("_GATEWAY_ENABLE_", false).commit();

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RadioButton on = activity.findViewById(R.id.rbCallOn);
        // The radio is checked asynchronously, so the test polls through CourierSession.await
        // instead of asserting right after setup.
        CourierSession.await(on::isChecked);
        assertTrue(app.getSp().getBoolean("_GATEWAY_ENABLE_", false));

        activity.findViewById(R.id.rbCallOff).performClick();
        // Waits until the latest dialog is showing and has its message view; reading the text
        // earlier could hit a null view.
        CourierSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((Dialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.message) != null);
        assertEquals("Для кур’єра неможливо вимкнути режим Дзвінка через шлюз",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The refused click must leave the on-radio checked.
        assertTrue(on.isChecked());

        activity.findViewById(R.id.with_mrro_and_mpos).performClick();
        // 2 is what the mode setting reports once the radio for both devices is chosen.
        assertEquals(2, app.getSettingMrroMpos());
    }
}

/*
 * Signs in and opens Settings from the route menu. It types a ten-digit number in the first phone
 * field and a six-digit one in the second, then goes back. Finally it checks that the
 * call-dispatcher menu item starts an ACTION_CALL intent for the first number.
 */
package np.ua.awis_mobile.mvp.route.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.custom.compound_edittext.CompoundEditText;
import np.ua.awis_mobile.mvp.settings.SettingsActivity;

/** Calling the dispatcher from the route menu with the numbers typed in Settings; a number shorter than 10 is not saved. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class CallDispatcherTest {

    @Before
    public void startBackend() throws Exception {
        AppHost.start();
    }

    @After
    public void stopBackend() {
        AppHost.stop();
    }

    @Test
    public void callsTheNumberSavedInSettings() throws Exception {
        Application app = AppHost.signedIn();
        AppHost.launchRoute();
        AppHost.runUntil(() -> AppHost.top() instanceof RouteActivity);

        ((Toolbar) AppHost.top().findViewById(R.id.toolbar_title)).getMenu().performIdentifierAction(R.id.menu_action_settings, 0);
        AppHost.runUntil(() -> AppHost.top() instanceof SettingsActivity);
        type(R.id.ct_phone, "0501234567");
        // Six digits, under the minimum of ten, so this number must not become the one dialled.
        type(R.id.ct_phone_2, "050123");
        AppHost.top().onBackPressed();
        AppHost.runUntil(() -> AppHost.top() instanceof RouteActivity);

        // Clears activities started earlier, so the next one read is the call intent and not
        // Settings or the route screen.
        shadowOf(app).clearNextStartedActivities();
        ((Toolbar) AppHost.top().findViewById(R.id.toolbar_title)).getMenu().performIdentifierAction(R.id.menu_call_dispatcher, 0);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0501234567", call.getDataString());
    }

    /** The courier taps the field and types the number. */
    private static void type(int id, String phone) {
        CompoundEditText field = AppHost.top().findViewById(id);
        // Focus comes first, as when the courier taps the field, and only then is the text set.
        field.requestFocusEditText();
        field.setText(phone);
    }
}

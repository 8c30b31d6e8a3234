/*
 * Signs in, opens the route, waits for a sync and opens the delivery "task-1". The recipient's
 * counterparty is set through the toolbar menu by SMS: a wrong code derived from the real one must
 * bring up the error text, then a freshly requested correct code must return to the route and set
 * the backend EW's recipient counterparty to "cp-8". askCode reads the code from the backend EW's
 * SmsCode field after each request, so the second attempt uses the code of the second SMS.
 */
package np.ua.awis_mobile.mvp.route.task_details;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.RouteTestHost;
import np.ua.awis_mobile.mvp.route.main.RouteActivity;

/**
 * A delivery's details (J5): the recipient's counterparty set with the SMS code the recipient gets; a wrong code is
 * refused and shown, the right one changes the EW's recipient on the backend and brings back the route.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class SetCounterpartyBySmsTest {

    /**
     * Path passed to RouteTestHost.get for the EW checked here.
     */
    private static final String EW = "Documents/ExpressWaybill/20450000000001";

    @Before
    public void startBackend() throws Exception {
        AppHost.start();
    }

    @After
    public void stopBackend() {
        AppHost.stop();
    }

    @Test
    public void setsTheRecipientsCounterpartyWithTheSmsCode() throws Exception {
        Application app = AppHost.signedIn();
        AppHost.launchRoute();
        // The route must be synced before the details are opened.
        AppHost.runUntil(AppHost::synced);
        Activity details = AppHost.launch(RouteTestHost.taskDetails("task-1"));
        AppHost.runUntil(() -> AppHost.top() == details);

        // the code the recipient got, one digit off
        String code = askCode(details);
        // Integer.parseInt drops leading zeros and "%04d" puts them back; adding 1 modulo 10000
        // always gives another four-digit code, e.g. "0042" gives "0043" and "9999" gives "0000".
        enterCode(String.format(Locale.US, "%04d", (Integer.parseInt(code) + 1) % 10000));
        // Waits for the latest dialog to show exactly this refusal text as its message.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && "Невірний код підтвердження".contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()));
        // Dismissed so the next askCode starts from the menu with no dialog left open.
        ShadowDialog.getLatestDialog().dismiss();

        enterCode(askCode(details));
        AppHost.runUntil(() -> AppHost.top() instanceof RouteActivity);
        assertEquals("cp-8", ew().getAsJsonObject("Recipient").getAsJsonObject("Counterparty").get("id").getAsString());
    }

    /** The menu's "set the counterparty", "by SMS", the recipient's organisation: the SMS sent; its code. */
    private static String askCode(Activity details) throws Exception {
        ((Toolbar) details.findViewById(R.id.toolbar_title)).getMenu().performIdentifierAction(R.id.menu_set_contragent, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.sms_layout).performClick();
        // The organisation list fills in asynchronously, so the wait needs content_layout to have
        // at least one child.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.content_layout) != null
                && ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.content_layout)).getChildCount() > 0);
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.content_layout);
        // Every row whose full_name matches the organisation is clicked.
        for (int i = 0; i < rows.getChildCount(); i++)
            if ("ТОВ «Коваленко і партнери»".contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.full_name)).getText()))
                rows.getChildAt(i).performClick();
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.edit_text) != null);
        // Read only once the code entry dialog shows, so the SMS request has already reached the
        // backend.
        return ew().get("SmsCode").getAsString();
    }

    private static void enterCode(String code) {
        // The latest dialog must be the AlertDialog holding edit_text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(code);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static JsonObject ew() throws Exception {
        // The EW sits under the response's "data" object.
        return JsonParser.parseString(RouteTestHost.get(EW)).getAsJsonObject().getAsJsonObject("data");
    }
}

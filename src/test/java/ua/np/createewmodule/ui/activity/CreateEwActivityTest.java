/*
 * Runs CreateEwActivity's wizard end to end against backend.Server on a free local port over plain
 * HTTP. TestMainActivity starts it through createActivityWithEmpty, and the captured intent builds
 * the wizard. Each page is filled through its search dialogs and views, and next presses the
 * toolbar's create item, then waits for the pager to move or the activity to finish. Replies
 * arrive off the main thread, so await alternates short real sleeps with main-looper idling. The
 * second test recreates the activity partway through the sender page and checks that the street
 * picker works again.
 */
package ua.np.createewmodule.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Server;
import ua.np.createewmodule.R;
import ua.np.createewmodule.ui.TestMainActivity;

/**
 * The wizard against the backend replacement (mode 20): sender and recipient picked through the
 * search dialogs (the sender's middle name from the asset list) and the sender's address created,
 * a parcel described, payment chosen, services loaded; then the waybill is created and a request
 * for transportation is made from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CreateEwActivityTest {

    /**
     * The same token is given to the wizard and sent by get as x-awis-session-token.
     */
    private static final String TOKEN = "courier-session-0001";
    /**
     * Picked anew for each test in startBackend.
     */
    private int port;
    /**
     * page and view resolve through it, so it is looked up again after a recreate.
     */
    private ViewPager pager;

    @Before
    public void startBackend() throws Exception {
        // Binding port 0 lets the system pick a free port, and the socket is closed so
        // Server.start can bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // No keystore is given, matching the http base URL passed to the wizard.
        Server.start(port, null, null, null);
    }

    @After
    public void stopBackend() {
        Server.stop();
    }

    @Test
    public void createsWaybillAndRequestForTransportation() throws Exception {
        Activity host = Robolectric.buildActivity(TestMainActivity.class).setup().get();
        // The base URL ends in /mcourier, the same prefix get uses.
        CreateEwActivity.createActivityWithEmpty(host, "http://127.0.0.1:" + port + "/mcourier", TOKEN);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // createActivityWithEmpty starts the wizard for result with request code 20.
        assertEquals(20, started.requestCode);
        // Robolectric records the start without launching it, so the wizard is built from the
        // captured intent.
        CreateEwActivity activity = Robolectric.buildActivity(CreateEwActivity.class, started.intent).setup().get();
        pager = activity.findViewById(R.id.viewPager);

        // The phone search needs the OK button; the other searches close on their own once their
        // single result arrives.
        search("CounterPartyDialog", "380441234567", true);
        search("NameDialog", "Олегович", false);
        search("CityDialog", "Київ", false);
        search("StreetDialog", "Хрещатик", false);
        // Building and apartment are typed straight into the sender page's fields.
        this.<EditText>view(R.id.buildingEt).setText("22");
        this.<EditText>view(R.id.apartmentEt).setText("15");
        // Moving to page 1 means the sender page was accepted.
        next(activity, () -> pager.getCurrentItem() == 1);

        search("CounterPartyDialog", "380661112233", true);
        search("CityDialog", "Київ", false);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.warehouse).performClick();
        // The office is searched after the warehouse option is chosen in the latest dialog.
        search("WarehousePostOfficeDialog", "Пирогів", false);
        next(activity, () -> pager.getCurrentItem() == 2);

        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.parcel).performClick();
        // Lets the parcel row inflate before the RecyclerView's first child is read.
        idle();
        View row = this.<RecyclerView>view(R.id.recyclerView).getChildAt(0);
        int[] ids = {R.id.packageDescriptionEt, R.id.describedCostEt, R.id.weightRealEt, R.id.volumetricWidthEt, R.id.volumetricLengthEt, R.id.volumetricHeightEt};
        // The weight uses a decimal comma, 2,5; the last three are the volumetric width, length
        // and height, in the order of ids.
        String[] texts = {"Книги", "500", "2,5", "30", "20", "10"};
        // ids and texts are paired by index, so both arrays must keep the same length.
        for (int i = 0; i < ids.length; i++) ((EditText) row.findViewById(ids[i])).setText(texts[i]);
        next(activity, () -> pager.getCurrentItem() == 3);

        // Sender pays, in cash.
        this.<RadioButton>view(R.id.payerSender).setChecked(true);
        this.<RadioButton>view(R.id.paymentCash).setChecked(true);
        next(activity, () -> pager.getCurrentItem() == 4);

        // On the last page the create item finishes the activity instead of moving the pager.
        next(activity, activity::isFinishing);
        // RESULT_OK is what the wizard hands back to the host after creating the waybill.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        String created = get("Documents/ExpressWaybill/CreateInCurrentDay");
        // (?s) lets .* span line breaks, so a non-empty request number is found anywhere in the
        // reply, and the reply itself is the failure message.
        assertTrue(created, created.matches("(?s).*\"DocumentRequestForTransportationNumber\":\"[^\"]+\".*"));
    }

    @Test
    public void streetPickerOpensAgainAfterTheScreenTurns() throws Exception {
        Activity host = Robolectric.buildActivity(TestMainActivity.class).setup().get();
        CreateEwActivity.createActivityWithEmpty(host, "http://127.0.0.1:" + port + "/mcourier", TOKEN);
        // The controller is kept so the same activity can be recreated.
        ActivityController<CreateEwActivity> controller = Robolectric.buildActivity(CreateEwActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup();
        pager = controller.get().findViewById(R.id.viewPager);
        search("CounterPartyDialog", "380441234567", true);
        search("NameDialog", "Олегович", false);
        search("CityDialog", "Київ", false);

        // turned with the street picker open: the restored picker closes, the street field opens a new one
        controller.recreate();
        // The recreated activity has new views, so the pager is looked up again.
        pager = controller.get().findViewById(R.id.viewPager);
        idle();
        // The restored picker is no longer a child of the new page.
        assertNull(page().getChildFragmentManager().findFragmentByTag("StreetDialog"));
        // streetClick opens a fresh picker, the one searched next.
        view(R.id.streetClick).performClick();
        search("StreetDialog", "Хрещатик", false);
        // The picked street fills streetEt with its type prefix.
        assertEquals("вул. Хрещатик", this.<EditText>view(R.id.streetEt).getText().toString());
    }

    private Fragment page() {
        // The pager's adapter is asked for the fragment at the current item, whose child fragment
        // manager holds the search dialogs.
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private <T extends View> T view(int id) {
        // Looks only inside the current page, so ids on other pages are not reached.
        return page().requireView().findViewById(id);
    }

    /** Types into the search dialog the current page shows and lets its single result be picked. */
    private void search(String tag, String text, boolean ok) throws InterruptedException {
        // Idles first, so a dialog the page has just posted is committed before the tag lookup.
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) page().getChildFragmentManager().findFragmentByTag(tag)).getDialog();
        ((EditText) dialog.findViewById(R.id.et)).setText(text);
        // Advances the main looper clock by 600 ms, so work delayed after typing runs before OK is
        // pressed or the wait begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        if (ok) dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog counts as done once it stops showing, whichever way it closed.
        await(() -> !dialog.isShowing());
    }

    /** The toolbar's create item, then waits for what it leads to. */
    private void next(CreateEwActivity activity, BooleanSupplier done) throws InterruptedException {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_create, 0);
        await(done);
    }

    private void idle() {
        // Each call moves the main looper 100 ms forward and runs what falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Replies come on the io threads and are handed to the main looper. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is 10 s of wall time; each round sleeps 20 ms, then runs 100 ms of looper
        // time.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            // Past the deadline the test stops with "timed out" instead of looping forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
        // A last idle runs whatever the change that met the condition posted.
        idle();
    }

    private String get(String path) throws Exception {
        // Reads straight from the server, bypassing the app, with the same path prefix and token
        // as the wizard.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/mcourier/" + path).openConnection();
        c.setRequestProperty("x-awis-session-token", TOKEN);
        // try-with-resources closes the stream; readAllBytes needs Java 9 or later.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

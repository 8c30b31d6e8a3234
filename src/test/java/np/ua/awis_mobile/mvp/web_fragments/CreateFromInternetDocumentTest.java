/*
 * Walks the create-from-scan path twice through the real screens, on a phone configuration with
 * AppHost's backend. scan() presses the route's create button, picks the internet-document option
 * in the dialog, hands a code to the barcode fragment as if the camera had read it, then presses
 * exit. A 13-digit code must bring the route back with a format toast. A code with spaces must
 * open the web activity with the digits joined in the ID extra. After the page-finished callback
 * is fired by hand, the page must be asked to open the EW form.
 */
package np.ua.awis_mobile.mvp.web_fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.notbytes.barcode_reader.BarcodeReaderFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.SimpleScanActivity;
import np.ua.awis_mobile.mvp.route.main.RouteActivity;

/**
 * Creating an EW from a scanned internet-document id (J18): the route's "create" dialog, the scan; an id of the wrong
 * length is refused, a 14-digit one opens the web form, which asks the loaded page for the EW form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class CreateFromInternetDocumentTest {

    @Before
    public void startBackend() throws Exception {
        AppHost.start();
    }

    @After
    public void stopBackend() {
        AppHost.stop();
    }

    @Test
    public void opensTheEwFormForAScannedId() throws Exception {
        Application app = AppHost.signedIn();
        AppHost.launchRoute();
        AppHost.runUntil(AppHost::synced);

        // 13 digits, one short, so the code is refused and the route screen comes back on top.
        scan("2045000000001");
        AppHost.runUntil(() -> AppHost.top() instanceof RouteActivity);
        assertEquals("Не вірний формат Інтернет Документа", ShadowToast.getTextOfLatestToast());

        // 14 digits once the three spaces are removed; the ID extra checked below holds the joined
        // form.
        scan("2045 0000 0000 99");
        AppHost.runUntil(() -> AppHost.top() instanceof AwisWebActivity);
        WebView page = (WebView) ((FrameLayout) AppHost.top().findViewById(R.id.web_view_container)).getChildAt(0);
        assertEquals("20450000000099", AppHost.top().getIntent().getStringExtra("ID"));
        String url = shadowOf(page).getLastLoadedUrl();
        // Robolectric does not complete page loads itself, so the client's onPageFinished is
        // invoked with the loaded URL to trigger the form request.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        // The script may be evaluated after the callback returns, so the test waits for any
        // evaluated script before checking how it starts.
        AppHost.runUntil(() -> shadowOf(page).getLastEvaluatedJavascript() != null);
        assertTrue(shadowOf(page).getLastEvaluatedJavascript(),
                shadowOf(page).getLastEvaluatedJavascript().startsWith("nativeAppInterface.eventsOpenForm('OpenRef.Document.ExpressWaybill'"));
    }

    /** The route's "create" button, the internet-document choice, the camera reading the code. */
    private static void scan(String code) throws Exception {
        AppHost.top().findViewById(R.id.create_rft).performClick();
        // The dialog's option is clicked only once the dialog is showing.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.id_layout).performClick();
        // onBarcodeRead is called directly on the fragment found by tag, so the wait makes sure
        // that fragment has been added first.
        AppHost.runUntil(() -> AppHost.top() instanceof SimpleScanActivity
                && ((SimpleScanActivity) AppHost.top()).getSupportFragmentManager().findFragmentByTag("BarcodeReaderFragment") != null);
        ((BarcodeReaderFragment) ((SimpleScanActivity) AppHost.top()).getSupportFragmentManager().findFragmentByTag("BarcodeReaderFragment")).onBarcodeRead(code);
        // Exit leaves the scan screen; the caller then waits for whichever screen the code leads
        // to.
        AppHost.top().findViewById(R.id.btn_exit).performClick();
    }
}

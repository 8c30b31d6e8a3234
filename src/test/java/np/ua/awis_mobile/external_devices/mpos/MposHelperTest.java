/*
 * Exercises MposHelper against a pinpad bonded on a faked Bluetooth adapter and a local payment
 * Server, which each test starts on port 443. setUp wires MposHelper to a fresh activity, a
 * CommonRepository and a listener that only records onMposConnected. Each test then connects and
 * pays, and afterwards reverses, lists statements or checks for updates. The helpers connect, pay
 * and waitFor turn the library's asynchronous callbacks into blocking steps: they pump the main
 * looper and sleep until an AtomicReference or the connected flag is set. tearDown releases the
 * pinpad and stops the server.
 */
package np.ua.awis_mobile.external_devices.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.startup.AppInitializer;

import net.danlew.android.joda.JodaTimeInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import backend.Server;
import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.di.component.AppComponent;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.network.api.ContentService;
import ua.tallerex.dio.minipos.MiniPosManager;
import ua.tallerex.dio.minipos.interfaces.MiniPosReverseListener;
import ua.tallerex.dio.minipos.interfaces.MiniPosStatementListener;
import ua.tallerex.dio.minipos.models.Reversal;
import ua.tallerex.dio.minipos.models.Statement;
import ua.tallerex.dio.minipos.models.Transaction;

/**
 * The mPOS jobs as the app drives them through MposHelper: the stand-in pinpad, paired over
 * Bluetooth, and the payment server replacement (payments.example, served on this machine).
 */
@RunWith(RobolectricTestRunner.class)
public class MposHelperTest {

    private Application app;
    private MposHelper mposHelper;
    private AppCompatActivity activity;
    /**
     * Set by onMposConnected and read inside waitFor conditions. It is volatile so that a write
     * made on another thread is seen by the polling loop.
     */
    private volatile boolean connected;

    @Before
    public void setUp() {
        app = (Application) RuntimeEnvironment.getApplication();
        // on a device the app-startup provider does this before the app starts
        AppInitializer.getInstance(app).initializeComponent(JodaTimeInitializer.class);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice pinpad = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(pinpad).setName("PP00000001");
        shadowOf(adapter).setBondedDevices(Collections.singleton(pinpad));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // A real AppCompatActivity, taken through Robolectric's full setup to the resumed state,
        // on which MposHelper shows its device picker.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppComponent di = app.getAppComponent();
        mposHelper = app.getMposHelper();
        // The dialog and progress callbacks are left empty, so a connection error shows up only as
        // a failed assertion after waitFor runs out of time.
        mposHelper.setData(activity, new CommonRepository(di.retrofit().create(ContentService.class), di.preferences()),
                new MposHelper.OnMposListener() {
                    @Override
                    public void onMposConnected() {
                        connected = true;
                    }

                    @Override
                    public void showDeviceConnectionErrorDialog(boolean isMpos) {
                    }

                    @Override
                    public void onShowProgressDialog() {
                    }

                    @Override
                    public void onHideProgressDialog() {
                    }
                }, false);
    }

    @After
    public void tearDown() {
        // Releases the library's singleton pinpad before the server stops, so the next test's
        // connect starts from a released pinpad.
        MiniPosManager.instance().pinpadRelease();
        Server.stop();
    }

    @Test
    public void cardPaymentIsApprovedWithItsReceipt() throws Exception {
        startServer(null);
        connect();

        Payment payment = pay(12.5);

        // The terminal serial must be the bonded device's name, and the transaction's own id must
        // equal the id the helper passed to onTransactionSuccess.
        assertEquals("PP00000001", payment.sn);
        assertEquals("OK", payment.transaction.getTransactionData().getResult());
        assertEquals(payment.id, payment.transaction.getTransactionData().getId());
        assertEquals("411111******1111", payment.cheque.get("masked_pan"));
        // The amount 12.5 must appear as the text 12.50 inside the cheque's amount field; the
        // field itself is the assertion message.
        assertTrue(payment.cheque.get("amount"), payment.cheque.get("amount").contains("12.50"));
    }

    @Test
    public void cardPaymentsInARowAreEachAnswered() throws Exception {
        startServer(null);
        connect();

        String first = pay(10).id, second = pay(20).id, third = pay(30).id;

        // A set of the three ids has size 3 only if every payment got a distinct id, so one answer
        // repeated across requests fails the test.
        assertEquals(3, new java.util.HashSet<>(java.util.Arrays.asList(first, second, third)).size());
    }

    @Test
    public void refusedReversalReachesTheListenersFailure() throws Exception {
        startServer(null);
        connect();
        Payment payment = pay(40);
        AtomicReference<String> failure = new AtomicReference<>();
        MiniPosReverseListener listener = new MiniPosReverseListener() {
            @Override
            public void onSuccess(Reversal r) {
                failure.set("");
            }

            @Override
            public void onFailure(String errorMessage) {
                failure.set(String.valueOf(errorMessage));
            }
        };
        mposHelper.reverseTransaction(payment.sn, payment.id, listener);
        // The first reversal may succeed, which sets the empty string, or fail. Either way failure
        // is reset to null, so the second wait sees only the second answer.
        waitFor(() -> failure.get() != null);
        failure.set(null);

        // the payment server refuses a second reversal of the same payment (HTTP 200, success false)
        mposHelper.reverseTransaction(payment.sn, payment.id, listener);
        waitFor(() -> failure.get() != null);

        // onFailure must receive the server's own refusal text as asserted, so mapping a
        // success-false reply to a generic error would fail here.
        assertEquals("Транзакцію вже скасовано", failure.get());
    }

    @Test
    public void reversalCancelsThePayment() throws Exception {
        startServer(null);
        connect();
        Payment payment = pay(40);
        AtomicReference<Reversal> reversal = new AtomicReference<>();
        AtomicReference<String> failure = new AtomicReference<>();

        // (sn, id), as the validate screen and the web frame pass them
        mposHelper.reverseTransaction(payment.sn, payment.id, new MiniPosReverseListener() {
            @Override
            public void onSuccess(Reversal r) {
                reversal.set(r);
            }

            @Override
            public void onFailure(String errorMessage) {
                failure.set(String.valueOf(errorMessage));
            }
        });
        // Waits for either callback, so a failure ends the wait early and is reported by
        // assertNull rather than by a timeout.
        waitFor(() -> reversal.get() != null || failure.get() != null);

        assertNull(failure.get());
        assertEquals(payment.id, reversal.get().getId());
    }

    @Test
    public void statementListsTheDaysPayments() throws Exception {
        startServer(null);
        connect();
        Payment payment = pay(25);
        AtomicReference<List<Statement>> statements = new AtomicReference<>();
        AtomicReference<String> failure = new AtomicReference<>();
        // The range runs from one day before now to one day after, each 86400000 ms, formatted as
        // yyyy-MM-dd. For now on day d it spans d-1 to d+1, so today's payment falls inside it at
        // any time of day.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        long now = System.currentTimeMillis();

        // (sn, start, end), as the web frame passes them
        mposHelper.getMposTransactionsArchive(payment.sn, day.format(new Date(now - 86400000L)), day.format(new Date(now + 86400000L)),
                new MiniPosStatementListener() {
                    @Override
                    public void onSuccess(List<Statement> list) {
                        statements.set(list);
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        failure.set(errorMessage);
                    }
                });
        waitFor(() -> statements.get() != null || failure.get() != null);

        assertNull(failure.get());
        // Expects the server to hold only this test's single payment, matched by id and by an
        // amount of 25 within 0.001.
        assertEquals(1, statements.get().size());
        assertEquals(payment.id, statements.get().get(0).getId());
        assertEquals(25.0, statements.get().get(0).getAmount(), 0.001);
    }

    @Test
    public void updateCheckLoadsTheNewerConfigurationOntoThePinpad() throws Exception {
        // the seed's server holds newer EMV configuration than the pinpad has (the stand-in pinpad keeps what it
        // loads from test to test, as a device does; JUnit's order runs this test first in the class)
        startServer(null);

        connect();
        // The log must show both that the download started and that the load succeeded; the whole
        // log is the failure message.
        assertTrue(log().toString(), log().contains("onStartDownloadUpdates") && log().contains("onSuccessLoadUpdates"));

        // the next connection (to the saved pinpad) finds it up to date
        ShadowLog.clear();
        // Clearing the log and the flag makes the next wait see only the second connection's
        // entries. No dialog row is clicked, because this connection goes to the saved pinpad.
        connected = false;
        mposHelper.connectToDevice(activity);
        waitFor(() -> connected && log().contains("onStartApp"));
        assertTrue(log().toString(), log().contains("onStartApp"));
    }

    /**
     * Holds what onTransactionSuccess reported for one payment, for the assertions and for later
     * reversal or statement calls.
     */
    private static class Payment {
        String id;
        String sn;
        Map<String, String> cheque;
        Transaction transaction;
    }

    /** payments.example's port 443 on this machine; another run may hold it for a while. */
    private static void startServer(File seed) throws Exception {
        // Retries only a BindException, once a second, and rethrows it on attempt 300, which is
        // about five minutes at most. Any other exception ends the loop at once.
        for (int attempt = 0; ; attempt++) {
            try {
                Server.start(443, new File("target/tls/server.p12"), "changeit", seed);
                return;
            } catch (java.net.BindException e) {
                if (attempt == 300) throw e;
                Thread.sleep(1000);
            }
        }
    }

    /** Picks the pinpad in the dialog and waits for the update check on connection to end (loading any update). */
    private void connect() throws Exception {
        // idle runs the main looper so the picker dialog is showing before it is read. Row 0 is
        // the single bonded pinpad.
        mposHelper.connectToDevice(activity);
        idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getListView().performItemClick(null, 0, 0);
        // The wait also accepts onErrorLoadUpdates so that a failed update ends it quickly, but
        // the assertion then excludes that case, so the connect fails.
        waitFor(() -> connected && (log().contains("onStartApp") || log().contains("onSuccessLoadUpdates") || log().contains("onErrorLoadUpdates")));
        assertTrue(log().toString(), connected && (log().contains("onStartApp") || log().contains("onSuccessLoadUpdates")));
    }

    private Payment pay(double amount) throws Exception {
        AtomicReference<Payment> paid = new AtomicReference<>();
        AtomicReference<String> failure = new AtomicReference<>();
        // Status changes are ignored; only the final success or error callback ends the wait.
        mposHelper.startTransaction("20450000000001", amount, new MposHelper.OnMposTransactionListener() {
            @Override
            public void onTransactionStatusChanged(String status) {
            }

            @Override
            public void onTransactionSuccess(String transactionId, String terminalSn, Map<String, String> parsedCheque, Transaction transaction) {
                Payment payment = new Payment();
                payment.id = transactionId;
                payment.sn = terminalSn;
                payment.cheque = parsedCheque;
                payment.transaction = transaction;
                paid.set(payment);
            }

            @Override
            public void onTransactionError(String error) {
                failure.set(String.valueOf(error));
            }

            @Override
            public boolean isWebViewActive() {
                return false;
            }
        });
        waitFor(() -> paid.get() != null || failure.get() != null);
        assertNull(failure.get());
        return paid.get();
    }

    /** What MposHelper's update listener told (it logs each call). */
    private static List<String> log() {
        // Messages logged under the MposHelper tag since the last ShadowLog.clear, kept in order.
        return ShadowLog.getLogsForTag("MposHelper").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its clock) until the condition holds, for 30 s at most. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round advances the looper clock by 20 ms and also sleeps 20 ms of wall time.
            // This lets delayed looper tasks and work on other threads both progress. The 30000 ms
            // deadline is measured on the wall clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // A final idle flushes whatever the last callbacks posted, even after a timeout. waitFor
        // never throws on timeout; the caller's assertions report it.
        idle();
    }
}

package np.ua.awis_mobile.mvp.route.task_details;

import static org.junit.Assert.assertFalse;

import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Server;
import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.storage.model.RfTInternetDocument;
import ua.tallerex.dio.minipos.MiniPosManager;

/**
 * A card payment on the validate screen whose sum differs from what is due: the pinpad has taken the card, NovaPay
 * refuses the payment (code 17), the document is rejected and keeps its problem action.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class ProblemNovaPaySumTest {

    @Before
    public void setUp() throws Exception {
        ProblemNovaPayTest.start();
    }

    @After
    public void tearDown() {
        MiniPosManager.instance().pinpadRelease();
        AppHost.stop();
    }

    @Test
    public void refusesACostThatDiffersFromWhatIsDue() throws Exception {
        TaskDetailsActivity details = ProblemNovaPayTest.openWithThePinpad();
        // the EW is recalculated at the warehouse after the courier's app has loaded it: 100 due, the screen says 105
        for (JsonElement e : Server.db.getAsJsonArray("expressWaybills"))
            if (e.getAsJsonObject().get("id").getAsString().equals("ew-9")) e.getAsJsonObject().getAsJsonObject("PaymentDetails").addProperty("Total", 100);
        ProblemNovaPayTest.payByCard(details);

        AppHost.runUntil(() -> ProblemNovaPayTest.row().getPaidStatus() == RfTInternetDocument.PAID_STATUS_REJECTED);
        assertFalse(ProblemNovaPayTest.ew().contains("NovaPayPayment"));
    }
}

package np.ua.awis_mobile.mvp.route.task_details;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import np.ua.awis_mobile.AppHost;
import np.ua.awis_mobile.storage.model.RfTInternetDocument;

/** The problem action's "pay again" with a cost that differs from what is due: NovaPay refuses it, the document is rejected. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class ProblemNovaPaySumTest {

    @Before
    public void setUp() throws Exception {
        ProblemNovaPayTest.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void refusesACostThatDiffersFromWhatIsDue() throws Exception {
        TaskDetailsActivity details = ProblemNovaPayTest.openWithCardPaidDocument("100.0");
        ProblemNovaPayTest.payAgain(details);

        AppHost.runUntil(() -> ProblemNovaPayTest.row().getPaidStatus() == RfTInternetDocument.PAID_STATUS_REJECTED);
        assertSame(details, AppHost.top());
        assertFalse(ProblemNovaPayTest.ew().contains("NovaPayPayment"));
    }
}

/*
 * Builds TaskCost objects from JSON with Gson, under the plain android Application, and checks the
 * sums PaymentSumCalculator gives for a primary waybill and an additional one. Every TaskCost is
 * made by cost with the same waybill number and the DELIVERING id, so only the JSON differs
 * between them. The expected values show amounts already paid subtracted from what is charged, and
 * the additional waybill's sum added to the primary's final price.
 */
package np.ua.awis_mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.network.model.document.tms.Cost;
import np.ua.awis_mobile.storage.model.TaskCost;

/**
 * The sums a delivery is closed with, from the costs the shift sync reads (TMS/MyTasks/Cost).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PaymentSumCalculatorTest {

    /**
     * The id of the DELIVERING value, passed to every TaskCost as its third argument.
     */
    private static final String DELIVERING = PredefinedValues.TMSDeliveringAndPicking.DELIVERING.getRef().getId();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Gson maps the JSON field names onto Cost, and fields left out stay at whatever Gson leaves
     * them.
     */
    private TaskCost cost(String json) {
        return new TaskCost(new Gson().fromJson(json, Cost.class), "20450000000001", DELIVERING);
    }

    @Test
    public void primaryAndAdditionalEwAreChargedLessWhatIsAlreadyPaid() {
        // Cash delivery paid by the recipient, with backward delivery; 20 of it paid online,
        // storage fully paid.
        TaskCost primary = cost("{\"Task\":{\"id\":\"t1\"},\"DocumentCost\":120,"
                + "\"PaymentMethod\":{\"id\":\"Cash\"},\"PaymentDocumentCost\":20,"
                + "\"BackwardDeliveryPayerType\":{\"id\":\"Recipient\"},\"BackwardDeliveryCost\":40,"
                + "\"StorageSum\":30,\"PaymentStorageSum\":30}");
        // Additional EW under payment control: 500 for the goods, 100 of it paid.
        TaskCost additional = cost("{\"Task\":{\"id\":\"t2\"},\"DocumentCost\":0,"
                + "\"PaymentMethod\":{\"id\":\"NonCash\"},\"ElectronicMoneyForward\":true,"
                + "\"AfterpaymentOnGoodsCost\":500,\"PaymentAfterPayment\":100}");

        // Services: 120 document cost − 20 paid + 40 backward delivery (payer type Recipient) =
        // 140.
        assertEquals(140f, PaymentSumCalculator.getFinalServicesPriceWithPaymentForGroup(primary, context), 0.001);
        // Storage: 30 charged, 30 paid, so 0.
        assertEquals(0f, PaymentSumCalculator.getFinalStoragePriceWithPaymentForGroup(primary, context), 0.001);
        // The primary has no afterpayment, so its other sum is 0.
        assertEquals(0f, PaymentSumCalculator.getFinalOtherPriceWithPaymentForGroup(primary, context), 0.001);
        // 500 afterpayment on goods − 100 paid = 400, counted under the other sums.
        assertEquals(400f, PaymentSumCalculator.getFinalOtherPriceWithPaymentForGroup(additional, context), 0.001);
        assertFalse(PaymentSumCalculator.isEwHaveKo(primary, context));
        // Of the two, only the additional waybill, with ElectronicMoneyForward and an
        // afterpayment, reports true.
        assertTrue(PaymentSumCalculator.isEwHaveKo(additional, context));
        // Final price: 140 from the primary + 400 from the additional waybill = 540, since the
        // primary's storage and other sums are 0.
        assertEquals(540.0, PaymentSumCalculator.getFinalPrice(primary, Collections.singletonList(additional), context), 0.001);
        // A null list of additional waybills is accepted and gives the primary's 140 alone.
        assertEquals(140.0, PaymentSumCalculator.getFinalPrice(primary, null, context), 0.001);
    }
}

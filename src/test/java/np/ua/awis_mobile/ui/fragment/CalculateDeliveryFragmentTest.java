package np.ua.awis_mobile.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import np.ua.awis_mobile.CourierSession;
import np.ua.awis_mobile.R;

/** Delivery cost: the declared value and weight typed in go to the pricing endpoint and its description is shown. */
@RunWith(RobolectricTestRunner.class)
public class CalculateDeliveryFragmentTest {

    @Before
    public void setUp() throws Exception {
        CourierSession.start();
    }

    @After
    public void tearDown() {
        CourierSession.stop();
    }

    @Test
    public void showsCalculatedCost() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CalculateDeliveryFragment fragment = CalculateDeliveryFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.requireView();

        type(root.findViewById(R.id.ct_fact_weight), "2");
        type(root.findViewById(R.id.ct_value), "500");
        root.findViewById(R.id.btn_calculate_cost).performClick();

        TextView details = root.findViewById(R.id.tv_cost_details);
        CourierSession.await(() -> details.getVisibility() == View.VISIBLE);
        assertEquals(true, details.getText().toString().startsWith("Доставка 2.0 кг: "));
    }

    /** Types as a user does: into the focused field. */
    private static void type(View compound, String text) {
        EditText edit = compound.findViewById(R.id.edit_compound_text);
        edit.requestFocus();
        edit.setText(text);
    }
}

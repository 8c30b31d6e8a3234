/*
 * Drives CalculateDeliveryFragment inside a bare AppCompatActivity under Robolectric, with
 * CourierSession started before each test and stopped after it. Each test adds the fragment with
 * commitNow, fills its compound fields through type, clicks a button, and then waits with
 * CourierSession.await on a condition until the asynchronous result reaches the views. Only then
 * does it assert. Two tests check the weight named at the start of the cost description. The third
 * checks that the counterparty search only lists counterparties from the city picked first.
 */
package np.ua.awis_mobile.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import np.ua.awis_mobile.CourierSession;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.custom.compound_edittext.CompoundEditText;
import np.ua.awis_mobile.network.model.catalog.counterparty.CounterpartyListItem;
import np.ua.awis_mobile.ui.dialog.CityDialog;
import np.ua.awis_mobile.ui.dialog.CounterpartyDialog;

/** Delivery cost: the declared value and weight typed in go to the pricing endpoint and its description is shown. */
@RunWith(RobolectricTestRunner.class)
public class CalculateDeliveryFragmentTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test; tearDown pairs with it, and JUnit runs @After even when the test
        // body throws, so the session is stopped either way.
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
        // commitNow attaches the fragment synchronously, so requireView on the next line already
        // has the inflated view; requireView throws if the view does not exist yet.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.requireView();

        // ct_fact_weight and ct_value are compound widgets, and type reaches the EditText inside
        // each of them.
        type(root.findViewById(R.id.ct_fact_weight), "2");
        type(root.findViewById(R.id.ct_value), "500");
        // The click starts the calculation, whose answer arrives later; that is why the await
        // below comes before any check.
        root.findViewById(R.id.btn_calculate_cost).performClick();

        // The details view is looked up once; the lambda below reads its length on every poll.
        TextView details = root.findViewById(R.id.tv_cost_details);
        // the layout shows the (empty) details from the start: wait for the answer's text
        CourierSession.await(() -> details.length() > 0);
        // Typing "2" gives "2.0 кг", so the weight is printed as a decimal number. Only the prefix
        // is compared, and the whole text is the failure message.
        assertTrue(details.getText().toString(), details.getText().toString().startsWith("Доставка 2.0 кг: "));
    }

    @Test
    public void costUsesTheVolumetricWeightOfTheSides() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CalculateDeliveryFragment fragment = CalculateDeliveryFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.requireView();

        // 2 kg on the scales, then 60 x 50 x 40 cm: 30 kg volumetric, the weight the cost is for
        type(root.findViewById(R.id.ct_fact_weight), "2");
        // The declared value is filled the same way as in the first test, so only the sides
        // differ.
        type(root.findViewById(R.id.ct_value), "500");
        ((EditText) root.findViewById(R.id.et_length)).setText("60");
        ((EditText) root.findViewById(R.id.et_width)).setText("50");
        ((EditText) root.findViewById(R.id.et_height)).setText("40");
        // The sides are typed straight into plain EditTexts, and only the weight and value go
        // through type.
        root.findViewById(R.id.btn_calculate_cost).performClick();

        TextView details = root.findViewById(R.id.tv_cost_details);
        CourierSession.await(() -> details.length() > 0);
        // 60 × 50 × 40 = 120000 cm³, and the expected 30.0 follows from dividing that by 4000; the
        // 2 on the scales is not the printed weight.
        assertTrue(details.getText().toString(), details.getText().toString().startsWith("Доставка 30.0 кг: "));
    }

    @Test
    public void counterpartiesAreLookedUpInTheRecipientsCity() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CalculateDeliveryFragment fragment = CalculateDeliveryFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.requireView();

        // The recipient city field opens its picker through the inner edit_compound_text, and idle
        // lets the dialog's show transaction commit before the tag lookup.
        root.findViewById(R.id.ct_city_recipient).findViewById(R.id.edit_compound_text).performClick();
        CourierSession.idle();
        DialogFragment cities = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(CityDialog.TAG);
        ((EditText) cities.requireDialog().findViewById(R.id.et_search)).setText("Львів");
        // No row is clicked: the typed name alone leads the dialog to close, and getDialog becomes
        // null once it is dismissed.
        CourierSession.await(() -> cities.getDialog() == null);

        root.findViewById(R.id.ct_partner_recipient).findViewById(R.id.edit_compound_text).performClick();
        CourierSession.idle();
        DialogFragment counterparties = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(CounterpartyDialog.TAG);
        android.app.Dialog dialog = counterparties.requireDialog();
        ((com.google.android.material.tabs.TabLayout) dialog.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        ((CompoundEditText) dialog.findViewById(R.id.catalog_search)).setText("тов");
        ListView list = dialog.findViewById(R.id.catalog_list_view);
        // Waits until the search answer fills the adapter; the count is then read once.
        CourierSession.await(() -> list.getAdapter().getCount() > 0);

        // of the seed's four "ТОВ" counterparties, one is in Lviv
        assertEquals(1, list.getAdapter().getCount());
        // Row 0 is the single result, and its reference carries the display name.
        assertEquals("ТОВ «Львів Трейд»", ((CounterpartyListItem) list.getAdapter().getItem(0)).getRef().getName());
    }

    /** Types as a user does: into the focused field. */
    private static void type(View compound, String text) {
        // compound is the outer widget; the EditText it wraps has the id edit_compound_text, the
        // same view the click steps target.
        EditText edit = compound.findViewById(R.id.edit_compound_text);
        edit.requestFocus();
        edit.setText(text);
    }
}

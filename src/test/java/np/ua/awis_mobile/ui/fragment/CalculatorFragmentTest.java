/*
 * Opens the calculator from RouteActivity's drawer and presses its keys by their labels, checking
 * the display after each sequence. press clicks every child of calcKeys whose text equals the
 * character, so the expected strings use the labels, including ×, ÷ and −. The one test chains the
 * sequences, so each one starts from the previous result, and it ends with a division by zero and
 * the clear key.
 */
package np.ua.awis_mobile.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.ui.adapter.NavigationDrawerAdapter;
import np.ua.awis_mobile.mvp.route.main.RouteActivity;

/**
 * The calculator of the main screen's drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorFragmentTest {

    /**
     * A character with no matching key is skipped silently, and a label shared by two keys would
     * click both. Every child of calcKeys is cast to Button, so the keypad may hold only buttons.
     */
    private static void press(View root, String keys) {
        ViewGroup keypad = root.findViewById(R.id.calcKeys);
        for (char key : keys.toCharArray()) {
            for (int i = 0; i < keypad.getChildCount(); i++) {
                Button button = (Button) keypad.getChildAt(i);
                if (button.getText().toString().equals(String.valueOf(key))) button.performClick();
            }
        }
    }

    @Test
    public void drawerCalculatorWorksOutEachOperatorInTurn() {
        RouteActivity activity = Robolectric.buildActivity(RouteActivity.class).setup().get();
        activity.openArticle(NavigationDrawerAdapter.NavigationDrawerType.CALCULATOR);
        // openArticle posts the fragment change, and idling the main looper attaches it before the
        // display is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.findViewById(R.id.container);
        TextView display = root.findViewById(R.id.tvCalcDisplay);

        // The result is 30, not 18, because the operators are applied left to right as they come:
        // (12+3)×2.
        press(root, "12+3×2=");
        assertEquals("30", display.getText().toString());
        // The 30 still on the display is the left operand: 30÷8 = 3.75.
        press(root, "÷8=");
        assertEquals("3.75", display.getText().toString());
        // 3.75−0.75 = 3 is shown as "3", so whole results lose the .0.
        press(root, "−0.75=");
        assertEquals("3", display.getText().toString());
        // Dividing by zero shows the calc_error string instead of a number.
        press(root, "÷0=");
        assertEquals(activity.getString(R.string.calc_error), display.getText().toString());
        // C clears the error and puts 0 back on the display.
        press(root, "C");
        assertEquals("0", display.getText().toString());
    }
}

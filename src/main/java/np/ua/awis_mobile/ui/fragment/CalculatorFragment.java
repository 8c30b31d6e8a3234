/*
 * A four-function calculator screen. One button per character of KEYS is added to a grid, and each
 * press goes to onKey. onKey builds the number being typed in mInput; on an operator it calls
 * calculate, which combines that number with mAccumulator using the operator pressed before.
 * BigDecimal keeps decimal sums exact, and only division is rounded.
 */
package np.ua.awis_mobile.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.math.BigDecimal;
import java.math.RoundingMode;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.main.OnLinkedViewInteraction;

/**
 * Калькулятор: the four arithmetic operations, worked out as each operator is pressed.
 */
public class CalculatorFragment extends Fragment implements OnLinkedViewInteraction {

    /**
     * Each character is both a button label and the key code that onKey compares, so ÷, × and −
     * must stay these exact characters.
     */
    private static final String KEYS = "789÷456×123−C0.+=";

    private TextView mDisplay;
    private BigDecimal mAccumulator;
    private char mPendingOperator;
    private String mInput = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calculator, container, false);
        mDisplay = view.findViewById(R.id.tvCalcDisplay);
        GridLayout keys = view.findViewById(R.id.calcKeys);
        for (char key : KEYS.toCharArray()) {
            Button button = new Button(getContext());
            button.setText(String.valueOf(key));
            button.setOnClickListener(v -> onKey(key));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.width = 0;
            keys.addView(button, params);
        }
        clear();
        return view;
    }

    private void onKey(char key) {
        if (Character.isDigit(key)) {
            // A lone "0" is replaced rather than extended, so pressing 0 then 7 shows "7", not
            // "07".
            mInput = mInput.equals("0") ? String.valueOf(key) : mInput + key;
            mDisplay.setText(mInput);
        } else if (key == '.') {
            // A second point is ignored, and a point on empty input gives "0.".
            if (!mInput.contains(".")) mInput = (mInput.isEmpty() ? "0" : mInput) + key;
            mDisplay.setText(mInput);
        } else if (key == 'C') {
            clear();
        } else {
            calculate();
            // This is set after calculate, so it applies to the next number. Pressing '=' stores
            // 0, so the next number starts afresh. Two operators in a row only swap the pending
            // one, because calculate returns early on empty input.
            mPendingOperator = key == '=' ? 0 : key;
        }
    }

    private void calculate() {
        if (mInput.isEmpty()) return;
        BigDecimal operand = new BigDecimal(mInput);
        mInput = "";
        // Example for 1 ÷ 3 =: at ÷ the accumulator becomes 1, and at = it becomes 1 divided by 3
        // at scale 10, shown as 0.3333333333.
        if (mAccumulator == null || mPendingOperator == 0) {
            mAccumulator = operand;
        } else if (mPendingOperator == '+') {
            mAccumulator = mAccumulator.add(operand);
        } else if (mPendingOperator == '−') {
            mAccumulator = mAccumulator.subtract(operand);
        } else if (mPendingOperator == '×') {
            mAccumulator = mAccumulator.multiply(operand);
        } else if (operand.signum() == 0) {
            // On division by zero all state is reset and the error text replaces the number; the
            // operator that was pressed still becomes pending afterwards.
            clear();
            mDisplay.setText(R.string.calc_error);
            return;
        } else {
            mAccumulator = mAccumulator.divide(operand, 10, RoundingMode.HALF_UP);
        }
        mDisplay.setText(mAccumulator.signum() == 0 ? "0" : mAccumulator.stripTrailingZeros().toPlainString());
    }

    private void clear() {
        mAccumulator = null;
        mPendingOperator = 0;
        mInput = "";
        mDisplay.setText("0");
    }

    @Override
    public void updateView() {

    }

    @Override
    public void updateExchangeStatus(int status) {

    }
}

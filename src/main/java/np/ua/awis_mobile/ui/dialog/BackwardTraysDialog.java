/*
 * Collects two whole-number tray counts, one European and one American, and returns them through
 * OnDialogDoneListener with isClosing false. onStart finds the two fields and sends both buttons
 * to onClick, which parses the counts when OK is tapped. The dismiss button and a cancel close the
 * dialog without a callback.
 */
package np.ua.awis_mobile.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.model.PredefinedValues;

public class BackwardTraysDialog extends DialogFragment implements View.OnClickListener {
    private Dialog dialog;
    private OnDialogDoneListener callback;
    private ListView listView;
    private ArrayAdapter<PredefinedValues.BackwardDeliveryCargoTypes> arrayAdapter;
    /**
     * Assigned in onStart, and onClick reads both, so the OK button works only after onStart.
     */
    private EditText traysEurpean;
    private EditText traysAmerican;

    public interface OnDialogDoneListener {
        void onDialogDone(boolean isClosing, int tryaseurpean, int traysamerican);
    }


    /**
     * The callback goes into a field, not into the arguments bundle.
     */
    public static BackwardTraysDialog newinstance(OnDialogDoneListener callback) {
        final BackwardTraysDialog dialog = new BackwardTraysDialog();
        dialog.setOnDialogDoneListener(callback);
        return dialog;
    }

    public void setOnDialogDoneListener(final OnDialogDoneListener callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_backward_trays, null);

        builder.setView(view);
        dialog = builder.create();
        // Asks the window to keep the soft keyboard visible while the dialog has focus.
        dialog.getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                );

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        getResources();
        final TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.ew_title_select_cargo_type);

        final Button goBack = (Button) dialog.findViewById(R.id.btn_dismiss_dialog);
        goBack.setOnClickListener(this);
        final Button okButton = (Button) dialog.findViewById(R.id.ew_backward_trays_ok);
        okButton.setOnClickListener(this);

        traysEurpean = (EditText) dialog.findViewById(R.id.ew_backward_trays_european);
        traysAmerican = (EditText) dialog.findViewById(R.id.ew_backward_trays_american);

    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_dismiss_dialog:
                // Closes without telling the caller.
                dismiss();
                break;
            // Both fields need integer text. For "" or "2.5" the tap is ignored and the dialog
            // stays open, while "07" gives 7.
            case R.id.ew_backward_trays_ok:
                // With no callback the fields are not parsed, and OK only closes the dialog.
                if (callback != null) {
                    final int european;
                    final int american;
                    try {
                        // parseInt accepts a sign, so "-2" gives -2 and "+2" gives 2. " 2" with a
                        // space, or "3000000000", which is past the int range, throws and is
                        // ignored like any other bad text.
                        european = Integer.parseInt(traysEurpean.getText().toString());
                        american = Integer.parseInt(traysAmerican.getText().toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    callback.onDialogDone(
                            false,
                            european,
                            american
                    );
                }
                // Reached only after both counts have parsed, or when there is no callback.
                BackwardTraysDialog.this.dismiss();

                break;
        }


    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        // dismissAllowingStateLoss lets the dismissal go through even after the host has saved its
        // state.
        dismissAllowingStateLoss();
    }

}

/*
 * Asks for a single value, as text or as a number, and returns it through OnDialogDoneListener.
 * newinstance stores the input type in the arguments bundle. onStart reads it back, applies it to
 * the input field, and it decides which flag OK reports: false for text, true for numbers. The
 * dismiss button and a cancel close the dialog without a callback.
 */
package np.ua.awis_mobile.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.custom.compound_edittext.CompoundEditText;
import np.ua.awis_mobile.network.model.PredefinedValues;

public class BackwardDescDialog extends DialogFragment implements View.OnClickListener {

    private static final String INPUT_TYPE = "input_type";
    private Dialog dialog;
    private OnDialogDoneListener callback;
    private ListView listView;
    private Resources res;
    private ArrayAdapter<PredefinedValues.BackwardDeliveryCargoTypes> arrayAdapter;
    /**
     * Stays 0 until onStart reads the arguments. Without arguments it remains 0, and OK then sends
     * nothing.
     */
    private int inputType;

    public interface OnDialogDoneListener {
        void onDialogDone(boolean descChange, String desc);
    }


    /**
     * dialogType becomes the field's input type, and only exactly TYPE_CLASS_TEXT or
     * TYPE_CLASS_NUMBER leads to a callback.
     */
    public static BackwardDescDialog newinstance(OnDialogDoneListener callback, int dialogType) {
        final BackwardDescDialog dialog = new BackwardDescDialog();
        dialog.setOnDialogDoneListener(callback);
        Bundle bundle = new Bundle();
        bundle.putInt(INPUT_TYPE, dialogType);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setOnDialogDoneListener(final OnDialogDoneListener callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_backward_description, null);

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

        final TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.ew_backward_description);
        final CompoundEditText input = (CompoundEditText) dialog.findViewById(R.id.input);
        // Read again on every onStart, so the field's input type always follows the arguments.
        if (getArguments() != null) {
            inputType = getArguments().getInt(INPUT_TYPE);
            input.setInputType(inputType);
        }
        input.setFocusableEditText(true);
        input.setEnabledEditText(true);

        final Button okButton = (Button) dialog.findViewById(R.id.ew_select_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch compares the whole value, so a text type with an added flag such as
                // TYPE_TEXT_FLAG_CAP_SENTENCES matches neither case, and OK then only closes the
                // dialog. Empty text is still sent.
                switch (inputType) {
                    case InputType.TYPE_CLASS_TEXT:
                        if (callback != null) {
                            callback.onDialogDone(false, input.getText().toString());
                        }
                        break;
                    case InputType.TYPE_CLASS_NUMBER:
                        if (callback != null) {
                            callback.onDialogDone(true, input.getText().toString());
                        }
                        break;
                }
                // Dismisses whether or not a callback ran.
                BackwardDescDialog.this.dismiss();
            }
        });

        final Button goBack = (Button) dialog.findViewById(R.id.btn_dismiss_dialog);
        goBack.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_dismiss_dialog:
                // Closes without telling the caller.
                dismiss();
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

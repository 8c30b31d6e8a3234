/*
 * Lists backward-delivery cargo types except trays and returns the tapped type's Ref through
 * OnDialogDoneListener. newinstance stores the Refs the caller has already chosen. Tapping one of
 * those shows an error toast and keeps the dialog open; tapping any other type reports it with
 * isClosing false and dismisses. The dismiss button and a cancel close the dialog without a
 * callback.
 */
package np.ua.awis_mobile.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.util.AwisToast;

public class BackwardTypeDialog extends DialogFragment implements View.OnClickListener {
    private Dialog dialog;
    private OnDialogDoneListener callback;
    private ListView listView;
    private ArrayAdapter<PredefinedValues.BackwardDeliveryCargoTypes> arrayAdapter;
    /**
     * Must be non-null before any row is tapped, because the click handler calls contains on it;
     * newinstance sets it.
     */
    private ArrayList<Ref> currentSelectedTypes;

    public interface OnDialogDoneListener {
        void onDialogDone(boolean isClosing, Ref type);
    }

    public void setCurrentSelectedTypes(ArrayList<Ref> currentSelectedTypes) {
        this.currentSelectedTypes = currentSelectedTypes;
    }

    public static BackwardTypeDialog newinstance(OnDialogDoneListener callback, ArrayList<Ref> currentSelectedTypes) {
        final BackwardTypeDialog dialog = new BackwardTypeDialog();
        dialog.setOnDialogDoneListener(callback);
        dialog.setCurrentSelectedTypes(currentSelectedTypes);
        return dialog;
    }

    public void setOnDialogDoneListener(final OnDialogDoneListener callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_backward_type, null);

        builder.setView(view);
        dialog = builder.create();

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        final TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.ew_title_select_cargo_type);
        List<PredefinedValues.BackwardDeliveryCargoTypes> types = new ArrayList<>();
        for (PredefinedValues.BackwardDeliveryCargoTypes type : PredefinedValues.BackwardDeliveryCargoTypes.values()) {
            // The check compares Refs rather than constants, so any type whose Ref equals the
            // trays Ref is also left out.
            if (!type.getRef().equals(PredefinedValues.BackwardDeliveryCargoTypes.TRAYS.getRef())) {
                types.add(type);
            }
        }
        // ArrayAdapter shows each type by its toString text, in enum declaration order with trays
        // removed.
        arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, types.toArray(new PredefinedValues.BackwardDeliveryCargoTypes[types.size()]));
        listView = (ListView)dialog.findViewById(R.id.lv_common);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Ref currentRef = arrayAdapter.getItem(position).getRef();
                // contains relies on Ref.equals. For example, if the caller passed the Ref of a
                // type already added, tapping that type again only shows the duplicate message and
                // sends nothing.
                if (currentSelectedTypes.contains(currentRef)) {
                    AwisToast.makeText(getActivity(), R.string.message_error_doubled_type_backward_delivery, Toast.LENGTH_SHORT).show();
                } else {
                    if (callback != null) {
                        callback.onDialogDone(false, currentRef);
                    }
                    // Dismisses only after a type that is not a duplicate.
                    dismiss();
                }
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

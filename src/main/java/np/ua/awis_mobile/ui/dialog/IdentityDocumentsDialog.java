/*
 * Shows the predefined identity document types in a list, and for the tapped one returns its Ref
 * with isCanceled false through OnDialogDoneListener, then closes. The cancel button and
 * cancelling the dialog only close it and do not call the listener. The listener must be set, by
 * newinstance(callback) or a setter, before an item is tapped, because the click calls it without
 * a null check. onStart rebuilds the adapter and listeners on every start.
 */
package np.ua.awis_mobile.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.network.model.model_util.Ref;

/**
 *  Класс диалога для заполнения поля "Тип документа, удостоверяющего личность".
 */

public class IdentityDocumentsDialog extends DialogFragment implements View.OnClickListener {
    public static final  String TAG = IdentityDocumentsDialog.class.getName();

    private ListView listView;
    private ArrayAdapter<PredefinedValues.IdentityDocument> arrayAdapter;
    private Dialog dialog;
    private OnDialogDoneListener callback;
    private String parentTag;


    /**
     * Sets the listener at creation; the no-argument form leaves it null, so
     * setOnDialogDoneListener has to follow it.
     */
    public static IdentityDocumentsDialog newinstance(OnDialogDoneListener callback){
        IdentityDocumentsDialog identityDocumentsDialog = new IdentityDocumentsDialog();
        identityDocumentsDialog.setOnDialogDoneListener(callback);
        return identityDocumentsDialog;
    }

    public static IdentityDocumentsDialog newinstance(){
        IdentityDocumentsDialog identityDocumentsDialog = new IdentityDocumentsDialog();
        return identityDocumentsDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_document_type, null);
        builder.setView(view);
        dialog = builder.create();
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Resources r = getResources();
        ((TextView) dialog.findViewById(R.id.tv_title)).setText(R.string.ew_title_select_document_type);
        // Items come from IdentityDocument.values() in declaration order, each labelled by its
        // toString.
        arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, PredefinedValues.IdentityDocument.values());
        listView = (ListView) dialog.findViewById(R.id.document_type_list_view);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same values array, so this is the tapped document's
                // Ref.
                Ref tempRef = arrayAdapter.getItem(position).getRef();
                IdentityDocumentsDialog.this.callback.onDialogDone(false, tempRef);
                dismiss();
            }
        });

        Button button = (Button) dialog.findViewById(R.id.btn_dismiss_dialog);
        button.setOnClickListener(this);
    }

    public void setOnDialogDoneListener(OnDialogDoneListener callback) {
        this.callback = callback;
    }

    /**
     * parentTag is only stored here and read back through getParentTag.
     */
    public void setOnDialogDoneListener(OnDialogDoneListener callback, String parentTag) {
        this.callback = callback;
        this.parentTag = parentTag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dismiss_dialog:
                dismiss();
                break;
            default:
                break;
        }
    }

    public String getParentTag() {
        return parentTag;
    }

    /**
     * Cancelling only closes the dialog; the listener is not told.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        this.dismissAllowingStateLoss();
    }

    public interface OnDialogDoneListener {
        void onDialogDone(boolean isCanceled, Ref ref);
    }
}

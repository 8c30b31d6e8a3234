/*
 * Collects a contact person's surname, name, middle name and phone in a dialog, and hands the
 * result to a listener when OK is pressed. The entered values live in one static ContactPerson,
 * which the first onStart of each instance replaces. Text watchers copy each edit into that person
 * and rebuild its description. Clear listeners blank one field on the person and then rewrite all
 * four inputs from it, with manualset switched off so the watchers do not copy the refilled text
 * back. The factory sets the listener directly on the instance, not through arguments.
 */
package np.ua.awis_mobile.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.custom.compound_edittext.CompoundEditText;
import np.ua.awis_mobile.network.model.catalog.contact_person.ContactPerson;
import np.ua.awis_mobile.network.model.model_util.RestClientFilters;
import np.ua.awis_mobile.util.SolutionUtils;

public class ContactPersonDetailsDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Static, so it is shared by all instances. The first onStart of each instance replaces it
     * with a fresh ContactPerson, and the watchers refill it only as fields change.
     */
    private static volatile ContactPerson mContactPerson;
    private CompoundEditText surname;
    private CompoundEditText name;
    private CompoundEditText middlename;
    private CompoundEditText phoneNumber;
    private Dialog dialog;
    private Button btnOk;
    /**
     * While false, GenericTextWatcher ignores changes; fillFields lowers it while it writes the
     * inputs from mContactPerson.
     */
    private boolean manualset = true;


    /**
     * Together with the volatile field, a replacement becomes visible to other threads as soon as
     * it is set.
     */
    public static synchronized void setContactPerson(ContactPerson contactPerson) {
        ContactPersonDetailsDialog.mContactPerson = contactPerson;
    }

    private ContactPersonDialog.OnDialogDoneListener callback;

    public void setOnDialogDoneListener(ContactPersonDialog.OnDialogDoneListener onDialogDoneListener) {
        callback = onDialogDoneListener;
    }

    public void setFilter(RestClientFilters filter) {

    }

    /**
     * Uses a plain constructor; the listener and filters go to setters rather than into fragment
     * arguments.
     */
    public static ContactPersonDetailsDialog newinstance(ContactPersonDialog.OnDialogDoneListener onDialogDoneListener, RestClientFilters filters) {
        ContactPersonDetailsDialog contactPersonDialog = new ContactPersonDetailsDialog();
        contactPersonDialog.setOnDialogDoneListener(onDialogDoneListener);
        contactPersonDialog.setFilter(filters);
        return contactPersonDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_contactperson_details, null);
        builder.setView(view);
        dialog = builder.create();
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The wiring runs once per instance: after the first start surname is set, so later starts
        // keep the views, the listeners and the current person.
        if (surname != null)
            return;

        TextView textViewTitle = (TextView) dialog.findViewById(R.id.tv_title);
        textViewTitle.setText(R.string.ew_title_enter_contact_person);
        // Gives each dialog instance a fresh person, replacing whatever an earlier instance left
        // in the shared field.
        ContactPersonDetailsDialog.setContactPerson(new ContactPerson());

        surname = (CompoundEditText) dialog.findViewById(R.id.contact_person_surname);
        name = (CompoundEditText) dialog.findViewById(R.id.contact_person_name);
        middlename = (CompoundEditText) dialog.findViewById(R.id.contact_person_middle_name);
        phoneNumber = (CompoundEditText) dialog.findViewById(R.id.phoneNumber);

        Button btnCancel = (Button) dialog.findViewById(R.id.btn_dismiss_dialog);
        btnCancel.setOnClickListener(this);

        btnOk = (Button) dialog.findViewById(R.id.ew_select_ok);
        btnOk.setOnClickListener(this);

        // The second argument is the symbolsForStart value, which is 0 for every field.
        surname.addTextChangedListener(new GenericTextWatcher(surname, 0));
        name.addTextChangedListener(new GenericTextWatcher(name, 0));
        middlename.addTextChangedListener(new GenericTextWatcher(middlename, 0));
        phoneNumber.addTextChangedListener(new GenericTextWatcher(phoneNumber, 0));

        surname.setOnClearListener(new GenericClearListener(surname));
        name.setOnClearListener(new GenericClearListener(name));
        middlename.setOnClearListener(new GenericClearListener(middlename));
        phoneNumber.setOnClearListener(new GenericClearListener(phoneNumber));

        surname.setFocusableEditText(true);
        surname.setEnabledEditText(true);
        name.setFocusableEditText(true);
        name.setEnabledEditText(true);
        middlename.setFocusableEditText(true);
        middlename.setEnabledEditText(true);
        phoneNumber.setFocusableEditText(true);
        phoneNumber.setEnabledEditText(true);

        surname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        middlename.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // The phone field uses the phone keypad; the three name fields capitalise the start of
        // sentences.
        phoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);

        // Prefills the country code in the phone field.
        phoneNumber.setText("+380");

        surname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on one field calls setFocusableEditText on the next: surname leads to name,
                // name to middle name, and middle name hands focus to OK. Returning false keeps
                // the keyboard's own handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    name.setFocusableEditText(true);
                }
                return false;
            }
        });

        name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    middlename.setFocusableEditText(true);
                }
                return false;
            }
        });

        middlename.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnOk.requestFocus();
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Cancel closes the dialog. OK hands the entered person to the listener (false: a person
        // was given, as the list dialog reports a choice) and closes it.
        if (v.getId() == R.id.btn_dismiss_dialog) {
            dismiss();
        } else if (v.getId() == R.id.ew_select_ok) {
            if (callback != null) callback.onDialogDone(false, mContactPerson);
            dismiss();
        }
    }

    /**
     * Rewrites all four inputs from mContactPerson with the watchers muted, so this text does not
     * flow back; manualset is restored to true at the end.
     */
    public void fillFields() {
        manualset = false;
        name.setText(SolutionUtils.getPresentation(mContactPerson.getName()));
        middlename.setText(SolutionUtils.getPresentation(mContactPerson.getMiddlename()));
        surname.setText(SolutionUtils.getPresentation(mContactPerson.getSurname()));
        phoneNumber.setText(SolutionUtils.getPresentation(mContactPerson.phone));
        manualset = true;
    }

    /**
     * Maps a changed input back to its field on mContactPerson, chosen by the view's id.
     */
    private class GenericTextWatcher implements TextWatcher {
        private CompoundEditText view;
        private int symbolsForStart;

        private GenericTextWatcher(CompoundEditText view, int symbolsForStart) {
            this.view = view;
            this.symbolsForStart = symbolsForStart;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Skips the writes made by fillFields.
            if (!manualset)
                return;
            switch (view.getId()) {
                case R.id.contact_person_surname:
                    mContactPerson.setSurname(surname.getText().toString());
                    break;
                case R.id.contact_person_name:
                    mContactPerson.setName(name.getText().toString());
                    break;
                case R.id.contact_person_middle_name:
                    mContactPerson.setMiddlename(middlename.getText().toString());
                    break;
                case R.id.phoneNumber:
                    mContactPerson.phone = phoneNumber.getText().toString();
                    break;
            }
            // Rebuilt on every edit from the three name inputs joined by single spaces: surname A,
            // name B and an empty middle name give "A B " with a trailing space.
            mContactPerson.description = surname.getText().toString() + " " +
                    name.getText().toString() + " " + middlename.getText().toString();
        }
    }

    /**
     * Blanks one field of mContactPerson when its input is cleared, then refreshes every input.
     */
    private class GenericClearListener implements CompoundEditText.ClearListener {
        private CompoundEditText view;

        private GenericClearListener(CompoundEditText view) {
            this.view = view;
        }

        @Override
        public void onClear() {
            switch (view.getId()) {
                case R.id.contact_person_surname:
                    // The name parts become null, and the phone becomes an empty string.
                    mContactPerson.setSurname(null);
                    break;
                case R.id.contact_person_name:
                    mContactPerson.setName(null);
                    break;
                case R.id.contact_person_middle_name:
                    mContactPerson.setMiddlename(null);
                    break;
                case R.id.phoneNumber:
                    mContactPerson.phone = "";
                    break;
            }
            // Runs with manualset false, so this refill does not update the description.
            fillFields();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // dismissAllowingStateLoss lets the dismissal go through even after the host has saved its
        // state.
        dismissAllowingStateLoss();
    }

    /**
     * Has the same shape as the listener in ContactPersonDialog, which is the type this dialog's
     * callback actually holds.
     */
    public interface OnDialogDoneListener {
        void onDialogDone(boolean done, ContactPerson contactPerson);
    }
}

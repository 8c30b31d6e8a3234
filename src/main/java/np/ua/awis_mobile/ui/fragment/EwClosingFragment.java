/*
 * Lets the user record who received an express waybill and which identity document they showed,
 * writing each edit straight into the waybill model held by the host activity. Text watchers,
 * clear buttons, the date selector and the identity-document dialog each change one field of the
 * model's DeliveryConfirmation and then call fillFields, which redraws every field from the model.
 * The manualset flag is shared by fillFields and the text watchers, so redrawing does not write
 * back into the model. onResume fills in the current time as the receipt date when the operation
 * code is 2 and no date is set yet.
 */
package np.ua.awis_mobile.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Date;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.custom.DateSelector;
import np.ua.awis_mobile.custom.compound_edittext.CompoundEditText;
import np.ua.awis_mobile.mvp.ew.ExpressWaybillActivity;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillModel;
import np.ua.awis_mobile.network.model.document.express_waybill.delivery_confirmation.DeliveryConfirmation;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.ui.dialog.IdentityDocumentsDialog;
import np.ua.awis_mobile.util.SolutionUtils;
import np.ua.awis_mobile.util.ViewUtils;

public class EwClosingFragment extends Fragment{
    public static final String TAG = "np.ua.awis_mobile.ui.fragment.EwClosingFragment";
    public static final String IS_START_FROM_VISIT = "is_start_from_visit";
    /**
     * Stays true except while fillFields runs. The text watchers ignore changes while it is false,
     * so the setText calls inside fillFields do not re-enter the model.
     */
    private boolean manualset = true;
    /**
     * Set either through setIsRunningFromVisit or from the arguments in onCreateView. The argument
     * read happens later, so it replaces any value set earlier by the setter.
     */
    private boolean isRunningFromVisit = false;

    private CompoundEditText ctClosingOccupation;
    private CompoundEditText ctClosingFio;
    private CompoundEditText ctClosingDocumentType;
    private CompoundEditText ctClosingSeries;
    private CompoundEditText ctClosingNumber;
    private DateSelector dateOfReceipt;
    private Button btnClose;

    private ExpressWaybillModel mExpressWaybillObject;
    /**
     * Copied from the host in onCreateView. onResume branches on code 2 and fillFields on code 0.
     */
    private int mCurrentOperation;

    public void setIsRunningFromVisit(boolean isRunningFromVisit) {
        this.isRunningFromVisit = isRunningFromVisit;
    }


    public static EwClosingFragment newInstance() {
        return new EwClosingFragment();
    }

    /**
     * Arguments are attached only for a non-null, non-empty identifier, which is stored under the
     * key "Identifier". Otherwise the fragment has no arguments at all.
     */
    public static EwClosingFragment newInstance(String identifier) {
        EwClosingFragment fragment = new EwClosingFragment();
        if (identifier != null && !identifier.equals("")) {
            Bundle args = new Bundle();
            args.putString("Identifier", identifier);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * The flag stored here is read back in onCreateView under IS_START_FROM_VISIT.
     */
    public static EwClosingFragment newInstance(boolean isStartFromVisit) {
        EwClosingFragment fragment = new EwClosingFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_START_FROM_VISIT, isStartFromVisit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ew_old_closing, container, false);
        // The waybill object is the host's, as in the other waybill pages.
        mExpressWaybillObject = ((ExpressWaybillActivity) getActivity()).getExpressWaybillObject();
        // Both casts require the host to be an ExpressWaybillActivity, or a ClassCastException is
        // thrown here.
        mCurrentOperation = ((ExpressWaybillActivity) getActivity()).getCurrentOperation();


        if(getArguments() != null) {
            // Arguments made by newInstance(String) lack this key, so the default false is used
            // and overwrites any value set through setIsRunningFromVisit.
            isRunningFromVisit = getArguments().getBoolean(IS_START_FROM_VISIT, false);
        }

        ctClosingOccupation = (CompoundEditText) rootView.findViewById(R.id.ct_closing_position);
        // The occupation field cannot be typed into. Its click listener has no case for this id,
        // so only the clear button changes it.
        ctClosingOccupation.setFocusableEditText(false);
        ctClosingOccupation.setHint("Оберіть посаду");
        ctClosingOccupation.setOnEditTextClickListener(new GenericEditTextClickListener(ctClosingOccupation));
        ctClosingOccupation.setOnClearListener(new GenericClearListener(ctClosingOccupation));

        ctClosingFio = (CompoundEditText) rootView.findViewById(R.id.ct_closing_fio);
        ctClosingFio.setFocusableEditText(true);
        ctClosingFio.setEnabledEditText(true);
        // The name reaches the model only once it has at least 3 characters. Deleting down to 2
        // leaves the model with the last longer value.
        ctClosingFio.addTextChangedListener(new GenericTextWatcher(ctClosingFio, 3));
        ctClosingFio.setOnClearListener(new GenericClearListener(ctClosingFio));
        ctClosingFio.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        // Allow only Cyrillic letters, apostrophes and spaces in the recipient name
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                // An empty replacement is a deletion, and it is let through unchanged.
                if (charSequence.equals("")) {
                    return charSequence;
                }
                // The whole inserted chunk is accepted or rejected. Pasting "Іван1" inserts
                // nothing, not "Іван". Allowed characters are а-я, А-Я, і, І, ї, Ї, є, Є, ґ, Ґ,
                // apostrophes and space.
                if (charSequence.toString().matches("[а-яіІїЇєЄґҐА-Я '’ʼ]+")) {
                    return charSequence;
                }
                return "";
            }
        };
        // The filter array replaces the field's filters rather than adding to them.
        ctClosingFio.setFilers(new InputFilter[] {filter});

        ctClosingDocumentType = (CompoundEditText) rootView.findViewById(R.id.ct_closing_document_type);
        ctClosingDocumentType.setHint("Виберіть тип документа");
        ctClosingDocumentType.setFocusableEditText(false);
        ctClosingDocumentType.setOnEditTextClickListener(new GenericEditTextClickListener(ctClosingDocumentType));
        ctClosingDocumentType.setOnClearListener(new GenericClearListener(ctClosingDocumentType));

        ctClosingSeries = (CompoundEditText) rootView.findViewById(R.id.ct_closing_series);
        ctClosingSeries.setFocusableEditText(true);
        ctClosingSeries.addTextChangedListener(new GenericTextWatcher(ctClosingSeries, 2));
        ctClosingSeries.setOnClearListener(new GenericClearListener(ctClosingSeries));

        ctClosingNumber = (CompoundEditText) rootView.findViewById(R.id.ct_closing_number);
        ctClosingNumber.setFocusableEditText(true);
        ctClosingNumber.addTextChangedListener(new GenericTextWatcher(ctClosingNumber, 2));
        ctClosingNumber.setOnClearListener(new GenericClearListener(ctClosingNumber));
        ctClosingNumber.setInputType(InputType.TYPE_CLASS_NUMBER);

        dateOfReceipt = (DateSelector) rootView.findViewById(R.id.ct_closing_data);
        dateOfReceipt.setOnDateSelectListener(new DateSelector.OnDateSelectListener() {
            @Override
            public void onDateSelect(Date date) {
                // The picked date goes into the model first, so the redraw shows it formatted.
                mExpressWaybillObject.getDeliveryConfirmation().setDateOfReceipt(date);
                fillFields();
            }
        });

        ctClosingFio.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Next on the name field moves focus to the document type and opens the
                // document dialog at once. Returning false still lets the default editor action
                // run.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    ctClosingDocumentType.setFocusableEditText(true);
                    ctClosingDocumentType.requestFocus();
                    IdentityDocumentsDialog dialog = IdentityDocumentsDialog.newinstance();
                    setOnDialogDoneListener(dialog);
                    dialog.show(getActivity().getSupportFragmentManager(), "dialog");
                }
                return false;
            }
        });

        ctClosingSeries.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {

                    ctClosingNumber.requestFocus();
                }
                return false;
            }
        });

        ctClosingNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // Pressing Next on the number field makes it non-focusable. The return of
                    // false keeps the default action.
                    ctClosingNumber.setFocusableEditText(false);
                }
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before fillFields so the default date is stored in the model and shown in the same
        // pass.
        if(mCurrentOperation == 2 && mExpressWaybillObject.getDeliveryConfirmation().getDateOfReceipt() == null) {
            Date mDate = new Date();
            mExpressWaybillObject.getDeliveryConfirmation().setDateOfReceipt(mDate);
        }
        fillFields();
    }

    private void fillFields() {
        // Every setText below fires the text watchers, and this flag makes them skip writing to
        // the model.
        manualset = false;
        if(mExpressWaybillObject != null) {
            // Ends up holding the first empty field in the order occupation, name, document type,
            // series, number, date, or null if all are filled. For example, with occupation and
            // name filled but no type, it holds the document-type field.
            View firstResourceHolder = null;
            DeliveryConfirmation deliveryConfirmation = mExpressWaybillObject.getDeliveryConfirmation();
            if(deliveryConfirmation != null) {
                // Under operation 0, an existing waybill that already has a receipt date is shown
                // read-only by disabling every view in the page.
                if(mCurrentOperation == 0 && (!mExpressWaybillObject.isNew()) && deliveryConfirmation.getDateOfReceipt() != null) {
                    ViewUtils.disableAllElementsByType(getView(), View.class);
                }


                ctClosingOccupation.setText(SolutionUtils.getPresentation(deliveryConfirmation.getRecipientOccupation()));
                if (ctClosingOccupation.getText().length() == 0) {
                    firstResourceHolder  = ctClosingOccupation;
                }

                ctClosingFio.setText(SolutionUtils.getPresentation(deliveryConfirmation.getRecipientFullName()));
                if (ctClosingFio.getText().length() == 0 && (firstResourceHolder == null)) {
                    firstResourceHolder  = ctClosingFio;
                }

                ctClosingDocumentType.setText(SolutionUtils.getPresentation(deliveryConfirmation.getIdentityDocument().getType()));
                if (ctClosingDocumentType.getText().length() == 0 && (firstResourceHolder == null)) {
                    firstResourceHolder  = ctClosingDocumentType;
                }

                ctClosingSeries.setText(SolutionUtils.getPresentation(deliveryConfirmation.getIdentityDocument().getSeries()));
                if (ctClosingSeries.getText().length() == 0 && (firstResourceHolder == null)) {
                    firstResourceHolder  = ctClosingSeries;
                }

                ctClosingNumber.setText(SolutionUtils.getPresentation(deliveryConfirmation.getIdentityDocument().getSerialNumber()));
                if (ctClosingNumber.getText().length() == 0 && (firstResourceHolder == null)) {
                    firstResourceHolder  = ctClosingNumber;
                }

                dateOfReceipt.setText(SolutionUtils.getPresentation(deliveryConfirmation.getDateOfReceipt(), true));
                if (dateOfReceipt.getText().length() == 0 && (firstResourceHolder == null)) {
                    firstResourceHolder = dateOfReceipt;
                }
            }
        }
        // Restored so that the user's later typing is written to the model again.
        manualset = true;
    }

    private class GenericClearListener implements CompoundEditText.ClearListener{
        private CompoundEditText view;

        private GenericClearListener(CompoundEditText compoundEditText) {
            view = compoundEditText;
        }

        @Override
        public void onClear() {
            // Sets the model field that matches the clicked view's id to null, then redraws. An id
            // with no case changes nothing but still triggers a redraw.
            DeliveryConfirmation deliveryConfirmation = mExpressWaybillObject.getDeliveryConfirmation();
            if (deliveryConfirmation != null) {
                switch (view.getId()) {
                    case R.id.ct_closing_position:
                        deliveryConfirmation.setRecipientOccupation(null);
                        break;
                    case R.id.ct_closing_fio:
                        deliveryConfirmation.setRecipientFullName(null);
                        break;
                    case R.id.ct_closing_document_type:
                        deliveryConfirmation.getIdentityDocument().setType(null);
                        break;
                    case R.id.ct_closing_series:
                        deliveryConfirmation.getIdentityDocument().setSeries(null);
                        break;
                    case R.id.ct_closing_number:
                        deliveryConfirmation.getIdentityDocument().setSerialNumber(null);
                        break;
                }
            }
            // Runs even when there is no DeliveryConfirmation, so the fields always reflect the
            // model after a clear.
            fillFields();
        }
    }

    private class GenericEditTextClickListener implements CompoundEditText.EditTextClickListener{
        private CompoundEditText view;

        private GenericEditTextClickListener(CompoundEditText compoundEditText) {
            view = compoundEditText;
        }

        @Override
        public void onEditTextClickListener() {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            // Only the document-type field reacts to clicks, by opening the identity-document
            // dialog. Other ids do nothing.
            switch (view.getId()) {
                case R.id.ct_closing_document_type:
                    IdentityDocumentsDialog dialog = IdentityDocumentsDialog.newinstance();
                    setOnDialogDoneListener(dialog);
                    dialog.show(fm, "dialog");
                    break;
            }
        }
    }

    private class GenericTextWatcher implements TextWatcher{

        private CompoundEditText view;
        private int symbolsForStart;

        private GenericTextWatcher(CompoundEditText ctv, int minimumSymbolsForStart) {
            view = ctv;
            symbolsForStart = minimumSymbolsForStart;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Skipping changes while manualset is false breaks the loop fillFields → setText →
            // afterTextChanged → fillFields.
            if(manualset) {
                String newValue = view.getText().toString();
                // Series and number use a minimum of 2 characters. "A" is not saved, while "AB" is
                // saved.
                if (newValue.length() >= symbolsForStart) {
                    switch (view.getId()) {
                        case R.id.ct_closing_fio:
                            mExpressWaybillObject.getDeliveryConfirmation().setRecipientFullName(newValue);
                            fillFields();
                            break;
                        case R.id.ct_closing_series:
                            // The series is stored in upper case, and the fillFields that follows
                            // writes it back to the view, so typing "ab" shows "AB".
                            mExpressWaybillObject.getDeliveryConfirmation().getIdentityDocument().setSeries(newValue.toUpperCase());
                            fillFields();
                            break;
                        case R.id.ct_closing_number:
                            mExpressWaybillObject.getDeliveryConfirmation().getIdentityDocument().setSerialNumber(newValue);
                            fillFields();
                            break;
                    }
                }
            }
        }
    }

    /**
     * With a dialog passed in, the listener is attached to it directly. With null, the dialog is
     * looked up under its TAG in the activity's fragment manager and gets the listener only if its
     * parent tag is this fragment's TAG. A dialog of any other type gets no listener.
     */
    private void setOnDialogDoneListener(DialogFragment dialog) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (dialog == null || dialog instanceof IdentityDocumentsDialog) {
            IdentityDocumentsDialog.OnDialogDoneListener dialogDoneListener = new IdentityDocumentsDialog.OnDialogDoneListener() {
                @Override
                public void onDialogDone(boolean isEdited, Ref selectedItem) {
                    // The selected Ref becomes the document type. The fields are then redrawn and
                    // focus moves on to the series field.
                    mExpressWaybillObject.getDeliveryConfirmation().getIdentityDocument().setType(selectedItem);
                    fillFields();
                    ctClosingSeries.requestFocus();
                }
            };

            if (dialog != null) {
                ((IdentityDocumentsDialog) dialog).setOnDialogDoneListener(dialogDoneListener, TAG);
            } else {
                IdentityDocumentsDialog identityDocumentsDialog = (IdentityDocumentsDialog) fm.findFragmentByTag(IdentityDocumentsDialog.TAG);
                if (identityDocumentsDialog != null && identityDocumentsDialog.getParentTag().equals(TAG)) {
                    identityDocumentsDialog.setOnDialogDoneListener(dialogDoneListener, TAG);
                }
            }
        }
    }
}

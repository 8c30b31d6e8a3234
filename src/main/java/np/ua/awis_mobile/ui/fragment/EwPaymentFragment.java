/*
 * Edits the payer type, payment method and third person in the payment details of the waybill
 * model taken from the host activity. Radio-button events write straight into that model. Each
 * time the fragment resumes, fillFields copies the model back into the views and fills in sender
 * and cash when the values are missing. A third person is picked in a CounterpartyDialog whose
 * result listener is attached again after the fragment is recreated. For operations 0 and 2, every
 * view is passed to ViewUtils.disableAllElementsByType once the values are filled in.
 */
package np.ua.awis_mobile.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.custom.compound_edittext.CompoundEditText;
import np.ua.awis_mobile.mvp.ew.ExpressWaybillActivity;
import np.ua.awis_mobile.network.model.PredefinedValues.PayerType;
import np.ua.awis_mobile.network.model.PredefinedValues.PaymentMethod;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillModel;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.ui.dialog.CounterpartyDialog;
import np.ua.awis_mobile.util.SolutionUtils;
import np.ua.awis_mobile.util.ViewUtils;

public class EwPaymentFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
    /**
     * Passed to the counterparty dialog as its parent tag and compared against it later, so only
     * dialogs opened from this fragment get this fragment's listener.
     */
    public static final String TAG = EwPaymentFragment.class.getName();

    private ExpressWaybillModel mExpressWaybillObject;

    private RadioGroup radiogroupPayer;
    private RadioButton radioSender, radioRecipient, radioThirdparty, radioPaymentMethodNonCash, radioPaymentMethodCash;
    private CompoundEditText ctThirdParty;
    private TextView txtThirdPartyLabel;
    /**
     * Read once in onCreateView from the host activity; fillFields compares it with 0 and 2.
     */
    private int mCurrentOperation;

    public static EwPaymentFragment newInstance() {
        return new EwPaymentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ew_old_payments, container, false);

        // Every setter called below writes into the object returned here, not into a field of this
        // fragment.
        mExpressWaybillObject = ((ExpressWaybillActivity) getActivity()).getExpressWaybillObject();
        mCurrentOperation = ((ExpressWaybillActivity) getActivity()).getCurrentOperation();

        radiogroupPayer = view.findViewById(R.id.radio_group_payer);
        radiogroupPayer.setOnCheckedChangeListener(this);
        radioSender = view.findViewById(R.id.radio_sender);
        radioRecipient = view.findViewById(R.id.radio_recipient);
        radioThirdparty = view.findViewById(R.id.radio_third_party);
        radioPaymentMethodNonCash = view.findViewById(R.id.radio_payment_method_non_cash);
        radioPaymentMethodCash = view.findViewById(R.id.radio_payment_method_cash);
        txtThirdPartyLabel = view.findViewById(R.id.txtThirdPartyLabel);

        final CounterpartyDialog.OnDialogDoneListener counterpartyDlgListener = new CounterpartyDialog.OnDialogDoneListener() {
            @Override
            public void onDialogDone(boolean isDialogCancelled, HashMap<String, Object> valuesMap, String parentTag) {
                // The chosen counterparty arrives in the map under "ref_counter_party" as a Ref;
                // fillFields then shows its presentation in the field.
                mExpressWaybillObject.getPaymentDetails().setThirdPerson((Ref) valuesMap.get("ref_counter_party"));
                fillFields();
            }
        };

        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        ctThirdParty = view.findViewById(R.id.ct_third_party);
        ctThirdParty.setOnEditTextClickListener(new CompoundEditText.EditTextClickListener() {
            @Override
            public void onEditTextClickListener() {
                CounterpartyDialog counterpartyDialog = CounterpartyDialog.newInstance();
                counterpartyDialog.setOnDialogDoneListener(counterpartyDlgListener, TAG);
                // Asks the dialog to list only counterparties allowed as a third person and to
                // open its selection right away.
                counterpartyDialog.addFilterCanBeThirdPerson(true);
                counterpartyDialog.setShowOnStart(true);
                counterpartyDialog.setThirdPerson(true);
                counterpartyDialog.show(fragmentManager, CounterpartyDialog.TAG);
            }
        });
        ctThirdParty.setOnClearListener(new CompoundEditText.ClearListener() {
            @Override
            public void onClear() {
                // Clearing drops the third person from the model as well as the text, so the two
                // stay in step.
                mExpressWaybillObject.getPaymentDetails().setThirdPerson(null);
                ctThirdParty.setText("");
            }
        });
        // A dialog that was open before recreation is still in the fragment manager, but this new
        // fragment instance must register its listener again. A dialog whose parent tag differs
        // keeps its own listener.
        CounterpartyDialog counterpartyDlg = (CounterpartyDialog) fragmentManager.findFragmentByTag(CounterpartyDialog.TAG);
        if (counterpartyDlg != null) { // Dialog already shown: re-attach the listener
            String parentTag = counterpartyDlg.getParentTag();
            if (parentTag.equals(TAG))
                counterpartyDlg.setOnDialogDoneListener(counterpartyDlgListener, TAG);
        }
        // Only a user click runs these listeners; setChecked in refreshPaymentMethod does not, so
        // that method writes to the model itself.
        radioPaymentMethodNonCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mExpressWaybillObject.getPaymentDetails().setPaymentMethod(PaymentMethod.NON_CASH.getRef());
            }
        });
        radioPaymentMethodCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mExpressWaybillObject.getPaymentDetails().setPaymentMethod(PaymentMethod.CASH.getRef());
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the views match the model again after returning from the dialog
        // or another screen.
        fillFields();
    }

    private void fillFields() {
        if (mExpressWaybillObject == null)
            return;

        ctThirdParty.setText(SolutionUtils.getPresentation(mExpressWaybillObject.getPaymentDetails().getThirdPerson()));

        refreshRadioButtonPayer();

        refreshPaymentMethod();

        // Happens after all values are set, so for operations 0 and 2 the filled-in values are
        // what stays on screen.
        if (mCurrentOperation == 0 || mCurrentOperation == 2)
            ViewUtils.disableAllElementsByType(getView(), View.class);
    }

    private void refreshPaymentMethod() {
        // A known CASH or NON_CASH ref checks its button. Any other ref is shown as the text of
        // the non-cash button, and no button is checked. A null ref is first set to CASH in the
        // model, so the model and the view agree.
        Ref paymentMethod = mExpressWaybillObject.getPaymentDetails().getPaymentMethod();
        if (paymentMethod != null) {
            if (paymentMethod.equals(PaymentMethod.NON_CASH.getRef()))
                radioPaymentMethodNonCash.setChecked(true);
            else if (paymentMethod.equals(PaymentMethod.CASH.getRef()))
                radioPaymentMethodCash.setChecked(true);
            else {
                radioPaymentMethodNonCash.setText(SolutionUtils.getPresentation(mExpressWaybillObject.getPaymentDetails().getPaymentMethod()));
            }
        } else {
            mExpressWaybillObject.getPaymentDetails().setPaymentMethod(PaymentMethod.CASH.getRef());
            radioPaymentMethodCash.setChecked(true);
        }
    }

    private void refreshRadioButtonPayer() {
        // SENDER, RECIPIENT and THIRDPERSON each check their own button. An unknown type puts its
        // presentation on the sender button and hides the other two; INVISIBLE keeps their space
        // in the layout. A null type defaults to SENDER in both the model and the view.
        Ref payerType = mExpressWaybillObject.getPaymentDetails().getPayerType();
        if (payerType != null) {
            if (payerType.equals(PayerType.SENDER.getRef()))
                radioSender.setChecked(true);
            else if (payerType.equals(PayerType.RECIPIENT.getRef()))
                radioRecipient.setChecked(true);
            else if (payerType.equals(PayerType.THIRDPERSON.getRef()))
                radioThirdparty.setChecked(true);
            else {
                radioSender.setText(SolutionUtils.getPresentation(mExpressWaybillObject.getPaymentDetails().getPayerType()));
                radioRecipient.setVisibility(View.INVISIBLE);
                radioThirdparty.setVisibility(View.INVISIBLE);
            }
        } else {
            mExpressWaybillObject.getPaymentDetails().setPayerType(PayerType.SENDER.getRef());
            radioSender.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both payment buttons are made clickable first, because only the third-party branch locks
        // them; switching from third party to another payer unlocks them again. The branches read
        // isChecked on each button rather than checkedId.
        radioPaymentMethodCash.setClickable(true);
        radioPaymentMethodNonCash.setClickable(true);
        int visibility;
        if (radioSender.isChecked()) {
            mExpressWaybillObject.getPaymentDetails().setPayerType(PayerType.SENDER.getRef());
            visibility = View.GONE;
        } else if (radioRecipient.isChecked()) {
            mExpressWaybillObject.getPaymentDetails().setPayerType(PayerType.RECIPIENT.getRef());
            visibility = View.GONE;
        } else if (radioThirdparty.isChecked()) {
            // A third-party payer forces NON_CASH in the model, locks both method buttons and
            // calls refreshPaymentMethod so the non-cash button shows as checked.
            mExpressWaybillObject.getPaymentDetails().setPayerType(PayerType.THIRDPERSON.getRef());
            mExpressWaybillObject.getPaymentDetails().setPaymentMethod(PaymentMethod.NON_CASH.getRef()); // dependent by 3rd party
            visibility = View.VISIBLE;
            radioPaymentMethodCash.setClickable(false);
            radioPaymentMethodNonCash.setClickable(false);
            refreshPaymentMethod();
        } else {
            // Reached when no payer button is checked; the third-party field and its label are
            // hidden.
            visibility = View.GONE;
        }
        ctThirdParty.setVisibility(visibility);
        txtThirdPartyLabel.setVisibility(visibility);
    }

    /**
     * Acts only on the third-party field; any other view id is ignored.
     */
    public void setVisible(int viewId, int visibility) {
        if (viewId == ctThirdParty.getId())
            ctThirdParty.setVisibility(visibility);
    }

    /**
     * Passing the third-party field shows it with its hint. Passing any other view hides the field
     * and clears its text and hint, but leaves the model's third person as it was.
     */
    public void setAccessibility(View view) {
        if (view.getId() == ctThirdParty.getId()) {
            ctThirdParty.setHint(getString(R.string.ew_title_select_third_person));
            ctThirdParty.setVisibility(View.VISIBLE);
        } else {
            ctThirdParty.setText("");
            ctThirdParty.setHint("");
            ctThirdParty.setVisibility(View.INVISIBLE);
        }
    }
}

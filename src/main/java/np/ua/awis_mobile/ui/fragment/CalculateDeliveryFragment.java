/*
 * Lets the user fill a delivery cost calculation. Cities and counterparties for sender and
 * recipient come from dialogs, the service type from a spinner and the cargo type from three
 * buttons. Volumetric weight, factual weight and declared value are typed in, and volumetric
 * weight can also be derived from height, width and length. One Calculation object holds all data:
 * most edits write into it first and then call fillFields, which rewrites the visible fields from
 * it while manualSet is false so the field watchers ignore that text. The calculate button sends
 * the Calculation through CommonRepository on an I/O thread and shows the returned description on
 * the main thread. The model survives recreation as a parcelable in the saved state, and the
 * pending request and progress dialog are released in onDestroyView.
 */
package np.ua.awis_mobile.ui.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.HashMap;

import javax.inject.Inject;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.custom.compound_edittext.CompoundEditText;
import np.ua.awis_mobile.custom.compound_edittext.GenericCompoundClearListener;
import np.ua.awis_mobile.custom.compound_edittext.GenericCompoundClickListener;
import np.ua.awis_mobile.custom.compound_edittext.GenericCompoundWatcher;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.mvp.route.main.OnLinkedViewInteraction;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.network.model.catalog.city.CityCatalog;
import np.ua.awis_mobile.network.model.document.calculation.Calculation;
import np.ua.awis_mobile.network.model.document.calculation.CalculationPrice;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.ui.dialog.CityDialog;
import np.ua.awis_mobile.ui.dialog.CounterpartyDialog;
import np.ua.awis_mobile.ui.dialog.LightProgressDialog;
import np.ua.awis_mobile.util.AwisToast;
import np.ua.awis_mobile.util.SolutionUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Фрагмент расчет стоимости доставки
 */

public class CalculateDeliveryFragment extends Fragment
        implements GenericCompoundClickListener.ClickCompoundTextListener,
        GenericCompoundWatcher.TextChangeCompoundListener, View.OnClickListener, GenericCompoundClearListener.TextClearListener, View.OnFocusChangeListener, TextWatcher, OnLinkedViewInteraction {

    /**
     * Injected in onViewCreated through DaggerEventsComponent and null before that; in this code
     * only the calculate button handler uses it.
     */
    @Inject
    CommonRepository mCommonRepository;

    /**
     * Views bound by ButterKnife in onCreateView and unbound in onDestroyView, so they are only
     * usable between those two calls.
     */
    @BindView(R.id.ct_partner_sender)
    CompoundEditText mCtPartnerSender;
    @BindView(R.id.ct_city_sender)
    CompoundEditText mCtCitySender;
    @BindView(R.id.ct_city_recipient)
    CompoundEditText mCtCityRecipient;
    @BindView(R.id.ct_partner_recipient)
    CompoundEditText mCtPartnerRecipient;
    @BindView(R.id.ct_delivery_branch)
    CompoundEditText mCtDeliveryBranch;
    /**
     * Shows the name of the chosen cargo type; onViewCreated makes it read-only because the type
     * is picked with the three image buttons.
     */
    @BindView(R.id.ct_cargo_type)
    CompoundEditText mCtCargoType;
    /**
     * Volumetric weight, either typed here or computed from the dimension fields in
     * afterTextChanged; locked while the cargo type is documents.
     */
    @BindView(R.id.ct_ob_weight)
    CompoundEditText mCtObWeight;
    @BindView(R.id.ct_fact_weight)
    CompoundEditText mCtFactWeight;
    @BindView(R.id.ct_value)
    CompoundEditText mCtValue;
    /**
     * The three cargo type buttons: the selected one has its color filter cleared and the others
     * are tinted with secondary_text.
     */
    @BindView(R.id.ic_cargo_cargo)
    ImageButton mIbCargoCargo;
    @BindView(R.id.ic_cargo_documents)
    ImageButton mIbCargoDocuments;
    @BindView(R.id.ic_cargo_cash)
    ImageButton mIbCargoCash;

    /**
     * Panel with the height, width and length inputs, visible only while one of the views handled
     * in onFocusChange has focus.
     */
    @BindView(R.id.ll_height_width_length)
    LinearLayout mLlHeightWidthLength;
    @BindView(R.id.et_height)
    EditText mEtHeight;
    @BindView(R.id.et_width)
    EditText mEtWidth;
    @BindView(R.id.et_length)
    EditText mEtLength;

    private Unbinder unbinder;

    /**
     * The model that every field reflects; created in onViewCreated if absent and replaced by the
     * saved parcel after recreation.
     */
    private Calculation mCalculation;

    /**
     * Besides naming the fragment, it is passed to the dialogs together with their done listeners.
     */
    public static final String TAG = "CalculateDeliveryFragment";
    private static final String BUNDLE_CALCULATION = "bundle_calculation";
    /**
     * Set when a dialog opens and reset by that dialog's done listener, so repeated taps cannot
     * stack several dialogs.
     */
    private boolean isDialogShowed;
    /**
     * False only while fillFields rewrites the fields; onAfterTextChanged returns early then,
     * which keeps programmatic text from feeding back into the model and recursing through
     * setWeight.
     */
    private boolean manualSet = true;

    /**
     * Non-cancelable progress dialog shown while a calculation request runs; null when none is
     * shown.
     */
    private LightProgressDialog mProgressDialog;

    /**
     * The running calculation request, kept so onDestroyView can unsubscribe before the views go
     * away.
     */
    private Subscription mCalculationSubscription;

    /**
     * Фабричный метод создания фрагмента
     *
     * @return созданный фрагмент
     */
    public static CalculateDeliveryFragment newInstance() {
        return new CalculateDeliveryFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_calculate_delivery, container, false);
        // Binding must happen here, before onViewCreated touches any bound field.
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An instance whose view is recreated, for example after returning from the back stack,
        // keeps its existing model.
        if (mCalculation == null) {
            mCalculation = new Calculation();
        }

        // Only a fresh start gets the user's city as the default sender; after recreation the
        // saved parcel replaces the whole model.
        if (savedInstanceState == null) {
            setUserCityToSenderDefault();
        } else {
            mCalculation = savedInstanceState.getParcelable(BUNDLE_CALCULATION);
        }

        DaggerEventsComponent.builder()
                .appComponent(((Application) getActivity().getApplication()).getAppComponent())
                .build()
                .inject(this);

        // Tapping one of these four fields opens a city or counterparty dialog through
        // onClickCompoundText instead of typing.
        mCtCitySender.setOnEditTextClickListener(new GenericCompoundClickListener(mCtCitySender, this));
        mCtPartnerSender.setOnEditTextClickListener(new GenericCompoundClickListener(mCtPartnerSender, this));
        mCtCityRecipient.setOnEditTextClickListener(new GenericCompoundClickListener(mCtCityRecipient, this));
        mCtPartnerRecipient.setOnEditTextClickListener(new GenericCompoundClickListener(mCtPartnerRecipient, this));

        setServiceTypeSpinner();

        mCtCargoType.setEnabledEditText(false);

        mCtObWeight.setFocusableEditText(true);
        // The three numeric inputs accept decimals; onAfterTextChanged parses their text with
        // SolutionUtils.parseToFloat.
        mCtObWeight.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mCtObWeight.setHint(R.string.ew_title_select_cargo_ob_weight);
        mCtFactWeight.setFocusableEditText(true);
        mCtFactWeight.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mCtFactWeight.setHint(R.string.ew_title_select_cargo_fact_weight);
        mCtValue.setFocusableEditText(true);
        mCtValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mCtValue.setHint(R.string.ew_title_select_cargo_value);

        // These watchers report to onAfterTextChanged, which writes the typed numbers into the
        // model.
        mCtObWeight.addTextChangedListener(new GenericCompoundWatcher(mCtObWeight, 0, this));
        mCtFactWeight.addTextChangedListener(new GenericCompoundWatcher(mCtFactWeight, 0, this));
        mCtValue.addTextChangedListener(new GenericCompoundWatcher(mCtValue, 0, this));

        mIbCargoCargo.setOnClickListener(this);
        mIbCargoDocuments.setOnClickListener(this);
        mIbCargoCash.setOnClickListener(this);

        // Clearing any of these fields goes to onClearListener, which nulls the matching model
        // values and refills the form.
        mCtCitySender.setOnClearListener(new GenericCompoundClearListener(mCtCitySender, this));
        mCtCityRecipient.setOnClearListener(new GenericCompoundClearListener(mCtCityRecipient, this));
        mCtPartnerSender.setOnClearListener(new GenericCompoundClearListener(mCtPartnerSender, this));
        mCtPartnerRecipient.setOnClearListener(new GenericCompoundClearListener(mCtPartnerRecipient, this));
        mCtValue.setOnClearListener(new GenericCompoundClearListener(mCtValue, this));
        mCtFactWeight.setOnClearListener(new GenericCompoundClearListener(mCtFactWeight, this));
        mCtObWeight.setOnClearListener(new GenericCompoundClearListener(mCtObWeight, this));

        // Focus on the volumetric weight input or a dimension field toggles the dimension panel
        // through onFocusChange.
        mCtObWeight.setOnFocusChangeListener(this);
        mEtHeight.setOnFocusChangeListener(this);
        mEtWidth.setOnFocusChangeListener(this);
        mEtLength.setOnFocusChangeListener(this);

        // Dimension edits go to this fragment's afterTextChanged, which recomputes the volumetric
        // weight.
        mEtHeight.addTextChangedListener(this);
        mEtWidth.addTextChangedListener(this);
        mEtLength.addTextChangedListener(this);

        ((Button) getView().findViewById(R.id.btn_calculate_cost)).setOnClickListener(this);

        // Runs last, once the model is final and all listeners are attached, to show the initial
        // or restored values.
        fillFields();
    }

    private void setVisibilityHWL(boolean isVisible) {
        // Tolerates calls after unbinding, when ButterKnife has set the bound view to null.
        if (mLlHeightWidthLength != null) mLlHeightWidthLength.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void setUserCityToSenderDefault() {
        // The user's city, skipped if null or empty, becomes the default sender city in the model;
        // the field shows it once fillFields runs.
        Ref orgCity = ((Application) getActivity().getApplication()).getUser_2().getCity();
        if (orgCity != null && !orgCity.isEmpty()) {
            mCalculation.setCitySender(orgCity);
        }
    }

    private void setServiceTypeSpinner() {
        Spinner spinner = getView().findViewById(R.id.service_type_spinner);

        // The spinner lists service type names, and the listener maps the selected name back to
        // its ServiceType ref by string comparison, so the names must be distinct; a name matching
        // none of the four leaves the model's service type unchanged.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
                getActivity(), android.R.layout.simple_spinner_item, PredefinedValues.ServiceType.getNames());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String type = parent.getItemAtPosition(position).toString();
                if (type.equals(PredefinedValues.ServiceType.DOORS_DOORS.getRef().getName())) {
                    mCalculation.setServiceType(PredefinedValues.ServiceType.DOORS_DOORS.getRef());
                } else if (type.equals(PredefinedValues.ServiceType.DOORS_WAREHOUSE.getRef().getName())) {
                    mCalculation.setServiceType(PredefinedValues.ServiceType.DOORS_WAREHOUSE.getRef());
                } else if (type.equals(PredefinedValues.ServiceType.WAREHOUSE_WAREHOUSE.getRef().getName())) {
                    mCalculation.setServiceType(PredefinedValues.ServiceType.WAREHOUSE_WAREHOUSE.getRef());
                } else if (type.equals(PredefinedValues.ServiceType.WAREHOUSE_DOORS.getRef().getName())) {
                    mCalculation.setServiceType(PredefinedValues.ServiceType.WAREHOUSE_DOORS.getRef());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * All three buttons are greyed first and updateCargoTypeView then clears the tint of the
     * selected one; manualSet stays false for the whole rewrite so the watchers ignore the new
     * text.
     */
    private void fillFields() {

        manualSet = false;

        mIbCargoCargo.setColorFilter(ContextCompat.getColor(getActivity(), R.color.secondary_text), PorterDuff.Mode.SRC_IN);
        mIbCargoDocuments.setColorFilter(ContextCompat.getColor(getActivity(), R.color.secondary_text), PorterDuff.Mode.SRC_IN);
        mIbCargoCash.setColorFilter(ContextCompat.getColor(getActivity(), R.color.secondary_text), PorterDuff.Mode.SRC_IN);

        // The combined weight field is looked up here rather than bound, and this code writes it
        // only from the model's weight.
        CompoundEditText compoundWeight = getView().findViewById(R.id.ct_weight);
        compoundWeight.setText(SolutionUtils.getPresentation(mCalculation.getWeight()));

        mCtCitySender.setText(SolutionUtils.getPresentation(mCalculation.getCitySender()));
        mCtCityRecipient.setText(SolutionUtils.getPresentation(mCalculation.getCityRecepient()));
        mCtPartnerSender.setText(SolutionUtils.getPresentation(mCalculation.getCounterpartySender()));
        mCtPartnerRecipient.setText(SolutionUtils.getPresentation(mCalculation.getCounterpartyRecipient()));
        // Whole numbers use the two-argument presentation with true, while values with a fraction
        // and null use the one-argument form; for example 3.0 takes the first branch and 2.5 the
        // second.
        mCtObWeight.setText(mCalculation.getVolumetricWeight() != null && isDecemical(mCalculation.getVolumetricWeight())
                ? SolutionUtils.getPresentation(mCalculation.getVolumetricWeight(), true)
                : SolutionUtils.getPresentation(mCalculation.getVolumetricWeight()));
        mCtFactWeight.setText(SolutionUtils.getPresentation(mCalculation.getFactualWeight()));
        mCtFactWeight.setText(mCalculation.getFactualWeight() != null && isDecemical(mCalculation.getFactualWeight())
                ? SolutionUtils.getPresentation(mCalculation.getFactualWeight(), true)
                : SolutionUtils.getPresentation(mCalculation.getFactualWeight()));
        mCtValue.setText(SolutionUtils.getPresentation(mCalculation.getCost()));

        updateCargoTypeView();
        manualSet = true;
    }

    /**
     * Returns true when the value has no positive fractional part: 4.0 gives 4.0 - 4 = 0, so true,
     * and 4.25 gives 0.25 > 0, so false; -1.5 gives -1.5 - (-1) = -0.5, which also returns true.
     */
    private boolean isDecemical(Number val) {
        return !(val.floatValue() - val.intValue() > 0);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        // Unsubscribing first keeps a late result from reaching views that are about to be
        // unbound.
        if (mCalculationSubscription != null) {
            mCalculationSubscription.unsubscribe();
            mCalculationSubscription = null;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        // Unbinding comes after the other cleanups, once nothing else needs the bound views.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    /**
     * Attaches a done listener that writes the picked value into the model for the given side and
     * resets isDialogShowed. With a concrete dialog only the matching branch runs; with null, both
     * branches look up an already shown CityDialog and CounterpartyDialog by tag and reattach a
     * listener to whichever exists.
     */
    private void setOnDialogDoneListener(DialogFragment dialog, boolean isSender) {
        FragmentManager fm = getActivity().getSupportFragmentManager();

        if (dialog == null || dialog instanceof CityDialog) {
            CityDialog.OnDialogDoneListener listener = (isDone, city) -> {
                // A null city leaves the model untouched but still clears isDialogShowed so
                // another dialog can open.
                if (city != null) {
                    setCity(city, isSender);
                }
                isDialogShowed = false;
            };

            if (dialog == null) {
                CityDialog dl = (CityDialog) fm.findFragmentByTag(CityDialog.TAG);
                if (dl != null) {
                    dl.setOnDialogDoneListener(listener);
                }
            } else {
                ((CityDialog) dialog).setOnDialogDoneListener(listener, CalculateDeliveryFragment.TAG);
            }
        }

        if (dialog == null || dialog instanceof CounterpartyDialog) {
            CounterpartyDialog.OnDialogDoneListener listener = (isDone, map, message) -> {
                if (map != null) {
                    setCounterParty(map, isSender);
                }
                isDialogShowed = false;
            };

            if (dialog == null) {
                CounterpartyDialog dl = (CounterpartyDialog) fm.findFragmentByTag(CounterpartyDialog.TAG);
                if (dl != null) {
                    dl.setOnDialogDoneListener(listener);
                }
            } else {
                ((CounterpartyDialog) dialog).setOnDialogDoneListener(listener, CalculateDeliveryFragment.TAG);
            }
        }
    }

    /**
     * For the recipient side the delivery branch field also shows the city's regional center name;
     * the sender side has no such field.
     */
    private void setCity(CityCatalog cityCatalog, boolean isSender) {
        if (isSender) {
            mCalculation.setCitySender(cityCatalog.getRef());
            mCtCitySender.setText(cityCatalog.description);
        } else {
            mCalculation.setCityRecepient(cityCatalog.getRef());
            mCtCityRecipient.setText(cityCatalog.description);
            mCtDeliveryBranch.setText(cityCatalog.getRegionalCenter().getName());
        }
    }

    private void setCounterParty(HashMap<String, Object> map, boolean isSender) {
        // The dialog's result map carries the counterparty Ref under this key, and the field shows
        // the name taken from that Ref.
        Ref counterParty = (Ref) map.get("ref_counter_party");
        if (isSender) {
            mCalculation.setCounterpartySender(counterParty);
            mCtPartnerSender.setText(counterParty.getName());
        } else {
            mCalculation.setCounterpartyRecipient(counterParty);
            mCtPartnerRecipient.setText(counterParty.getName());
        }
    }


    /**
     * typeDialog 0 opens the city picker and 1 the counterparty picker for the side given by
     * isSender; nothing opens while another dialog is marked as shown.
     */
    private void openDialog(int typeDialog, boolean isSender) {

        if (isDialogShowed) {
            return;
        }

        FragmentManager fm = ((AppCompatActivity) getActivity()).getSupportFragmentManager();
        switch (typeDialog) {
            case 0:
                CityDialog cityDialog = CityDialog.newInstance();
                cityDialog.addFilterIsInOpeningProgress(false);
                setOnDialogDoneListener(cityDialog, isSender);
                cityDialog.show(fm, CityDialog.TAG);
                isDialogShowed = true;
                break;
            case 1:
                // Counterparties are filtered by that side's city, so without one a toast asks for
                // the settlement, no dialog opens and isDialogShowed stays false.
                if ((isSender && mCalculation.getCitySender() == null) || (!isSender && mCalculation.getCityRecepient() == null)) {
                    Toast.makeText(getContext(), R.string.ewc_empty_settlement, Toast.LENGTH_SHORT).show();
                    break;
                }

                CounterpartyDialog counterpartyDialog = CounterpartyDialog.newInstance();
                counterpartyDialog.addFilterCity(isSender ? mCalculation.getCitySender() : mCalculation.getCityRecepient());
                setOnDialogDoneListener(counterpartyDialog, isSender);
                counterpartyDialog.setShowCity(false);
                counterpartyDialog.show(fm, CounterpartyDialog.TAG);
                isDialogShowed = true;
                break;
        }
    }

    @Override
    public void onClickCompoundText(View view) {
        // Maps each tappable field to its dialog type and side.
        switch (view.getId()) {
            case R.id.ct_city_sender:
                openDialog(0, true);
                break;
            case R.id.ct_city_recipient:
                openDialog(0, false);
                break;
            case R.id.ct_partner_sender:
                openDialog(1, true);
                break;
            case R.id.ct_partner_recipient:
                openDialog(1, false);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The whole model is stored, and onViewCreated restores it from this key.
        outState.putParcelable(BUNDLE_CALCULATION, mCalculation);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAfterTextChanged(CompoundEditText view, Editable s) {
        // Ignores text written by fillFields and changes in fields without focus, so only the
        // user's own typing updates the model.
        if (!manualSet || !view.hasFocus()) {
            return;
        }

        float val = SolutionUtils.parseToFloat(view.getText().toString());
        switch (view.getId()) {
            case R.id.ct_ob_weight:
                // The weight becomes the larger of volumetric and factual weight: typing 3 here
                // with a factual weight of 5 stores 5, while typing 7 stores 7.
                mCalculation.setVolumetricWeight(val);
                setWeight(s, Math.max(
                        val,
                        SolutionUtils.parseToFloat(mCalculation.getFactualWeight().toString())
                ));

                break;
            case R.id.ct_fact_weight:
                mCalculation.setFactualWeight(val);
                setWeight(s, Math.max(
                        val,
                        SolutionUtils.parseToFloat(mCalculation.getVolumetricWeight().toString())
                ));
                break;
            case R.id.ct_value:
                mCalculation.setCost(val);
                // For valuable papers the declared value is also kept as the valuable papers cost;
                // clearing the value nulls both.
                if (mCalculation.getCargoType().equals(PredefinedValues.CargoType.VALUABLEPAPERS.getRef())) {
                    mCalculation.setValuablePapersCost(val);
                }
                break;

        }
    }

    /**
     * Stores the derived weight and refills the fields, except while the text ends with a dot or
     * comma: a refill replaces the field text with the model's presentation, so a half-typed "2."
     * could lose its separator.
     */
    private void setWeight(Editable editable, float val) {
        mCalculation.setWeight(val);
        if (!editable.toString().endsWith(".") && !editable.toString().endsWith(",")) {
            fillFields();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_calculate_cost:
                // A missing or zero declared value stops here with a message, before any progress
                // dialog or request.
                if (mCalculation.getCost() == null || mCalculation.getCost().floatValue() == 0.0F) {
                    AwisToast.makeText(getActivity(), getActivity().getString(R.string.msg_fill_value_cost)).show();
                    break;
                }

                mProgressDialog = new LightProgressDialog(getActivity());
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();

                // The request runs on an I/O thread and its result arrives on the main thread; the
                // subscription is kept for onDestroyView.
                mCalculationSubscription = mCommonRepository.calculateDelivery(mCalculation)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((CalculationPrice calcPrice) -> {
                            // The result can arrive after the fragment has left its activity or
                            // lost its view; nothing is shown then.
                            if (!isAdded() || getView() == null) {
                                return;
                            }
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }
                            calcPrice.getTotal();
                            // Both text views are made visible, and the details show the
                            // description returned with the price.
                            TextView costLabel = getView().findViewById(R.id.tv_label_cost_details);
                            TextView costDetails = getView().findViewById(R.id.tv_cost_details);
                            costLabel.setVisibility(View.VISIBLE);
                            costDetails.setVisibility(View.VISIBLE);
                            costDetails.setText(calcPrice.getDescription());
                            costDetails.setFocusable(true);

                        }, e -> {
                            // On failure the progress dialog is closed, and the generic error
                            // toast appears only while the fragment is still added.
                            e.printStackTrace();
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }
                            if (isAdded()) {
                                Toast.makeText(getContext(), getString(R.string.error_common), Toast.LENGTH_SHORT).show();
                            }
                        });
                break;

            // Cargo unlocks both weight inputs and clears the derived weight, which the next
            // weight edit sets again.
            case R.id.ic_cargo_cargo:
                mCalculation.setCargoType(PredefinedValues.CargoType.CARGO.getRef());
                mCtObWeight.setEnabledEditText(true);
                mCtFactWeight.setEnabledEditText(true);
                mCalculation.setWeight(null);
                break;
            case R.id.ic_cargo_documents:
                // Documents use a fixed 0.1 for weight, factual weight and volumetric weight, and
                // lock both weight inputs.
                mCalculation.setCargoType(PredefinedValues.CargoType.DOCUMENTS.getRef());
                mCalculation.setWeight(0.1);
                mCalculation.setFactualWeight(0.1);
                mCalculation.setVolumetricWeight(0.1);
                mCtObWeight.setEnabledEditText(false);
                mCtFactWeight.setEnabledEditText(false);
                mCtValue.setFocusable(true);
                break;
            case R.id.ic_cargo_cash:
                // Valuable papers behave like cargo for weights; only onAfterTextChanged treats
                // this type differently, copying the value into the valuable papers cost.
                mCalculation.setCargoType(PredefinedValues.CargoType.VALUABLEPAPERS.getRef());
                mCtObWeight.setEnabledEditText(true);
                mCtFactWeight.setEnabledEditText(true);
                mCalculation.setWeight(null);
                break;
            default:

        }

        // Every click, the calculate button included, ends with a refill so that the buttons and
        // fields match the model.
        fillFields();
    }

    @Override
    public void updateView() {

    }

    /**
     * Highlights the button of the model's cargo type and writes that type's name into the cargo
     * type field; a type matching none of the three leaves all buttons tinted and the field text
     * unchanged.
     */
    private void updateCargoTypeView() {
        if (mCalculation.getCargoType().equals(PredefinedValues.CargoType.CARGO.getRef())) {
            mIbCargoCargo.clearColorFilter();
            mIbCargoDocuments.setColorFilter(ContextCompat.getColor(getActivity(), R.color.secondary_text), PorterDuff.Mode.SRC_IN);
            mIbCargoCash.setColorFilter(ContextCompat.getColor(getActivity(), R.color.secondary_text), PorterDuff.Mode.SRC_IN);
            mCtCargoType.setText(PredefinedValues.CargoType.CARGO.getRef().getName());
        } else if (mCalculation.getCargoType().equals(PredefinedValues.CargoType.DOCUMENTS.getRef())) {
            mIbCargoDocuments.clearColorFilter();
            mIbCargoCargo.setColorFilter(ContextCompat.getColor(getActivity(), R.color.secondary_text), PorterDuff.Mode.SRC_IN);
            mIbCargoCash.setColorFilter(ContextCompat.getColor(getActivity(), R.color.secondary_text), PorterDuff.Mode.SRC_IN);
            mCtCargoType.setText(PredefinedValues.CargoType.DOCUMENTS.getRef().getName());
        } else if (mCalculation.getCargoType().equals(PredefinedValues.CargoType.VALUABLEPAPERS.getRef())) {
            mIbCargoCash.clearColorFilter();
            mIbCargoCargo.setColorFilter(ContextCompat.getColor(getActivity(), R.color.secondary_text), PorterDuff.Mode.SRC_IN);
            mIbCargoDocuments.setColorFilter(ContextCompat.getColor(getActivity(), R.color.secondary_text), PorterDuff.Mode.SRC_IN);
            mCtCargoType.setText(PredefinedValues.CargoType.VALUABLEPAPERS.getRef().getName());
        }
    }

    @Override
    public void updateExchangeStatus(int status) {

    }

    @Override
    public void onClearListener(CompoundEditText compoundView) {
        // Clearing a city also clears that side's counterparty, because counterparties are chosen
        // per city.
        switch (compoundView.getId()) {
            case R.id.ct_city_sender:
                mCalculation.setCitySender(null);
                mCalculation.setCounterpartySender(null);
                break;
            case R.id.ct_city_recipient:
                mCalculation.setCityRecepient(null);
                mCalculation.setCounterpartyRecipient(null);
                break;
            case R.id.ct_partner_sender:
                mCalculation.setCounterpartySender(null);
                break;
            case R.id.ct_partner_recipient:
                mCalculation.setCounterpartyRecipient(null);
                break;
            case R.id.ct_ob_weight:
                // Clearing one weight makes the weight fall back to the other weight, which may
                // itself be null.
                mCalculation.setVolumetricWeight(null);
                mCalculation.setWeight(mCalculation.getFactualWeight());
                break;
            case R.id.ct_fact_weight:
                mCalculation.setFactualWeight(null);
                mCalculation.setWeight(mCalculation.getVolumetricWeight());
                break;
            case R.id.ct_value:
                mCalculation.setCost(null);
                mCalculation.setValuablePapersCost(null);
                break;
            default:
        }

        fillFields();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The dimension panel is shown while one of these views gains focus and hidden when it
        // loses focus.
        switch (v.getId()) {
            case R.id.edit_compound_text:
            case R.id.et_height:
            case R.id.et_width:
            case R.id.et_length:
                setVisibilityHWL(hasFocus);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * An empty dimension counts as 0. Volumetric weight, the weight (the larger of it and the
     * factual one) and the fields are refilled only when all three dimensions are positive.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Only empty text maps to 0; Float.valueOf throws NumberFormatException for text it cannot
        // parse, such as a lone dot.
        float width = (mEtWidth.getText().length() > 0) ? Float.valueOf(mEtWidth.getText().toString()) : 0;
        float height = (mEtHeight.getText().length() > 0) ? Float.valueOf(mEtHeight.getText().toString()) : 0;
        float length = (mEtLength.getText().length() > 0) ? Float.valueOf(mEtLength.getText().toString()) : 0;
        if (height > 0 && width > 0 && length > 0) {
            // The weight takes the larger of the new volumetric weight and the factual weight.
            // fillFields does not rewrite the dimension fields, so typing in them continues
            // undisturbed.
            float volumetricWeight = Calculation.getCalculatedValumetricWeigth(width, height, length);
            mCalculation.setVolumetricWeight(volumetricWeight);
            mCalculation.setWeight(Math.max(volumetricWeight, SolutionUtils.parseToFloat(mCalculation.getFactualWeight().toString())));
            fillFields();
        }
    }
}

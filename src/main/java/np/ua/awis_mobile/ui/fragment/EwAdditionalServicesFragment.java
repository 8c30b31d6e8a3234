/*
 * Edits the additional services of an express waybill held by the host ExpressWaybillActivity,
 * writing every checkbox, payer switch and number field straight into that shared model. Checkbox
 * changes, payer switch changes and clear buttons all end in fillFields, which reads the model
 * back into the views and recomputes enabled state, focus and errors. Backward delivery rows
 * follow a chain: a type dialog, then selectDialogByType, then a description or trays dialog whose
 * callback adds or changes a model row and notifies the adapter. mCurrentSelectedTypes tracks the
 * types already used by rows. Operation codes 0 and 2 turn the page read-only.
 */
package np.ua.awis_mobile.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.custom.compound_edittext.CompoundEditText;
import np.ua.awis_mobile.mvp.ew.ExpressWaybillActivity;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillModel;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.ui.adapter.BackwardDeliveryAdapter;
import np.ua.awis_mobile.ui.dialog.BackwardDescDialog;
import np.ua.awis_mobile.ui.dialog.BackwardTraysDialog;
import np.ua.awis_mobile.ui.dialog.BackwardTypeDialog;
import np.ua.awis_mobile.util.AwisToast;
import np.ua.awis_mobile.util.SolutionUtils;
import np.ua.awis_mobile.util.ViewUtils;

/**
 * Serves as its own click listener for the add button and its own checked-change listener for
 * every checkbox and the payer switch, so both callbacks dispatch on the view id.
 */
public class EwAdditionalServicesFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Fully qualified class name, usable by callers as a fragment tag.
     */
    public final static String TAG =  "np.ua.awis_mobile.ui.fragment.EwAdditionalServicesFragment";

    /**
     * One tag is shared by every dialog this fragment shows.
     */
    private final String DIALOG = "dialog";

    private CheckBox checkboxInhands;
    private CheckBox checkboxSaturdayDel;
    private CheckBox checkboxDayInDay;
    private CheckBox checkboxPalletizing;
    private CheckBox checkboxForwarding;
    private CheckBox checkboxAutoWait;
    private CheckBox checkboxCallAuto;
    private CheckBox checkboxNumberFloors;
    private CheckBox checkboxPaymentControl;
    private CheckBox checkboxBackwardDelivery;
    /**
     * A checked switch means the recipient pays for backward delivery and an unchecked one means
     * the sender pays, as read by getCurrentBackWardPayerType and written in onCheckedChanged.
     */
    private Switch ewSwitcherBackwardPayer;
    /**
     * Type picked in the last type dialog. The description and trays callbacks in
     * selectDialogByType store this field rather than their own type argument.
     */
    private Ref typeBackwardCargo;

    private ImageButton imgbtnAddBackWard;

    /**
     * Each field pairs with the checkbox of the same service and is editable only while that
     * checkbox is checked.
     */
    private CompoundEditText ctPalletizing, ctForwarding, ctAutoWait, ctCallAuto, ctNumberFloors, ctPaymentControl;

    /**
     * Waybill model owned by the host activity; the views write into it directly and fillFields
     * reads it back.
     */
    private ExpressWaybillModel mExpressWaybillObject;
    private BackwardDeliveryAdapter adapter;
    private ListView lstvBackwardDelivery;
    /**
     * Operation code from the host activity; fillFields disables the whole page for values 0 and
     * 2.
     */
    private int mCurrentOperation;
    /**
     * Types used by the current backward delivery rows. It is seeded in onCreateView, updated on
     * add, edit and delete, and handed to the type dialogs.
     */
    private ArrayList<Ref> mCurrentSelectedTypes;
    /**
     * Row edit and delete callbacks, given only to the editable adapter.
     */
    private BackwardDeliveryAdapter.OnClickBackwardButtons buttonsListener;

    /**
     * Takes no arguments; all state comes from the host activity in onCreateView.
     */
    public static EwAdditionalServicesFragment newInstance(){
        return new EwAdditionalServicesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ew_additional_services, container, false);

        // The host must be an ExpressWaybillActivity, or this cast throws ClassCastException.
        mExpressWaybillObject = ((ExpressWaybillActivity)getActivity()).getExpressWaybillObject();
        mCurrentOperation = ((ExpressWaybillActivity) getActivity()).getCurrentOperation();
        mCurrentSelectedTypes = new ArrayList<>();

        checkboxInhands = (CheckBox) view.findViewById(R.id.checkbox_in_hands);
        checkboxSaturdayDel = (CheckBox) view.findViewById(R.id.checkbox_saturday_del);
        checkboxDayInDay = (CheckBox) view.findViewById(R.id.checkbox_day_in_day);
        checkboxPalletizing = (CheckBox) view.findViewById(R.id.checkbox_palletizing);
        ctPalletizing = (CompoundEditText) view.findViewById(R.id.ct_palletizing);
        checkboxForwarding = (CheckBox) view.findViewById(R.id.checkbox_forwarding);
        ctForwarding = (CompoundEditText) view.findViewById(R.id.ct_forwarding);
        checkboxAutoWait = (CheckBox) view.findViewById(R.id.checkbox_auto_wait);
        ctAutoWait = (CompoundEditText) view.findViewById(R.id.ct_auto_wait);
        checkboxCallAuto = (CheckBox) view.findViewById(R.id.checkbox_call_auto);
        ctCallAuto = (CompoundEditText) view.findViewById(R.id.ct_call_auto);
        checkboxNumberFloors = (CheckBox) view.findViewById(R.id.checkbox_number_floors);
        ctNumberFloors = (CompoundEditText) view.findViewById(R.id.ct_number_floors);
        checkboxPaymentControl = (CheckBox) view.findViewById(R.id.checkbox_payment_control);
        ctPaymentControl = (CompoundEditText) view.findViewById(R.id.ct_payment_control);
        // Payment control is the only field that accepts signed decimals, because its value is
        // stored as a float cost.
        ctPaymentControl.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        lstvBackwardDelivery = (ListView) view.findViewById(R.id.ew_list_view_backward_delivery);
        // After forwarding the event to the list, the listener returns true, so it consumes every
        // touch itself.
        lstvBackwardDelivery.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle ListView touch events.
                view.onTouchEvent(motionEvent);
                return true;
            }
        });

        // Row buttons index rows by adapter position, and the same position is used to look up the
        // row's type in the model.
        buttonsListener = new BackwardDeliveryAdapter.OnClickBackwardButtons() {
            @Override
            public void onClickEditLine(final int position) {

                // Copies the types of all rows and drops this row's own type, so the dialog gets
                // only the types used by other rows. For rows [DOCUMENTS, MONEY] and position 1
                // the list is [DOCUMENTS].
                ArrayList<Ref> restrictions = new ArrayList<Ref>();
                restrictions.addAll(mCurrentSelectedTypes);
                restrictions.remove(mExpressWaybillObject.getAdditionalServices().getBackwardDelivery().getRefCurrentSelectedTypes(position));

                FragmentManager fm = getActivity().getSupportFragmentManager();
                BackwardTypeDialog.newinstance(new BackwardTypeDialog.OnDialogDoneListener() {
                    @Override
                    public void onDialogDone(boolean isDone, Ref backWardTypeChosen) {
                        typeBackwardCargo = backWardTypeChosen;
                        // The row's old type is dropped from the tracking list and the new one
                        // added before the follow-up dialog opens. Passing the row position makes
                        // that dialog change this row instead of appending one.
                        mCurrentSelectedTypes.remove(mExpressWaybillObject.getAdditionalServices().getBackwardDelivery().getRefCurrentSelectedTypes(position));
                        mCurrentSelectedTypes.add(typeBackwardCargo);
                        selectDialogByType(typeBackwardCargo, position);
                    }
                }, restrictions).show(fm, DIALOG);


            }

            @Override
            public void onClickDeleteLine(int position) {
                // The type must be looked up by position before the model row is removed, because
                // that position no longer refers to this row afterwards.
                mCurrentSelectedTypes.remove(mExpressWaybillObject.getAdditionalServices().getBackwardDelivery().getRefCurrentSelectedTypes(position));
                mExpressWaybillObject.getAdditionalServices().getBackwardDelivery().removeBackwardDeliveryItem(position);
                adapter.notifyDataSetChanged();
            }
        };

        // Passing true selects the editable mode with row buttons; fillFields swaps in a read-only
        // adapter for some operations.
        adapter = new BackwardDeliveryAdapter(getActivity(),
                                              buttonsListener,
                                              true);

        lstvBackwardDelivery.setAdapter(adapter);
        // Seeds the tracking list from rows already in the model, using the adapter's count as the
        // row count. A null model leaves the list empty.
        if (mExpressWaybillObject != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                mCurrentSelectedTypes.add(mExpressWaybillObject.getAdditionalServices().getBackwardDelivery().getRefCurrentSelectedTypes(i));
            }
        }
        checkboxBackwardDelivery = (CheckBox) view.findViewById(R.id.checkbox_backward_delivery);
        ewSwitcherBackwardPayer = (Switch) view.findViewById(R.id.ew_switcher_backward_payer);

        // The payer switch shares onCheckedChanged with the checkboxes, which tells it apart by
        // its id.
        ewSwitcherBackwardPayer.setOnCheckedChangeListener(this);

        imgbtnAddBackWard = (ImageButton) view.findViewById(R.id.ew_add_backward_delivery);
        imgbtnAddBackWard.setOnClickListener(this);

        // Each checkbox toggle writes its service's ordered flag to the model and then refreshes
        // the page through fillFields.
        checkboxInhands.setOnCheckedChangeListener(this);
        checkboxSaturdayDel.setOnCheckedChangeListener(this);
        checkboxDayInDay.setOnCheckedChangeListener(this);
        checkboxPalletizing.setOnCheckedChangeListener(this);
        checkboxForwarding.setOnCheckedChangeListener(this);
        checkboxAutoWait.setOnCheckedChangeListener(this);
        checkboxCallAuto.setOnCheckedChangeListener(this);
        checkboxNumberFloors.setOnCheckedChangeListener(this);
        checkboxPaymentControl.setOnCheckedChangeListener(this);
        checkboxBackwardDelivery.setOnCheckedChangeListener(this);

        // Watchers with a minimum length of 0 pass every change, including an emptied field, on to
        // the model.
        ctPalletizing.addTextChangedListener(new GenericTextWatcher(ctPalletizing, 0));
        ctForwarding.addTextChangedListener(new GenericTextWatcher(ctForwarding, 0));
        ctAutoWait.addTextChangedListener(new GenericTextWatcher(ctAutoWait, 0));
        ctCallAuto.addTextChangedListener(new GenericTextWatcher(ctCallAuto, 0));
        ctNumberFloors.addTextChangedListener(new GenericTextWatcher(ctNumberFloors, 0));
        ctPaymentControl.addTextChangedListener(new GenericTextWatcher(ctPaymentControl, 0));

        // Each clear button resets its model value to zero and refreshes the page.
        ctPalletizing.setOnClearListener(new GenericClearListener(ctPalletizing));
        ctForwarding.setOnClearListener(new GenericClearListener(ctForwarding));
        ctAutoWait.setOnClearListener(new GenericClearListener(ctAutoWait));
        ctCallAuto.setOnClearListener(new GenericClearListener(ctCallAuto));
        ctNumberFloors.setOnClearListener(new GenericClearListener(ctNumberFloors));
        ctPaymentControl.setOnClearListener(new GenericClearListener(ctPaymentControl));

        // The five count fields accept unsigned digits only.
        ctPalletizing.setInputType(InputType.TYPE_CLASS_NUMBER);
        ctForwarding.setInputType(InputType.TYPE_CLASS_NUMBER);
        ctAutoWait.setInputType(InputType.TYPE_CLASS_NUMBER);
        ctCallAuto.setInputType(InputType.TYPE_CLASS_NUMBER);
        ctNumberFloors.setInputType(InputType.TYPE_CLASS_NUMBER);
        ctPaymentControl.addTextChangedListener(new GenericTextWatcher(ctPaymentControl, 1));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        fillFields();
    }

    /**
     * Pushes every model value into the views. A setChecked call that changes a checkbox fires
     * onCheckedChanged, which writes the same value back and calls fillFields again. The nested
     * call settles once no checkbox changes state.
     */
    private void fillFields(){
        if (mExpressWaybillObject != null) {
            checkboxInhands.setChecked(mExpressWaybillObject.getAdditionalServices().getHandToHand().isOrdered());
            checkboxSaturdayDel.setChecked(mExpressWaybillObject.getAdditionalServices().getSaturdayDelivery().isOrdered());
            checkboxDayInDay.setChecked(mExpressWaybillObject.getAdditionalServices().getSameDayDelivery().isOrdered());

            checkboxPalletizing.setChecked(mExpressWaybillObject.getAdditionalServices().getPalletizing().isOrdered());
            // setText runs the field's text watchers, but they write to the model only while the
            // field has focus, so unfocused fields are not written back here.
            ctPalletizing.setText(SolutionUtils.getPresentation(Integer.valueOf(mExpressWaybillObject.getAdditionalServices().getPalletizing().getPalletsAmount()), true));

            checkboxForwarding.setChecked(mExpressWaybillObject.getAdditionalServices().getForwarding().isOrdered());
            ctForwarding.setText(SolutionUtils.getPresentation(Integer.valueOf(mExpressWaybillObject.getAdditionalServices().getForwarding().getDocumentsAmount()), true));

            checkboxAutoWait.setChecked(mExpressWaybillObject.getAdditionalServices().getDowntime().isOrdered());
            ctAutoWait.setText(SolutionUtils.getPresentation(Integer.valueOf(mExpressWaybillObject.getAdditionalServices().getDowntime().getMinutes()), true));

            checkboxCallAuto.setChecked(mExpressWaybillObject.getAdditionalServices().getCarCall().isOrdered());
            ctCallAuto.setText(SolutionUtils.getPresentation(Integer.valueOf(mExpressWaybillObject.getAdditionalServices().getCarCall().getMinutes()), true));

            checkboxNumberFloors.setChecked(mExpressWaybillObject.getAdditionalServices().getLiftingOnTheFloor().isOrdered());
            ctNumberFloors.setText(SolutionUtils.getPresentation(Integer.valueOf(mExpressWaybillObject.getAdditionalServices().getLiftingOnTheFloor().getFloors()), true));

            checkboxPaymentControl.setChecked(mExpressWaybillObject.getAdditionalServices().getCollectOnDelivery().isOrdered());
            ctPaymentControl.setText(SolutionUtils.getPresentation(Float.valueOf(mExpressWaybillObject.getAdditionalServices().getCollectOnDelivery().getCost())));

            checkboxBackwardDelivery.setChecked(mExpressWaybillObject.getAdditionalServices().getBackwardDelivery().isOrdered());
            // refreshBackWardPayer reads the model without a null check of its own; it relies on
            // the guard above.
            refreshBackWardPayer();

            refreshVisibleFields();

            // Disables every view under the fragment's root, then gives the list a read-only
            // adapter that has no row button callbacks. Because the field is reassigned, later
            // notifyDataSetChanged calls go to this new adapter. It runs on every fillFields call
            // for these operations.
            if(mCurrentOperation == 0 || mCurrentOperation == 2){
                // disable all fields for these operations
                ViewUtils.disableAllElementsByType(getView(), View.class);
                //but here we need to specify the special mode of adapter
                adapter = new BackwardDeliveryAdapter(getActivity(), false);
                lstvBackwardDelivery.setAdapter(adapter);
            }
        }
    }

    /**
     * Sets enabled state and visibility from the current checkbox states rather than from the
     * model, then re-validates the amount fields.
     */
    public void refreshVisibleFields() {
        if(checkboxBackwardDelivery.isChecked()){
            ewSwitcherBackwardPayer.setEnabled(true);
            imgbtnAddBackWard.setEnabled(true);
            lstvBackwardDelivery.setEnabled(true);
            // The row list is hidden entirely, not only disabled, while backward delivery is
            // unchecked.
            lstvBackwardDelivery.setVisibility(View.VISIBLE);
        }
        else{
            ewSwitcherBackwardPayer.setEnabled(false);
            imgbtnAddBackWard.setEnabled(false);
            lstvBackwardDelivery.setEnabled(false);
            lstvBackwardDelivery.setVisibility(View.GONE);
        }
        // Each checked field asks for focus in turn, and a later request takes focus from an
        // earlier one. With several boxes checked, the last checked field in this order ends up
        // focused.
        if(checkboxPalletizing.isChecked()){
            ctPalletizing.setEnabledEditText(true);
            ctPalletizing.setFocusableEditText(true);
            ctPalletizing.requestFocus();

        }
        else{
            ctPalletizing.setEnabledEditText(false);
            ctPalletizing.setFocusableEditText(false);
        }
        if(checkboxForwarding.isChecked()){
            ctForwarding.setEnabledEditText(true);
            ctForwarding.setFocusableEditText(true);
            ctForwarding.requestFocus();
        }
        else{
            ctForwarding.setEnabledEditText(false);
            ctForwarding.setFocusableEditText(false);
        }
        if(checkboxAutoWait.isChecked()){
            ctAutoWait.setEnabledEditText(true);
            ctAutoWait.setFocusableEditText(true);
            ctAutoWait.requestFocus();
        }
        else{
            ctAutoWait.setEnabledEditText(false);
            ctAutoWait.setFocusableEditText(false);
        }
        if(checkboxCallAuto.isChecked()){
            ctCallAuto.setEnabledEditText(true);
            ctCallAuto.setFocusableEditText(true);
            ctCallAuto.requestFocus();
        }
        else{
            ctCallAuto.setEnabledEditText(false);
            ctCallAuto.setFocusableEditText(false);
        }
        if(checkboxNumberFloors.isChecked()){
            ctNumberFloors.setEnabledEditText(true);
            ctNumberFloors.setFocusableEditText(true);
            ctNumberFloors.requestFocus();
        }
        else{
            ctNumberFloors.setEnabledEditText(false);
            ctNumberFloors.setFocusableEditText(false);
        }
        if(checkboxPaymentControl.isChecked()){
            ctPaymentControl.setEnabledEditText(true);
            ctPaymentControl.setFocusableEditText(true);
            ctPaymentControl.requestFocus();
        }
        else{
            ctPaymentControl.setEnabledEditText(false);
            ctPaymentControl.setFocusableEditText(false);
        }
        // Validation runs last, after the fields have become editable.
        showErrorIfCheckedAndEmpty();
    }

    /**
     * A checked service with an empty field gets the must-fill error and a keyboard request; any
     * other field has its error cleared. Errors are recomputed only when refreshVisibleFields
     * runs, not on each keystroke.
     */
    private void showErrorIfCheckedAndEmpty(){
        if(checkboxPalletizing.isChecked() && ctPalletizing.getText().length() == 0){
            ctPalletizing.setError(this.getResources().getString(R.string.field_must_be_filled));
            ViewUtils.showKeyBoard(getActivity());
        }
        else{
            ctPalletizing.setError(null);
        }
        if(checkboxForwarding.isChecked() && ctForwarding.getText().length() == 0){
            ctForwarding.setError(this.getResources().getString(R.string.field_must_be_filled));
            ViewUtils.showKeyBoard(getActivity());
        }
        else{
            ctForwarding.setError(null);
        }
        if(checkboxAutoWait.isChecked() && ctAutoWait.getText().length() == 0){
            ctAutoWait.setError(this.getResources().getString(R.string.field_must_be_filled));
            ViewUtils.showKeyBoard(getActivity());
        }
        else{
            ctAutoWait.setError(null);
        }
        if(checkboxCallAuto.isChecked() && ctCallAuto.getText().length() == 0){
            ctCallAuto.setError(this.getResources().getString(R.string.field_must_be_filled));
            ViewUtils.showKeyBoard(getActivity());
        }
        else{
            ctCallAuto.setError(null);
        }
        if(checkboxNumberFloors.isChecked() && ctNumberFloors.getText().length() == 0){
            ctNumberFloors.setError(this.getResources().getString(R.string.field_must_be_filled));
            ViewUtils.showKeyBoard(getActivity());
        }
        else{
            ctNumberFloors.setError(null);
        }
        if(checkboxPaymentControl.isChecked() && ctPaymentControl.getText().length() == 0){
            ctPaymentControl.setError(this.getResources().getString(R.string.field_must_be_filled));
            ViewUtils.showKeyBoard(getActivity());
        }
        else{
            ctPaymentControl.setError(null);
        }
    }

    /**
     * Brings the switch into line with the model's payer: sender means off and recipient means on.
     * toggle is called only on a mismatch, and it fires onCheckedChanged, which writes the same
     * payer back and runs fillFields again.
     */
    private void refreshBackWardPayer() {
        Ref payerRef = mExpressWaybillObject.getAdditionalServices().getBackwardDelivery().getPayer();
        boolean switchValue = ewSwitcherBackwardPayer.isChecked();
        if(payerRef != null){ //if is equal to null it does nothing. Switcher value remains
            if(payerRef.equals(PredefinedValues.PayerType.SENDER.getRef())){
                if(switchValue)
                    ewSwitcherBackwardPayer.toggle();
            }
            else if(payerRef.equals(PredefinedValues.PayerType.RECIPIENT.getRef())){
                if(!switchValue)
                    ewSwitcherBackwardPayer.toggle();
            }
            else{
                // Any other payer leaves the checked state as it is and only replaces the switch's
                // on-label with that payer's presentation.
                ewSwitcherBackwardPayer.setTextOn(SolutionUtils.getPresentation(payerRef));
            }
        }
    }

    /**
     * Only the add-row button is handled; other ids fall through without action.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ew_add_backward_delivery:
                // This button adds rows only while the list holds fewer than two; a third attempt
                // shows a toast. The chosen type enters the tracking list as soon as the type
                // dialog reports it, before the description dialog completes.
                if(adapter.getCount() < 2) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    BackwardTypeDialog.newinstance(new BackwardTypeDialog.OnDialogDoneListener() {
                        @Override
                        public void onDialogDone(boolean isDone, Ref backWardTypeChosen) {
                            typeBackwardCargo = backWardTypeChosen;
                            mCurrentSelectedTypes.add(typeBackwardCargo);
                            // Position -1 tells selectDialogByType to append a new row instead of
                            // changing one.
                            selectDialogByType(typeBackwardCargo, -1);
                        }
                    }, mCurrentSelectedTypes).show(fm, DIALOG);
                }
                else {
                    AwisToast.makeText(getActivity(), R.string.ew_toast_restrict_more_two_backward_delivery, Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * Opens the follow-up dialog for a cargo type. A negative position makes its callback append a
     * row, and any other value changes the row at that position. The payer is read from the switch
     * when the dialog completes. A type that matches none of the four branches opens no dialog and
     * leaves the model unchanged.
     */
    public void selectDialogByType(Ref type, final int positionBackward) {
        if(type.equals(PredefinedValues.BackwardDeliveryCargoTypes.DOCUMENTS.getRef())) {


            // DOCUMENTS and OTHER open the description dialog with argument 1 and MONEY with 2;
            // the dialog decides what each value changes.
            BackwardDescDialog.newinstance(new BackwardDescDialog.OnDialogDoneListener() {
                @Override
                public void onDialogDone(boolean isDone, String description) {
                    if (positionBackward < 0){
                        mExpressWaybillObject.getAdditionalServices().getBackwardDelivery().addToBackwardDeliveryItem(typeBackwardCargo,
                                description,
                                getCurrentBackWardPayerType());
                    } else {
                        mExpressWaybillObject.getAdditionalServices().getBackwardDelivery().changeBackwardDeliveryItem(typeBackwardCargo,
                                description,
                                getCurrentBackWardPayerType(),
                                positionBackward);
                    }
                    // The adapter must be notified after each model change, or the list keeps
                    // showing the old rows.
                    adapter.notifyDataSetChanged();

                }
            }, 1).show(getFragmentManager(), DIALOG);

        }
        else if(type.equals(PredefinedValues.BackwardDeliveryCargoTypes.OTHER.getRef())) {
            BackwardDescDialog.newinstance(new BackwardDescDialog.OnDialogDoneListener() {
                @Override
                public void onDialogDone(boolean isDone, String description) {
                    if (positionBackward < 0){
                        mExpressWaybillObject.getAdditionalServices().getBackwardDelivery().addToBackwardDeliveryItem(typeBackwardCargo,
                                description,
                                getCurrentBackWardPayerType());
                    } else {
                        mExpressWaybillObject.getAdditionalServices().getBackwardDelivery().changeBackwardDeliveryItem(typeBackwardCargo,
                                description,
                                getCurrentBackWardPayerType(),
                                positionBackward);
                    }
                    adapter.notifyDataSetChanged();
                }
            }, 1).show(getFragmentManager(), DIALOG);
        }
        else if(type.equals(PredefinedValues.BackwardDeliveryCargoTypes.MONEY.getRef())) {
            BackwardDescDialog.newinstance(new BackwardDescDialog.OnDialogDoneListener() {
                @Override
                public void onDialogDone(boolean isDone, String description) {
                    if (positionBackward < 0){
                        mExpressWaybillObject.getAdditionalServices().getBackwardDelivery().addToBackwardDeliveryItem(typeBackwardCargo,
                                description,
                                getCurrentBackWardPayerType());
                    } else {
                        mExpressWaybillObject.getAdditionalServices().getBackwardDelivery().changeBackwardDeliveryItem(typeBackwardCargo,
                                description,
                                getCurrentBackWardPayerType(),
                                positionBackward);
                    }
                    adapter.notifyDataSetChanged();
                }
            }, 2).show(getFragmentManager(), DIALOG);
        }
        else if(type.equals(PredefinedValues.BackwardDeliveryCargoTypes.TRAYS.getRef())) {
            // Trays get their own dialog, which returns two counts instead of a description.
            BackwardTraysDialog.newinstance(new BackwardTraysDialog.OnDialogDoneListener() {
                @Override
                public void onDialogDone(boolean isDone, int countPlasticTrays, int countWoodTrays) {
                    // The two counts are stored as one description, so 3 plastic and 2 wood trays
                    // become "3+2".
                    String traysBound = countPlasticTrays + "+" + countWoodTrays;

                    if (positionBackward < 0){
                        mExpressWaybillObject.getAdditionalServices().getBackwardDelivery().addToBackwardDeliveryItem(typeBackwardCargo,
                                traysBound,
                                getCurrentBackWardPayerType());
                    } else {
                        mExpressWaybillObject.getAdditionalServices().getBackwardDelivery().changeBackwardDeliveryItem(typeBackwardCargo,
                                traysBound,
                                getCurrentBackWardPayerType(),
                                positionBackward);
                    }
                    adapter.notifyDataSetChanged();

                }
            }).show(getFragmentManager(), DIALOG);
        }
    }

    /**
     * Maps the switch to a payer, with checked meaning recipient and unchecked meaning sender. New
     * and changed rows take their payer from this method.
     */
    public Ref getCurrentBackWardPayerType() {
        return (ewSwitcherBackwardPayer.isChecked()) ? PredefinedValues.PayerType.RECIPIENT.getRef()
                                                     : PredefinedValues.PayerType.SENDER.getRef();
    }

    /**
     * Writes the toggled checkbox or switch into the matching service of the model, then always
     * calls fillFields so enabled state, focus and errors follow.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (compoundButton.getId()){
            case R.id.checkbox_in_hands:
                mExpressWaybillObject.getAdditionalServices().getHandToHand().setOrdered(checked);
                break;
            case R.id.checkbox_saturday_del:
                mExpressWaybillObject.getAdditionalServices().getSaturdayDelivery().setOrdered(checked);
                break;
            case R.id.checkbox_day_in_day:
                mExpressWaybillObject.getAdditionalServices().getSameDayDelivery().setOrdered(checked);
                break;
            case R.id.checkbox_palletizing:
                mExpressWaybillObject.getAdditionalServices().getPalletizing().setOrdered(checked);
                break;
            case R.id.checkbox_forwarding:
                mExpressWaybillObject.getAdditionalServices().getForwarding().setOrdered(checked);
                break;
            case R.id.checkbox_auto_wait:
                mExpressWaybillObject.getAdditionalServices().getDowntime().setOrdered(checked);
                break;
            case R.id.checkbox_call_auto:
                mExpressWaybillObject.getAdditionalServices().getCarCall().setOrdered(checked);
                break;
            case R.id.checkbox_number_floors:
                mExpressWaybillObject.getAdditionalServices().getLiftingOnTheFloor().setOrdered(checked);
                break;
            case R.id.checkbox_payment_control:
                mExpressWaybillObject.getAdditionalServices().getCollectOnDelivery().setOrdered(checked);
                break;
            case R.id.checkbox_backward_delivery:
                // Unchecking backward delivery while the list has rows shows a toast and leaves
                // the model flag as it was, and fillFields then checks the box again from the
                // model. With an empty list, or when checking, the flag is written directly.
                if(!checked) {
                    if(lstvBackwardDelivery.getCount() > 0){
                        AwisToast.makeText(getActivity(), R.string.message_backward_delivery_error_to_un_check, Toast.LENGTH_LONG).show();
                    } else
                        mExpressWaybillObject.getAdditionalServices().getBackwardDelivery().setOrdered(checked);
                } else
                    mExpressWaybillObject.getAdditionalServices().getBackwardDelivery().setOrdered(checked);
                break;
            case R.id.ew_switcher_backward_payer:
                // Stores recipient when the switch is on and sender when it is off, matching
                // getCurrentBackWardPayerType.
                if(ewSwitcherBackwardPayer.isChecked()) {
                    mExpressWaybillObject.getAdditionalServices().getBackwardDelivery()
                            .updateBackwardPayer(PredefinedValues.PayerType.RECIPIENT.getRef());
                } else {
                    mExpressWaybillObject.getAdditionalServices().getBackwardDelivery()
                            .updateBackwardPayer(PredefinedValues.PayerType.SENDER.getRef());
                }
                break;
            default:
                break;
        }
        // Runs for every id, including ids matched by no case.
        fillFields();
    }

    /**
     * Copies typed numbers into the model field chosen by the edited view's id.
     */
    private class GenericTextWatcher implements TextWatcher {

        private CompoundEditText view;
        /**
         * Minimum text length before a change is written; 0 lets every change through.
         */
        private int symbolsForStart;

        private GenericTextWatcher(CompoundEditText view, int startAfter) {
            this.view = view;
            symbolsForStart = startAfter;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // The focus check keeps programmatic setText calls on unfocused fields, such as those
            // in fillFields, from writing back into the model.
            if(view.hasFocus()) {
                String input = view.getText().toString();
                if(input.length() >= symbolsForStart) {
                    // Both parses run on every change; count fields store the integer and payment
                    // control stores the float.
                    int value = SolutionUtils.parseToInteger(input);
                    float valuef = SolutionUtils.parseToFloat(input);
                    switch(view.getId()){
                        case R.id.ct_palletizing:
                            mExpressWaybillObject.getAdditionalServices().getPalletizing().setPalletsAmount(value);
                            break;
                        case R.id.ct_forwarding:
                            mExpressWaybillObject.getAdditionalServices().getForwarding().setDocumentsAmount(value);
                            break;
                        case R.id.ct_auto_wait:
                            mExpressWaybillObject.getAdditionalServices().getDowntime().setMinutes(value);
                            break;
                        case R.id.ct_call_auto:
                            mExpressWaybillObject.getAdditionalServices().getCarCall().setMinutes(value);
                            break;
                        case R.id.ct_number_floors:
                            mExpressWaybillObject.getAdditionalServices().getLiftingOnTheFloor().setFloors(value);
                            break;
                        case R.id.ct_payment_control:
                            mExpressWaybillObject.getAdditionalServices().getCollectOnDelivery().setCost(valuef);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Handles a field's clear button by zeroing the matching model value.
     */
    private class GenericClearListener implements CompoundEditText.ClearListener{
        private CompoundEditText view;

        private GenericClearListener(CompoundEditText view) {
            this.view = view;
        }

        @Override
        public void onClear() {
            // The view id picks the model field, the same mapping GenericTextWatcher uses.
            switch(view.getId()){
                case R.id.ct_palletizing:
                    mExpressWaybillObject.getAdditionalServices().getPalletizing().setPalletsAmount(0);
                    break;
                case R.id.ct_forwarding:
                    mExpressWaybillObject.getAdditionalServices().getForwarding().setDocumentsAmount(0);
                    break;
                case R.id.ct_auto_wait:
                    mExpressWaybillObject.getAdditionalServices().getDowntime().setMinutes(0);
                    break;
                case R.id.ct_call_auto:
                    mExpressWaybillObject.getAdditionalServices().getCarCall().setMinutes(0);
                    break;
                case R.id.ct_number_floors:
                    mExpressWaybillObject.getAdditionalServices().getLiftingOnTheFloor().setFloors(0);
                    break;
                case R.id.ct_payment_control:
                    mExpressWaybillObject.getAdditionalServices().getCollectOnDelivery().setCost(0f);
                    break;
                default:
                    break;
            }
            // The refresh writes the zero back into the field's text and re-runs validation, so a
            // checked service whose field is now empty shows its error.
            fillFields();
        }
    }
}

/*
 * Wires the express waybill fragment to its inflated layout: the constructor looks up each view by
 * id, checks its type and stores it in the matching fragment field, then attaches click listeners
 * to six create buttons that call fragment methods. It keeps the fragment and those six buttons in
 * its own fields so unbind can later null every fragment view field, detach the listeners and drop
 * its own references. Construction must come after the layout exists, and unbind may run only once
 * per instance.
 */
package np.ua.awis_mobile.ui.expresswaybill;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.util.auto_complete_text_view.AutoCompleteTextViewCustom;

/**
 * Holds the fragment from construction until unbind; one instance covers one inflated view
 * hierarchy, so a fresh layout needs a fresh binding.
 */
public class ExpressWayBillFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also uses it as the marker that bindings are already cleared.
   */
  private ExpressWayBillFragment target;

  /**
   * The six create buttons are kept here rather than on the fragment, only so unbind can remove
   * their listeners.
   */
  private View createSenderCounterPartyView;
  private View createSenderAddressView;
  private View createSenderContactPersonView;
  private View createRecipientCounterPartyView;
  private View createRecipientAddressView;
  private View createRecipientContactPersonView;

  /**
   * Every lookup is required: if source lacks an id or the view has another class, the library
   * call throws, and the quoted text naming the field or method goes into its message, so the
   * constructor either binds everything or stops part way.
   */
  public ExpressWayBillFragment_ViewBinding(final ExpressWayBillFragment target, View source) {
    this.target = target;

    // One local is reused for each of the six buttons in turn before its reference is copied to
    // the matching field.
    View view;
    // Fields are written straight onto the fragment, so they cannot be private there; renaming one
    // means changing both this line and the matching null in unbind.
    target.mLlSender = Utils.findRequiredViewAsType(source, R.id.ll_sender, "field 'mLlSender'", LinearLayout.class);
    target.mLlRecipient = Utils.findRequiredViewAsType(source, R.id.ll_recipient, "field 'mLlRecipient'", LinearLayout.class);
    target.mLlPayer = Utils.findRequiredViewAsType(source, R.id.ll_payer, "field 'mLlPayer'", LinearLayout.class);
    target.mLlCargoInfo = Utils.findRequiredViewAsType(source, R.id.ll_cargo_info, "field 'mLlCargoInfo'", LinearLayout.class);
    // The type given must match the layout's widget; this one is the androidx GridLayout, not the
    // framework one, and a mismatch fails the lookup.
    target.mGlAdditionalServices = Utils.findRequiredViewAsType(source, R.id.gl_additional_services, "field 'mGlAdditionalServices'", GridLayout.class);
    // The city, counterparty, contact person, address and phone inputs on both sides all use the
    // custom auto-complete class, so the layout must declare that class for each.
    target.mEtSenderCity = Utils.findRequiredViewAsType(source, R.id.et_sender_city, "field 'mEtSenderCity'", AutoCompleteTextViewCustom.class);
    target.mEtSenderCounterParty = Utils.findRequiredViewAsType(source, R.id.et_sender_counter_party, "field 'mEtSenderCounterParty'", AutoCompleteTextViewCustom.class);
    target.mEtSenderContactPerson = Utils.findRequiredViewAsType(source, R.id.et_sender_contact_person, "field 'mEtSenderContactPerson'", AutoCompleteTextViewCustom.class);
    target.mEtSenderAddress = Utils.findRequiredViewAsType(source, R.id.et_sender_address, "field 'mEtSenderAddress'", AutoCompleteTextViewCustom.class);
    target.mEtSenderPhone = Utils.findRequiredViewAsType(source, R.id.et_sender_phone, "field 'mEtSenderPhone'", AutoCompleteTextViewCustom.class);
    target.mEtRecipientCity = Utils.findRequiredViewAsType(source, R.id.et_recipient_city, "field 'mEtRecipientCity'", AutoCompleteTextViewCustom.class);
    target.mEtRecipientCounterParty = Utils.findRequiredViewAsType(source, R.id.et_recipient_counter_party, "field 'mEtRecipientCounterParty'", AutoCompleteTextViewCustom.class);
    target.mEtRecipientContactPerson = Utils.findRequiredViewAsType(source, R.id.et_recipient_contact_person, "field 'mEtRecipientContactPerson'", AutoCompleteTextViewCustom.class);
    target.mEtRecipientAddress = Utils.findRequiredViewAsType(source, R.id.et_recipient_address, "field 'mEtRecipientAddress'", AutoCompleteTextViewCustom.class);
    target.mEtRecipientPhone = Utils.findRequiredViewAsType(source, R.id.et_recipient_phone, "field 'mEtRecipientPhone'", AutoCompleteTextViewCustom.class);
    target.mSwitchSenderAddress = Utils.findRequiredViewAsType(source, R.id.switch_sender_address, "field 'mSwitchSenderAddress'", SwitchCompat.class);
    target.mSwitchRecipientAddress = Utils.findRequiredViewAsType(source, R.id.switch_recipient_address, "field 'mSwitchRecipientAddress'", SwitchCompat.class);
    target.mRbSenderPayer = Utils.findRequiredViewAsType(source, R.id.rb_sender_payer, "field 'mRbSenderPayer'", AppCompatRadioButton.class);
    target.mRbRecipientPayer = Utils.findRequiredViewAsType(source, R.id.rb_recipient_payer, "field 'mRbRecipientPayer'", AppCompatRadioButton.class);
    target.mRbThirdPartyPayer = Utils.findRequiredViewAsType(source, R.id.rb_third_party_payer, "field 'mRbThirdPartyPayer'", AppCompatRadioButton.class);
    // The third-party payer input and the cargo description use the same custom class as the
    // sender and recipient inputs.
    target.mEtThirdPartyCounterParty = Utils.findRequiredViewAsType(source, R.id.et_third_party_counter_party, "field 'mEtThirdPartyCounterParty'", AutoCompleteTextViewCustom.class);
    target.mEtCargoDescription = Utils.findRequiredViewAsType(source, R.id.et_cargo_description, "field 'mEtCargoDescription'", AutoCompleteTextViewCustom.class);
    target.mRbCash = Utils.findRequiredViewAsType(source, R.id.rb_cash, "field 'mRbCash'", AppCompatRadioButton.class);
    target.mRbNonCash = Utils.findRequiredViewAsType(source, R.id.rb_non_cash, "field 'mRbNonCash'", AppCompatRadioButton.class);
    target.mRbCargoCargo = Utils.findRequiredViewAsType(source, R.id.rb_cargo_cargo, "field 'mRbCargoCargo'", AppCompatRadioButton.class);
    target.mRbCargoDocument = Utils.findRequiredViewAsType(source, R.id.rb_cargo_document, "field 'mRbCargoDocument'", AppCompatRadioButton.class);
    target.mRbCargoValuablePapers = Utils.findRequiredViewAsType(source, R.id.rb_cargo_valuable_papers, "field 'mRbCargoValuablePapers'", AppCompatRadioButton.class);
    // Places, both weights and declared value are plain EditText views, unlike the auto-complete
    // inputs above.
    target.mEtQuantityPlaces = Utils.findRequiredViewAsType(source, R.id.et_quantity_places, "field 'mEtQuantityPlaces'", EditText.class);
    target.mEtFactualWeight = Utils.findRequiredViewAsType(source, R.id.et_factual_weight, "field 'mEtFactualWeight'", EditText.class);
    target.mEtVolumetricWeight = Utils.findRequiredViewAsType(source, R.id.et_volumetric_weight, "field 'mEtVolumetricWeight'", EditText.class);
    target.mEtDeclaredValue = Utils.findRequiredViewAsType(source, R.id.et_declared_value, "field 'mEtDeclaredValue'", EditText.class);
    // The three radio groups are bound apart from their buttons; the radio buttons are also bound
    // one by one above and below.
    target.mRgPayer = Utils.findRequiredViewAsType(source, R.id.rg_payer, "field 'mRgPayer'", RadioGroup.class);
    target.mRgPaymentWay = Utils.findRequiredViewAsType(source, R.id.rg_payment_way, "field 'mRgPaymentWay'", RadioGroup.class);
    target.mRgCargoType = Utils.findRequiredViewAsType(source, R.id.rg_cargo_type, "field 'mRgCargoType'", RadioGroup.class);
    // Here the id ends in counter_party while the field ends in CounterPartyType; the id is what
    // the layout must carry.
    target.mSwitchSenderCounterPartyType = Utils.findRequiredViewAsType(source, R.id.switch_sender_counter_party, "field 'mSwitchSenderCounterPartyType'", SwitchCompat.class);
    target.mSwitchRecipientCounterPartyType = Utils.findRequiredViewAsType(source, R.id.switch_recipient_counter_party, "field 'mSwitchRecipientCounterPartyType'", SwitchCompat.class);
    // From here the checkboxes are bound, several followed by an EditText of their own
    // (palletizing, go down, go up, control payment, expedition, car call); the others stand
    // alone.
    target.mCbGetAttorney = Utils.findRequiredViewAsType(source, R.id.cb_get_attorney, "field 'mCbGetAttorney'", AppCompatCheckBox.class);
    target.mCbTalon = Utils.findRequiredViewAsType(source, R.id.cb_talon, "field 'mCbTalon'", AppCompatCheckBox.class);
    target.mCbToHand = Utils.findRequiredViewAsType(source, R.id.cb_to_hand, "field 'mCbToHand'", AppCompatCheckBox.class);
    target.mCbPalletizing = Utils.findRequiredViewAsType(source, R.id.cb_palletizing, "field 'mCbPalletizing'", AppCompatCheckBox.class);
    target.mEtPalletizing = Utils.findRequiredViewAsType(source, R.id.et_palletizing, "field 'mEtPalletizing'", EditText.class);
    target.mCbGoDown = Utils.findRequiredViewAsType(source, R.id.cb_go_down, "field 'mCbGoDown'", AppCompatCheckBox.class);
    target.mEtGoDown = Utils.findRequiredViewAsType(source, R.id.et_go_down, "field 'mEtGoDown'", EditText.class);
    target.mCbGoUp = Utils.findRequiredViewAsType(source, R.id.cb_go_up, "field 'mCbGoUp'", AppCompatCheckBox.class);
    target.mEtGoUp = Utils.findRequiredViewAsType(source, R.id.et_go_up, "field 'mEtGoUp'", EditText.class);
    target.mCbControlPayment = Utils.findRequiredViewAsType(source, R.id.cb_control_payment, "field 'mCbControlPayment'", AppCompatCheckBox.class);
    target.mEtControlPayment = Utils.findRequiredViewAsType(source, R.id.et_control_payment, "field 'mEtControlPayment'", EditText.class);
    target.mCbExpedition = Utils.findRequiredViewAsType(source, R.id.cb_expedition, "field 'mCbExpedition'", AppCompatCheckBox.class);
    target.mEtExpedition = Utils.findRequiredViewAsType(source, R.id.et_expedition, "field 'mEtExpedition'", EditText.class);
    target.mCbExpressPallet = Utils.findRequiredViewAsType(source, R.id.cb_express_pallet, "field 'mCbExpressPallet'", AppCompatCheckBox.class);
    target.mCbLocalExpress = Utils.findRequiredViewAsType(source, R.id.cb_local_express, "field 'mCbLocalExpress'", AppCompatCheckBox.class);
    target.mCbSaturdayDelivery = Utils.findRequiredViewAsType(source, R.id.cb_saturday_delivery, "field 'mCbSaturdayDelivery'", AppCompatCheckBox.class);
    target.mCbCarCall = Utils.findRequiredViewAsType(source, R.id.cb_car_call, "field 'mCbCarCall'", AppCompatCheckBox.class);
    target.mEtCarCall = Utils.findRequiredViewAsType(source, R.id.et_car_call, "field 'mEtCarCall'", EditText.class);
    target.mCbInternationalDelivery = Utils.findRequiredViewAsType(source, R.id.cb_international_delivery, "field 'mCbInternationalDelivery'", AppCompatCheckBox.class);
    target.mCbBackwardDelivery = Utils.findRequiredViewAsType(source, R.id.cb_backward_delivery, "field 'mCbBackwardDelivery'", AppCompatCheckBox.class);
    // The button that adds backward delivery entries is only stored as a field; no click listener
    // is attached to it in this class, unlike the six create buttons below.
    target.mBtnAddBackwardDelivery = Utils.findRequiredViewAsType(source, R.id.btn_add_backward_delivery, "field 'mBtnAddBackwardDelivery'", Button.class);
    target.mRvBackwardDelivery = Utils.findRequiredViewAsType(source, R.id.rv_backward_delivery, "field 'mRvBackwardDelivery'", RecyclerView.class);
    target.mSwitchBackwardPayer = Utils.findRequiredViewAsType(source, R.id.switch_backward_payer, "field 'mSwitchBackwardPayer'", SwitchCompat.class);
    // These three cargo radio buttons come after the others; order does not matter, since each
    // lookup stands on its own.
    target.mRbCargoWheelsAndTyres = Utils.findRequiredViewAsType(source, R.id.rb_cargo_wheels_and_tyres, "field 'mRbCargoWheelsAndTyres'", AppCompatRadioButton.class);
    target.mRbCargoPallets = Utils.findRequiredViewAsType(source, R.id.rb_cargo_pallets, "field 'mRbCargoPallets'", AppCompatRadioButton.class);
    target.mRbParcel = Utils.findRequiredViewAsType(source, R.id.rb_parcel, "field 'mRbParcel'", AppCompatRadioButton.class);
    // Untyped lookup: the view is used only for its click listener, so it is kept in this class
    // and never assigned to the fragment.
    view = Utils.findRequiredView(source, R.id.btn_create_sender_counter_party, "method 'initCreateSenderCounterParty'");
    createSenderCounterPartyView = view;
    // The debouncing listener ignores clicks that follow one another before the main thread
    // catches up, so a double tap calls the fragment method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Calls through the final constructor parameter, not the field, so the call would still
        // reach the fragment after unbind nulls the field; unbind avoids that by removing the
        // listener.
        target.initCreateSenderCounterParty();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_create_sender_address, "method 'initCreateSenderAddress'");
    createSenderAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.initCreateSenderAddress();
      }
    });
    // The contact person button calls initCreateSenderCounterPerson, whose name differs from the
    // id; renaming either side means updating this lookup, its quoted text and the call.
    view = Utils.findRequiredView(source, R.id.btn_create_sender_contact_person, "method 'initCreateSenderCounterPerson'");
    createSenderContactPersonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.initCreateSenderCounterPerson();
      }
    });
    // Recipient buttons mirror the sender ones, with the same debouncing and listener handling.
    view = Utils.findRequiredView(source, R.id.btn_create_recipient_counter_party, "method 'initCreateRecipientCounterParty'");
    createRecipientCounterPartyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.initCreateRecipientCounterParty();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_create_recipient_address, "method 'initCreateRecipientAddress'");
    createRecipientAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.initCreateRecipientAddress();
      }
    });
    // As with the sender, the contact person button calls the method spelled
    // initCreateRecipientCounterPerson.
    view = Utils.findRequiredView(source, R.id.btn_create_recipient_contact_person, "method 'initCreateRecipientCounterPerson'");
    createRecipientContactPersonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.initCreateRecipientCounterPerson();
      }
    });
  }

  /**
   * Must run at most once per binding; a second call finds target null and throws before touching
   * anything.
   */
  @Override
  public void unbind() {
    // Reading into a local and clearing the field first means the guard trips on any later call,
    // while the rest of this method works on the local.
    ExpressWayBillFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field releases the fragment's hold on the views so the old hierarchy can be
    // collected; fragment code that reads these fields after unbind gets null.
    target.mLlSender = null;
    target.mLlRecipient = null;
    target.mLlPayer = null;
    target.mLlCargoInfo = null;
    target.mGlAdditionalServices = null;
    target.mEtSenderCity = null;
    target.mEtSenderCounterParty = null;
    target.mEtSenderContactPerson = null;
    target.mEtSenderAddress = null;
    target.mEtSenderPhone = null;
    target.mEtRecipientCity = null;
    target.mEtRecipientCounterParty = null;
    target.mEtRecipientContactPerson = null;
    target.mEtRecipientAddress = null;
    target.mEtRecipientPhone = null;
    target.mSwitchSenderAddress = null;
    target.mSwitchRecipientAddress = null;
    target.mRbSenderPayer = null;
    target.mRbRecipientPayer = null;
    target.mRbThirdPartyPayer = null;
    target.mEtThirdPartyCounterParty = null;
    target.mEtCargoDescription = null;
    target.mRbCash = null;
    target.mRbNonCash = null;
    target.mRbCargoCargo = null;
    target.mRbCargoDocument = null;
    target.mRbCargoValuablePapers = null;
    target.mEtQuantityPlaces = null;
    target.mEtFactualWeight = null;
    target.mEtVolumetricWeight = null;
    target.mEtDeclaredValue = null;
    target.mRgPayer = null;
    target.mRgPaymentWay = null;
    target.mRgCargoType = null;
    target.mSwitchSenderCounterPartyType = null;
    target.mSwitchRecipientCounterPartyType = null;
    target.mCbGetAttorney = null;
    target.mCbTalon = null;
    target.mCbToHand = null;
    target.mCbPalletizing = null;
    target.mEtPalletizing = null;
    target.mCbGoDown = null;
    target.mEtGoDown = null;
    target.mCbGoUp = null;
    target.mEtGoUp = null;
    target.mCbControlPayment = null;
    target.mEtControlPayment = null;
    target.mCbExpedition = null;
    target.mEtExpedition = null;
    target.mCbExpressPallet = null;
    target.mCbLocalExpress = null;
    target.mCbSaturdayDelivery = null;
    target.mCbCarCall = null;
    target.mEtCarCall = null;
    target.mCbInternationalDelivery = null;
    target.mCbBackwardDelivery = null;
    target.mBtnAddBackwardDelivery = null;
    target.mRvBackwardDelivery = null;
    target.mSwitchBackwardPayer = null;
    target.mRbCargoWheelsAndTyres = null;
    target.mRbCargoPallets = null;
    target.mRbParcel = null;

    // Removing each listener drops the anonymous class that holds the fragment, then the button
    // reference is cleared; both steps assume the constructor ran to completion, since a null
    // field here would throw.
    createSenderCounterPartyView.setOnClickListener(null);
    createSenderCounterPartyView = null;
    createSenderAddressView.setOnClickListener(null);
    createSenderAddressView = null;
    createSenderContactPersonView.setOnClickListener(null);
    createSenderContactPersonView = null;
    createRecipientCounterPartyView.setOnClickListener(null);
    createRecipientCounterPartyView = null;
    createRecipientAddressView.setOnClickListener(null);
    createRecipientAddressView = null;
    createRecipientContactPersonView.setOnClickListener(null);
    createRecipientContactPersonView = null;
  }
}

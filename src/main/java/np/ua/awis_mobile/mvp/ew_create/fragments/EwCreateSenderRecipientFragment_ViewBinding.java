/*
 * Connects the sender/recipient fragment to views found by id in an inflated layout, and routes
 * clicks on five of those views to the fragment's handler methods. The constructor looks up each
 * view in `source` and assigns it to the matching field on `target`. For each clickable view it
 * also keeps a reference in a private field, so that `unbind` can detach the listener later.
 * `unbind` may run only once after construction; it nulls every field it set and removes every
 * listener it added.
 */
package np.ua.awis_mobile.mvp.ew_create.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.util.auto_complete_text_view.AutoCompleteTextViewCustom;

public class EwCreateSenderRecipientFragment_ViewBinding implements Unbinder {
  /**
   * Stays set until `unbind` runs. `unbind` clears it first, and the null value is what makes a
   * second `unbind` call fail.
   */
  private EwCreateSenderRecipientFragment target;

  /**
   * The five view fields below exist only so `unbind` can remove the listeners. `viewCityLayout`
   * is the only reference to the city layout, because the fragment has no field for it.
   */
  private View viewPhoneValue;

  private View viewCityLayout;

  private View viewAddressTypeLayout;

  private View viewWarehousePostOfficeLayout;

  private View viewStreetLayout;

  public EwCreateSenderRecipientFragment_ViewBinding(final EwCreateSenderRecipientFragment target,
      View source) {
    this.target = target;

    View view;
    // `findRequiredViewAsType` throws when the id is absent from the layout or the view is not of
    // the given class, so the layout must contain every id used here. The quoted text names the
    // field in that error message.
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mPhone'", TextView.class);
    target.mCity = Utils.findRequiredViewAsType(source, R.id.city, "field 'mCity'", TextView.class);
    target.mStreet = Utils.findRequiredViewAsType(source, R.id.street, "field 'mStreet'", TextView.class);
    // `phone_value` is both a field and a click target, so it is looked up once as a plain View,
    // cast for the field, and kept for `unbind`.
    view = Utils.findRequiredView(source, R.id.phone_value, "field 'mPhoneValue' and method 'onEtPhoneClick'");
    target.mPhoneValue = Utils.castView(view, R.id.phone_value, "field 'mPhoneValue'", TextView.class);
    viewPhoneValue = view;
    // ButterKnife's debouncing listener drops a click that arrives while an earlier click from the
    // same batch is still pending, so rapid double taps reach `onEtPhoneClick` only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEtPhoneClick();
      }
    });
    target.mAddressTypeValue = Utils.findRequiredViewAsType(source, R.id.address_type_value, "field 'mAddressTypeValue'", TextView.class);
    target.mWarehousePostOffice = Utils.findRequiredViewAsType(source, R.id.warehouse_post_office, "field 'mWarehousePostOffice'", TextView.class);
    target.mWarehousePostOfficeValue = Utils.findRequiredViewAsType(source, R.id.warehouse_post_office_value, "field 'mWarehousePostOfficeValue'", TextView.class);
    target.mCityValue = Utils.findRequiredViewAsType(source, R.id.city_value, "field 'mCityValue'", TextView.class);
    target.mStreetValue = Utils.findRequiredViewAsType(source, R.id.street_value, "field 'mStreetValue'", TextView.class);
    target.mEtCounterParty = Utils.findRequiredViewAsType(source, R.id.et_counter_party, "field 'mEtCounterParty'", EditText.class);
    target.mEtSurname = Utils.findRequiredViewAsType(source, R.id.et_surname, "field 'mEtSurname'", EditText.class);
    target.mEtName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'mEtName'", AutoCompleteTextViewCustom.class);
    target.mEtMiddleName = Utils.findRequiredViewAsType(source, R.id.et_middle_name, "field 'mEtMiddleName'", AutoCompleteTextViewCustom.class);
    target.mEtAddress = Utils.findRequiredViewAsType(source, R.id.et_address, "field 'mEtAddress'", EditText.class);
    target.mEtBuilding = Utils.findRequiredViewAsType(source, R.id.et_building, "field 'mEtBuilding'", EditText.class);
    target.mEtApartment = Utils.findRequiredViewAsType(source, R.id.et_apartment, "field 'mEtApartment'", EditText.class);
    // Layout containers are bound as plain View with no class check, so any view type under these
    // ids is accepted.
    target.mContactInfoLayout = Utils.findRequiredView(source, R.id.contact_info_layout, "field 'mContactInfoLayout'");
    target.mFullAddressLayout = Utils.findRequiredView(source, R.id.full_address_layout, "field 'mFullAddressLayout'");
    // The error text names both the field and the method, because this id serves both.
    view = Utils.findRequiredView(source, R.id.address_type_layout, "field 'mTypeAddressLayout' and method 'onAddressTypeClick'");
    target.mTypeAddressLayout = view;
    viewAddressTypeLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddressTypeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.warehouse_post_office_layout, "field 'mWarehousePostOfficeLayout' and method 'onWarehousePostOfficeLayoutClick'");
    target.mWarehousePostOfficeLayout = view;
    viewWarehousePostOfficeLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWarehousePostOfficeLayoutClick();
      }
    });
    target.mAddressLayout = Utils.findRequiredView(source, R.id.address_layout, "field 'mAddressLayout'");
    view = Utils.findRequiredView(source, R.id.street_layout, "field 'mStreetLayout' and method 'onStreetLayoutClick'");
    target.mStreetLayout = view;
    viewStreetLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStreetLayoutClick();
      }
    });
    target.mBuildingLayout = Utils.findRequiredView(source, R.id.building_layout, "field 'mBuildingLayout'");
    target.mApartmentLayout = Utils.findRequiredView(source, R.id.apartment_layout, "field 'mApartmentLayout'");
    // The city layout gets only a click handler, and the fragment keeps no reference to the view.
    view = Utils.findRequiredView(source, R.id.city_layout, "method 'onEtCityClick'");
    viewCityLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEtCityClick();
      }
    });
  }

  /**
   * Each anonymous listener holds the final `target` parameter. Clearing the listeners therefore
   * stops the views from keeping the fragment reachable after `unbind`.
   */
  @Override
  public void unbind() {
    EwCreateSenderRecipientFragment target = this.target;
    // Reached on a second call, because the line below already cleared `this.target` on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhone = null;
    target.mCity = null;
    target.mStreet = null;
    target.mPhoneValue = null;
    target.mAddressTypeValue = null;
    target.mWarehousePostOffice = null;
    target.mWarehousePostOfficeValue = null;
    target.mCityValue = null;
    target.mStreetValue = null;
    target.mEtCounterParty = null;
    target.mEtSurname = null;
    target.mEtName = null;
    target.mEtMiddleName = null;
    target.mEtAddress = null;
    target.mEtBuilding = null;
    target.mEtApartment = null;
    target.mContactInfoLayout = null;
    target.mFullAddressLayout = null;
    target.mTypeAddressLayout = null;
    target.mWarehousePostOfficeLayout = null;
    target.mAddressLayout = null;
    target.mStreetLayout = null;
    target.mBuildingLayout = null;
    target.mApartmentLayout = null;

    // The view fields are cleared after their listeners are removed. After that, this binder holds
    // no views and no fragment.
    viewPhoneValue.setOnClickListener(null);
    viewPhoneValue = null;
    viewAddressTypeLayout.setOnClickListener(null);
    viewAddressTypeLayout = null;
    viewWarehousePostOfficeLayout.setOnClickListener(null);
    viewWarehousePostOfficeLayout = null;
    viewStreetLayout.setOnClickListener(null);
    viewStreetLayout = null;
    viewCityLayout.setOnClickListener(null);
    viewCityLayout = null;
  }
}

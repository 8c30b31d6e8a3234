/*
 * Binds the sixteen views of the delivery calculation form into a CalculateDeliveryFragment. The
 * constructor looks up each view by its id in the inflated source view and stores it in the
 * matching field, and unbind sets every one of those fields back to null. The constructor must run
 * on a view that contains all these ids, before the fields are used, and unbind may run at most
 * once after it.
 */
package np.ua.awis_mobile.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.custom.compound_edittext.CompoundEditText;

/**
 * Fills the fragment's view fields from the inflated layout. findRequiredViewAsType fails if an id
 * is missing or the view has another type.
 */
public class CalculateDeliveryFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment only between construction and unbind; a null value afterwards marks the
   * bindings as cleared.
   */
  private CalculateDeliveryFragment target;

  public CalculateDeliveryFragment_ViewBinding(CalculateDeliveryFragment target, View source) {
    this.target = target;

    // The quoted field name only goes into the failure message, so it has to be changed along with
    // the field if the field is renamed.
    target.mCtPartnerSender = Utils.findRequiredViewAsType(source, R.id.ct_partner_sender, "field 'mCtPartnerSender'", CompoundEditText.class);
    target.mCtCitySender = Utils.findRequiredViewAsType(source, R.id.ct_city_sender, "field 'mCtCitySender'", CompoundEditText.class);
    target.mCtCityRecipient = Utils.findRequiredViewAsType(source, R.id.ct_city_recipient, "field 'mCtCityRecipient'", CompoundEditText.class);
    target.mCtPartnerRecipient = Utils.findRequiredViewAsType(source, R.id.ct_partner_recipient, "field 'mCtPartnerRecipient'", CompoundEditText.class);
    target.mCtDeliveryBranch = Utils.findRequiredViewAsType(source, R.id.ct_delivery_branch, "field 'mCtDeliveryBranch'", CompoundEditText.class);
    target.mCtCargoType = Utils.findRequiredViewAsType(source, R.id.ct_cargo_type, "field 'mCtCargoType'", CompoundEditText.class);
    target.mCtObWeight = Utils.findRequiredViewAsType(source, R.id.ct_ob_weight, "field 'mCtObWeight'", CompoundEditText.class);
    target.mCtFactWeight = Utils.findRequiredViewAsType(source, R.id.ct_fact_weight, "field 'mCtFactWeight'", CompoundEditText.class);
    target.mCtValue = Utils.findRequiredViewAsType(source, R.id.ct_value, "field 'mCtValue'", CompoundEditText.class);
    // Image buttons and the layout are bound with their own view classes, so a layout that
    // declares them as another type fails here, not at first use.
    target.mIbCargoCargo = Utils.findRequiredViewAsType(source, R.id.ic_cargo_cargo, "field 'mIbCargoCargo'", ImageButton.class);
    target.mIbCargoDocuments = Utils.findRequiredViewAsType(source, R.id.ic_cargo_documents, "field 'mIbCargoDocuments'", ImageButton.class);
    target.mIbCargoCash = Utils.findRequiredViewAsType(source, R.id.ic_cargo_cash, "field 'mIbCargoCash'", ImageButton.class);
    target.mLlHeightWidthLength = Utils.findRequiredViewAsType(source, R.id.ll_height_width_length, "field 'mLlHeightWidthLength'", LinearLayout.class);
    target.mEtHeight = Utils.findRequiredViewAsType(source, R.id.et_height, "field 'mEtHeight'", EditText.class);
    target.mEtWidth = Utils.findRequiredViewAsType(source, R.id.et_width, "field 'mEtWidth'", EditText.class);
    target.mEtLength = Utils.findRequiredViewAsType(source, R.id.et_length, "field 'mEtLength'", EditText.class);
  }

  @Override
  public void unbind() {
    CalculateDeliveryFragment target = this.target;
    // Calling unbind a second time throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are reset, so this binder no longer keeps the fragment reachable.
    this.target = null;

    // Dropping the view references lets the destroyed view hierarchy be collected while the
    // fragment itself lives on, for example on the back stack.
    target.mCtPartnerSender = null;
    target.mCtCitySender = null;
    target.mCtCityRecipient = null;
    target.mCtPartnerRecipient = null;
    target.mCtDeliveryBranch = null;
    target.mCtCargoType = null;
    target.mCtObWeight = null;
    target.mCtFactWeight = null;
    target.mCtValue = null;
    target.mIbCargoCargo = null;
    target.mIbCargoDocuments = null;
    target.mIbCargoCash = null;
    target.mLlHeightWidthLength = null;
    target.mEtHeight = null;
    target.mEtWidth = null;
    target.mEtLength = null;
  }
}

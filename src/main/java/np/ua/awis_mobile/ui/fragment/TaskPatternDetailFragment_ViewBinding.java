/*
 * Binds TaskPatternDetailFragment's seven compound edit fields to the views with matching ids in
 * the inflated layout, and clears them again. Each lookup throws if the id is missing or the view
 * is not a CompoundEditText. unbind nulls the target first and then every field, and a second call
 * throws because the target is already gone.
 */
package np.ua.awis_mobile.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.custom.compound_edittext.CompoundEditText;

public class TaskPatternDetailFragment_ViewBinding implements Unbinder {
  private TaskPatternDetailFragment target;

  /**
   * ButterKnife.bind in onCreateView creates this object and returns it as the Unbinder that the
   * fragment stores.
   */
  public TaskPatternDetailFragment_ViewBinding(TaskPatternDetailFragment target, View source) {
    this.target = target;

    target.ceCity = Utils.findRequiredViewAsType(source, R.id.ce_city, "field 'ceCity'", CompoundEditText.class);
    target.cePartner = Utils.findRequiredViewAsType(source, R.id.ce_partner, "field 'cePartner'", CompoundEditText.class);
    target.ceAddress = Utils.findRequiredViewAsType(source, R.id.ce_address, "field 'ceAddress'", CompoundEditText.class);
    target.ceContactName = Utils.findRequiredViewAsType(source, R.id.ce_contact_name, "field 'ceContactName'", CompoundEditText.class);
    target.cePhone = Utils.findRequiredViewAsType(source, R.id.ce_phone, "field 'cePhone'", CompoundEditText.class);
    target.ceQuantity = Utils.findRequiredViewAsType(source, R.id.ce_quantity, "field 'ceQuantity'", CompoundEditText.class);
    target.ceWeight = Utils.findRequiredViewAsType(source, R.id.ce_weight, "field 'ceWeight'", CompoundEditText.class);
  }

  @Override
  public void unbind() {
    TaskPatternDetailFragment target = this.target;
    // Guards against a double unbind, such as onDestroyView releasing the same binding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ceCity = null;
    target.cePartner = null;
    target.ceAddress = null;
    target.ceContactName = null;
    target.cePhone = null;
    target.ceQuantity = null;
    target.ceWeight = null;
  }
}

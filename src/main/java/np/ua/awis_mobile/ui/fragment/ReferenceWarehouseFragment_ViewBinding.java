/*
 * Binds ReferenceWarehouseFragment's six view fields and releases them again. The constructor
 * looks up each id in the inflated source view and casts it to the field's type, failing with an
 * exception if a view is missing or has another type. unbind drops the target and nulls every
 * field, and may run only once.
 */
package np.ua.awis_mobile.ui.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.custom.compound_edittext.CompoundEditText;

public class ReferenceWarehouseFragment_ViewBinding implements Unbinder {
  private ReferenceWarehouseFragment target;

  /**
   * Fields are filled in declaration order, so an exception on one lookup leaves the earlier
   * fields already set.
   */
  public ReferenceWarehouseFragment_ViewBinding(ReferenceWarehouseFragment target, View source) {
    this.target = target;

    target.mLabelText = Utils.findRequiredViewAsType(source, R.id.label_text, "field 'mLabelText'", TextView.class);
    target.mCtCity = Utils.findRequiredViewAsType(source, R.id.ct_city, "field 'mCtCity'", CompoundEditText.class);
    target.mCtBranch = Utils.findRequiredViewAsType(source, R.id.ct_branch, "field 'mCtBranch'", CompoundEditText.class);
    target.mEwSearchOnMap = Utils.findRequiredViewAsType(source, R.id.ew_search_on_map, "field 'mEwSearchOnMap'", ImageButton.class);
    target.mCtAddress = Utils.findRequiredViewAsType(source, R.id.ct_address, "field 'mCtAddress'", CompoundEditText.class);
    target.mCtDeliveryBranch = Utils.findRequiredViewAsType(source, R.id.ct_delivery_branch, "field 'mCtDeliveryBranch'", CompoundEditText.class);
  }

  @Override
  public void unbind() {
    ReferenceWarehouseFragment target = this.target;
    // A second unbind call throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLabelText = null;
    target.mCtCity = null;
    target.mCtBranch = null;
    target.mEwSearchOnMap = null;
    target.mCtAddress = null;
    target.mCtDeliveryBranch = null;
  }
}

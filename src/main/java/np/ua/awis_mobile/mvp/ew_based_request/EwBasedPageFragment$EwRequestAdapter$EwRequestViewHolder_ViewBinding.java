/*
 * Fills the six text views of an EwRequestViewHolder from its item view by id and clears them
 * again in unbind.
 */
package np.ua.awis_mobile.mvp.ew_based_request;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;

public class EwBasedPageFragment$EwRequestAdapter$EwRequestViewHolder_ViewBinding implements Unbinder {
  private EwBasedPageFragment.EwRequestAdapter.EwRequestViewHolder target;

  @UiThread
  public EwBasedPageFragment$EwRequestAdapter$EwRequestViewHolder_ViewBinding(
      EwBasedPageFragment.EwRequestAdapter.EwRequestViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the item layout or the view is not a TextView.
    // item_ew_request must therefore hold all six ids, the counterparty, contact person and phone
    // fields among them.
    target.ewNumber = Utils.findRequiredViewAsType(source, R.id.ew_number, "field 'ewNumber'", TextView.class);
    target.ewType = Utils.findRequiredViewAsType(source, R.id.ew_type, "field 'ewType'", TextView.class);
    target.ewCounterparty = Utils.findRequiredViewAsType(source, R.id.ew_counterparty, "field 'ewCounterparty'", TextView.class);
    target.ewContactPerson = Utils.findRequiredViewAsType(source, R.id.ew_contact_person, "field 'ewContactPerson'", TextView.class);
    target.ewPhone = Utils.findRequiredViewAsType(source, R.id.ew_phone, "field 'ewPhone'", TextView.class);
    target.ewAddress = Utils.findRequiredViewAsType(source, R.id.ew_address, "field 'ewAddress'", TextView.class);
  }

  @Override
  public void unbind() {
    EwBasedPageFragment.EwRequestAdapter.EwRequestViewHolder target = this.target;
    // A second unbind throws, because target was set to null by the first one; the fields are
    // nulled only after that check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ewNumber = null;
    target.ewType = null;
    target.ewCounterparty = null;
    target.ewContactPerson = null;
    target.ewPhone = null;
    target.ewAddress = null;
  }
}

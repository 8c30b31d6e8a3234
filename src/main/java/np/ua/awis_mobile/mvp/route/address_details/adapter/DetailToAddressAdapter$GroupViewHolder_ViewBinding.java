/*
 * Binds the group row's views to a DetailToAddressAdapter.GroupViewHolder and releases them again
 * through ButterKnife's Unbinder contract. The constructor looks up each view in the inflated row
 * by resource id and stores it in the holder's field, and unbind clears those same fields. Because
 * unbind also drops its reference to the holder, a binding can be released only once.
 */
package np.ua.awis_mobile.mvp.route.address_details.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;

public class DetailToAddressAdapter$GroupViewHolder_ViewBinding implements Unbinder {
  private DetailToAddressAdapter.GroupViewHolder target;

  public DetailToAddressAdapter$GroupViewHolder_ViewBinding(DetailToAddressAdapter.GroupViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the row lacks this id or the view has
    // a different type, so a layout mismatch shows up when the holder is created rather than
    // later.
    target.mChbSelectTask = Utils.findRequiredViewAsType(source, R.id.chb_select_task, "field 'mChbSelectTask'", CheckBox.class);
    target.mTvLblNumberRequest = Utils.findRequiredViewAsType(source, R.id.tv_lbl_number_request, "field 'mTvLblNumberRequest'", TextView.class);
    target.mTvNumber = Utils.findRequiredViewAsType(source, R.id.tv_number, "field 'mTvNumber'", TextView.class);
    target.mTvTimePeriod = Utils.findRequiredViewAsType(source, R.id.tv_time_period, "field 'mTvTimePeriod'", TextView.class);
    target.mTvCounterParty = Utils.findRequiredViewAsType(source, R.id.tv_counter_party, "field 'mTvCounterParty'", TextView.class);
    target.mTvSumForDelivery = Utils.findRequiredViewAsType(source, R.id.tv_sum_for_delivery, "field 'mTvSumForDelivery'", TextView.class);
    target.mTvContactPerson = Utils.findRequiredViewAsType(source, R.id.tv_contact_person, "field 'mTvContactPerson'", TextView.class);
    target.mContainer = Utils.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mRlContainer = Utils.findRequiredViewAsType(source, R.id.rl_container, "field 'mRlContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    DetailToAddressAdapter.GroupViewHolder target = this.target;
    // A second unbind call throws here because target is already null, and it does so before any
    // field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChbSelectTask = null;
    target.mTvLblNumberRequest = null;
    target.mTvNumber = null;
    target.mTvTimePeriod = null;
    target.mTvCounterParty = null;
    target.mTvSumForDelivery = null;
    target.mTvContactPerson = null;
    target.mContainer = null;
    target.mRlContainer = null;
  }
}

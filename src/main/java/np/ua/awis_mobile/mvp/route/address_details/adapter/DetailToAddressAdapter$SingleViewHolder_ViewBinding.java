/*
 * Connects a DetailToAddressAdapter.SingleViewHolder to the views of a single-task row and
 * disconnects them when it is unbound. The constructor resolves every id against the row view
 * passed in and assigns each result to the matching holder field, which the adapter later fills
 * with task data. unbind first nulls the holder reference and then every field the constructor
 * set, so the row's views are no longer reachable through the holder. A field bound in the
 * constructor but not cleared in unbind would keep its view reachable.
 */
package np.ua.awis_mobile.mvp.route.address_details.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;

public class DetailToAddressAdapter$SingleViewHolder_ViewBinding implements Unbinder {
  private DetailToAddressAdapter.SingleViewHolder target;

  public DetailToAddressAdapter$SingleViewHolder_ViewBinding(DetailToAddressAdapter.SingleViewHolder target,
      View source) {
    this.target = target;

    // Each lookup searches the row passed as source, so ids resolve inside this one row even
    // though every single row uses the same ids.
    target.mIvArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'mIvArrow'", ImageView.class);
    target.mChbSelectTask = Utils.findRequiredViewAsType(source, R.id.chb_select_task, "field 'mChbSelectTask'", CheckBox.class);
    target.mTvLblNumberRequest = Utils.findRequiredViewAsType(source, R.id.tv_lbl_number_request, "field 'mTvLblNumberRequest'", TextView.class);
    target.mTvNumber = Utils.findRequiredViewAsType(source, R.id.tv_number, "field 'mTvNumber'", TextView.class);
    target.mTvTimePeriod = Utils.findRequiredViewAsType(source, R.id.tv_time_period, "field 'mTvTimePeriod'", TextView.class);
    target.mTvCounterParty = Utils.findRequiredViewAsType(source, R.id.tv_counter_party, "field 'mTvCounterParty'", TextView.class);
    target.mTvSumForDelivery = Utils.findRequiredViewAsType(source, R.id.tv_sum_for_delivery, "field 'mTvSumForDelivery'", TextView.class);
    target.mTvContactPerson = Utils.findRequiredViewAsType(source, R.id.tv_contact_person, "field 'mTvContactPerson'", TextView.class);
    // mContainer is kept as a plain View, so findRequiredView does no type check here; the adapter
    // only sets its background color.
    target.mContainer = Utils.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mRlContainer = Utils.findRequiredViewAsType(source, R.id.rl_container, "field 'mRlContainer'", RelativeLayout.class);
    target.mIconEd = Utils.findRequiredViewAsType(source, R.id.ic_ed, "field 'mIconEd'", ImageView.class);
    target.mIconPassport = Utils.findRequiredViewAsType(source, R.id.ic_passport, "field 'mIconPassport'", ImageView.class);
    target.mIconNote = Utils.findRequiredViewAsType(source, R.id.ic_note, "field 'mIconNote'", ImageView.class);
    target.mDeliveryConfirmation = Utils.findRequiredViewAsType(source, R.id.ic_delivery_confirmation, "field 'mDeliveryConfirmation'", ImageView.class);
    // The three additional-service slots are bound separately because the adapter fills at most
    // three icons, one per slot, in this order.
    target.mIvAdditionalServices1 = Utils.findRequiredViewAsType(source, R.id.iv_additional_services_1, "field 'mIvAdditionalServices1'", ImageView.class);
    target.mIvAdditionalServices2 = Utils.findRequiredViewAsType(source, R.id.iv_additional_services_2, "field 'mIvAdditionalServices2'", ImageView.class);
    target.mIvAdditionalServices3 = Utils.findRequiredViewAsType(source, R.id.iv_additional_services_3, "field 'mIvAdditionalServices3'", ImageView.class);
  }

  @Override
  public void unbind() {
    DetailToAddressAdapter.SingleViewHolder target = this.target;
    // Throws on a repeated unbind, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field lets the row's views be collected even if the holder object
    // outlives them.
    target.mIvArrow = null;
    target.mChbSelectTask = null;
    target.mTvLblNumberRequest = null;
    target.mTvNumber = null;
    target.mTvTimePeriod = null;
    target.mTvCounterParty = null;
    target.mTvSumForDelivery = null;
    target.mTvContactPerson = null;
    target.mContainer = null;
    target.mRlContainer = null;
    target.mIconEd = null;
    target.mIconPassport = null;
    target.mIconNote = null;
    target.mDeliveryConfirmation = null;
    target.mIvAdditionalServices1 = null;
    target.mIvAdditionalServices2 = null;
    target.mIvAdditionalServices3 = null;
  }
}

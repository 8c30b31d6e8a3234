/*
 * Fills a DetailToAddressAdapter.HeaderViewHolder with its group checkbox, call button and phone
 * text from the inflated header row, and empties those fields again in unbind.
 */
package np.ua.awis_mobile.mvp.route.address_details.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;

public class DetailToAddressAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private DetailToAddressAdapter.HeaderViewHolder target;

  public DetailToAddressAdapter$HeaderViewHolder_ViewBinding(DetailToAddressAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    // The header checkbox uses the id chb_select_groups, unlike the rows' chb_select_task.
    target.mChbSelectGroup = Utils.findRequiredViewAsType(source, R.id.chb_select_groups, "field 'mChbSelectGroup'", CheckBox.class);
    target.mBtnPhone = Utils.findRequiredViewAsType(source, R.id.img_btn_phone, "field 'mBtnPhone'", ImageButton.class);
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mPhone'", TextView.class);
  }

  @Override
  public void unbind() {
    DetailToAddressAdapter.HeaderViewHolder target = this.target;
    // Clearing target before nulling the fields makes any later unbind call fail here instead of
    // repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChbSelectGroup = null;
    target.mBtnPhone = null;
    target.mPhone = null;
  }
}

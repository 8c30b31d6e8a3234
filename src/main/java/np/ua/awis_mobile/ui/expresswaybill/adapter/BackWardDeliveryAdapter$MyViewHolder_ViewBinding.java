/*
 * Ties MyViewHolder's delete button and description text to the views with those ids inside one
 * row, and releases them on unbind. Unbinding works once; a second call throws
 * IllegalStateException.
 */
package np.ua.awis_mobile.ui.expresswaybill.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;

public class BackWardDeliveryAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private BackWardDeliveryAdapter.MyViewHolder target;

  public BackWardDeliveryAdapter$MyViewHolder_ViewBinding(BackWardDeliveryAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    // Throws if the row layout lacks a view with this id, and the message names the field it was
    // meant to fill.
    target.mBtnDeleteBackwardDelivery = Utils.findRequiredViewAsType(source, R.id.btn_delete, "field 'mBtnDeleteBackwardDelivery'", Button.class);
    target.mTvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'mTvDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    BackWardDeliveryAdapter.MyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later unbind call hits the guard above and
    // throws.
    this.target = null;

    target.mBtnDeleteBackwardDelivery = null;
    target.mTvDescription = null;
  }
}

/*
 * Binds the seven views of one service row into the holder's fields by id, and clears them again
 * in `unbind`. No listeners are attached here. Any id that is missing from the row layout, or a
 * view of the wrong class, makes the constructor throw.
 */
package np.ua.awis_mobile.mvp.ew_create.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;

public class EwCreateServicesFragment$ServiceAdapter$ServiceVh_ViewBinding implements Unbinder {
  private EwCreateServicesFragment.ServiceAdapter.ServiceVh target;

  public EwCreateServicesFragment$ServiceAdapter$ServiceVh_ViewBinding(
      EwCreateServicesFragment.ServiceAdapter.ServiceVh target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mPayerTitle = Utils.findRequiredViewAsType(source, R.id.payer_title, "field 'mPayerTitle'", TextView.class);
    // The remove button and content layout are bound as plain View, so their view class is not
    // checked.
    target.mBtnRemove = Utils.findRequiredView(source, R.id.btn_remove, "field 'mBtnRemove'");
    target.mContentLayout = Utils.findRequiredView(source, R.id.service_content_layout, "field 'mContentLayout'");
    target.mValueEt = Utils.findRequiredViewAsType(source, R.id.service_value, "field 'mValueEt'", EditText.class);
    target.mPayerRecipientRb = Utils.findRequiredViewAsType(source, R.id.service_payer_recipient, "field 'mPayerRecipientRb'", RadioButton.class);
    target.mPayerSenderRb = Utils.findRequiredViewAsType(source, R.id.service_payer_sender, "field 'mPayerSenderRb'", RadioButton.class);
  }

  @Override
  public void unbind() {
    EwCreateServicesFragment.ServiceAdapter.ServiceVh target = this.target;
    // The binder is single use. `this.target` is nulled right after this check, so a repeated
    // `unbind` throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mPayerTitle = null;
    target.mBtnRemove = null;
    target.mContentLayout = null;
    target.mValueEt = null;
    target.mPayerRecipientRb = null;
    target.mPayerSenderRb = null;
  }
}

/*
 * Binds the four payer and payment-method radio buttons of an EwCreatePaymentFragment to views
 * found under a source view; unbind sets them back to null. unbind may run only once, because it
 * clears target first and a second call then throws IllegalStateException.
 */
package np.ua.awis_mobile.mvp.ew_create.fragments;

import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;

public class EwCreatePaymentFragment_ViewBinding implements Unbinder {
  private EwCreatePaymentFragment target;

  @UiThread
  public EwCreatePaymentFragment_ViewBinding(EwCreatePaymentFragment target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view is not a RadioButton; the quoted string
    // names the field in the error.
    target.mRadioSender = Utils.findRequiredViewAsType(source, R.id.payer_radio_sender, "field 'mRadioSender'", RadioButton.class);
    target.mRadioRecipient = Utils.findRequiredViewAsType(source, R.id.payer_radio_recipient, "field 'mRadioRecipient'", RadioButton.class);
    target.mRadioTypeCash = Utils.findRequiredViewAsType(source, R.id.payer_type_radio_cash, "field 'mRadioTypeCash'", RadioButton.class);
    target.mRadioTypeNonCash = Utils.findRequiredViewAsType(source, R.id.payer_type_radio_non_cash, "field 'mRadioTypeNonCash'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EwCreatePaymentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are null, the fragment's is-methods would throw NullPointerException if called.
    target.mRadioSender = null;
    target.mRadioRecipient = null;
    target.mRadioTypeCash = null;
    target.mRadioTypeNonCash = null;
  }
}

/*
 * Connects SignatureActivity's mSignatureDrawView field to the R.id.signature_view view in the
 * inflated layout and clears it again on unbind; the one-argument constructor searches from the
 * window's decor view.
 */
package np.ua.awis_mobile.mvp.signature;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;

public class SignatureActivity_ViewBinding implements Unbinder {
  private SignatureActivity target;

  public SignatureActivity_ViewBinding(SignatureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SignatureActivity_ViewBinding(SignatureActivity target, View source) {
    this.target = target;

    // Throws if the layout lacks this id or the view is not a SignatureDrawView.
    target.mSignatureDrawView = Utils.findRequiredViewAsType(source, R.id.signature_view, "field 'mSignatureDrawView'", SignatureDrawView.class);
  }

  @Override
  public void unbind() {
    SignatureActivity target = this.target;
    // A second unbind fails because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSignatureDrawView = null;
  }
}

/*
 * Binds the two @BindView fields of a ScanActivity to views found under a source view, by default
 * the window's decor view, and throws an exception naming the field when a required view is
 * missing. unbind nulls both fields and throws if called a second time, because it clears target
 * on the first call.
 */
package np.ua.awis_mobile.ui.scan_ew;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.util.NonSwipeableViewPager;

public class ScanActivity_ViewBinding implements Unbinder {
  private ScanActivity target;

  public ScanActivity_ViewBinding(ScanActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScanActivity_ViewBinding(ScanActivity target, View source) {
    this.target = target;

    target.mVpInputFields = Utils.findRequiredViewAsType(source, R.id.vp_input_fields, "field 'mVpInputFields'", NonSwipeableViewPager.class);
    target.btnEnableScanner = Utils.findRequiredView(source, R.id.btnEnableScanner, "field 'btnEnableScanner'");
  }

  @Override
  public void unbind() {
    ScanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVpInputFields = null;
    target.btnEnableScanner = null;
  }
}

/*
 * Binds the express waybill activity's toolbar field to its view on construction and clears it in
 * unbind, on top of BaseActivity_ViewBinding, whose constructor runs first and whose unbind runs
 * last.
 */
package np.ua.awis_mobile.mvp.ew;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.ui.activity.BaseActivity_ViewBinding;

public class ExpressWaybillActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ExpressWaybillActivity target;

  @UiThread
  public ExpressWaybillActivity_ViewBinding(ExpressWaybillActivity target) {
    // The one-argument form searches from the window's decor view, so the toolbar id must already
    // be in the activity's content view or the lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ExpressWaybillActivity_ViewBinding(ExpressWaybillActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    ExpressWaybillActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;

    super.unbind();
  }
}

/*
 * Fills the four text views of an EwBasedViewHolder from its item view by id and clears them again
 * in unbind.
 */
package np.ua.awis_mobile.mvp.ew_based_request;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;

public class EwBasedPageFragment$EwBasedAdapter$EwBasedViewHolder_ViewBinding implements Unbinder {
  private EwBasedPageFragment.EwBasedAdapter.EwBasedViewHolder target;

  @UiThread
  public EwBasedPageFragment$EwBasedAdapter$EwBasedViewHolder_ViewBinding(
      EwBasedPageFragment.EwBasedAdapter.EwBasedViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the item layout or the view is not a TextView,
    // so item_ew_based must hold all four ids.
    target.ewNumber = Utils.findRequiredViewAsType(source, R.id.ew_number, "field 'ewNumber'", TextView.class);
    target.ewType = Utils.findRequiredViewAsType(source, R.id.ew_type, "field 'ewType'", TextView.class);
    target.ewOriginalNumber = Utils.findRequiredViewAsType(source, R.id.ew_original_number, "field 'ewOriginalNumber'", TextView.class);
    target.ewAddress = Utils.findRequiredViewAsType(source, R.id.ew_address, "field 'ewAddress'", TextView.class);
  }

  @Override
  public void unbind() {
    EwBasedPageFragment.EwBasedAdapter.EwBasedViewHolder target = this.target;
    // A second unbind throws, because target was set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ewNumber = null;
    target.ewType = null;
    target.ewOriginalNumber = null;
    target.ewAddress = null;
  }
}

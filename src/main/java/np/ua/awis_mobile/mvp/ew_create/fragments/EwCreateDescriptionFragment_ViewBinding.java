/*
 * Connects an EwCreateDescriptionFragment to views found under a source view. The constructor
 * fills the fragment's places-count and package-type text fields and its recycler view. It also
 * sets click listeners on two views that call addPlaceOnClick and onPackageTypeLayoutClick. unbind
 * reverses all of this and may run only once.
 */
package np.ua.awis_mobile.mvp.ew_create.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;

public class EwCreateDescriptionFragment_ViewBinding implements Unbinder {
  private EwCreateDescriptionFragment target;

  /**
   * Kept so that unbind can detach the listener from the add-place view.
   */
  private View view7f090051;

  private View view7f0903fd;

  @UiThread
  public EwCreateDescriptionFragment_ViewBinding(final EwCreateDescriptionFragment target,
      View source) {
    this.target = target;

    View view;
    // Each lookup fails if the id is missing or the view has another type; the quoted string names
    // the field in that error.
    target.mPlacesCount = Utils.findRequiredViewAsType(source, R.id.places_count, "field 'mPlacesCount'", TextView.class);
    target.mPackageTypeValue = Utils.findRequiredViewAsType(source, R.id.package_type_value, "field 'mPackageTypeValue'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.add_place, "method 'addPlaceOnClick'");
    view7f090051 = view;
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a double
    // tap calls addPlaceOnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addPlaceOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.package_type_layout, "method 'onPackageTypeLayoutClick'");
    view7f0903fd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPackageTypeLayoutClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EwCreateDescriptionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the cleanup makes any second unbind hit the check above and throw.
    this.target = null;

    target.mPlacesCount = null;
    target.mPackageTypeValue = null;
    target.mRecyclerView = null;

    // Removing the listeners means a later click can no longer call into a fragment whose bindings
    // are gone.
    view7f090051.setOnClickListener(null);
    view7f090051 = null;
    view7f0903fd.setOnClickListener(null);
    view7f0903fd = null;
  }
}

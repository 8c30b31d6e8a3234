/*
 * Binds the fragment's recycler view by id and sends clicks on the `add_service` view to
 * `addPlaceOnClick`. `unbind` nulls the field, removes the listener, and throws if called a second
 * time.
 */
package np.ua.awis_mobile.mvp.ew_create.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;

public class EwCreateServicesFragment_ViewBinding implements Unbinder {
  private EwCreateServicesFragment target;

  /**
   * Kept only so `unbind` can remove the click listener, because the fragment has no field for
   * this view.
   */
  private View viewAddService;

  public EwCreateServicesFragment_ViewBinding(final EwCreateServicesFragment target,
      View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.add_service, "method 'addPlaceOnClick'");
    viewAddService = view;
    // The debouncing listener drops repeated taps from the same batch, so a double tap opens the
    // service dialog once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addPlaceOnClick();
      }
    });
  }

  @Override
  public void unbind() {
    EwCreateServicesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;

    viewAddService.setOnClickListener(null);
    viewAddService = null;
  }
}

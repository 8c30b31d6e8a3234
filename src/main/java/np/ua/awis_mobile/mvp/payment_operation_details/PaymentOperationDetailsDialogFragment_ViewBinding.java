/*
 * Connects PaymentOperationDetailsDialogFragment to its inflated layout. The constructor finds the
 * table and assigns it to the fragment, and sets a click listener on the close button that calls
 * closeDialog. unbind reverses both steps and can run only once.
 */
package np.ua.awis_mobile.mvp.payment_operation_details;

import android.view.View;
import android.widget.TableLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;

public class PaymentOperationDetailsDialogFragment_ViewBinding implements Unbinder {
  private PaymentOperationDetailsDialogFragment target;

  private View view2131296426;

  public PaymentOperationDetailsDialogFragment_ViewBinding(
      final PaymentOperationDetailsDialogFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks this id or the view is not a TableLayout.
    target.mTableLayout = Utils.findRequiredViewAsType(source, R.id.tableLayout, "field 'mTableLayout'", TableLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'closeDialog'");
    view2131296426 = view;
    // The debouncing listener drops taps that follow too soon after another, so closeDialog is not
    // called twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeDialog();
      }
    });
  }

  @Override
  public void unbind() {
    PaymentOperationDetailsDialogFragment target = this.target;
    // A null target means unbind already ran; calling it again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.mTableLayout = null;

    // Detaching the listener stops the button from holding a reference to the fragment.
    view2131296426.setOnClickListener(null);
    view2131296426 = null;
  }
}

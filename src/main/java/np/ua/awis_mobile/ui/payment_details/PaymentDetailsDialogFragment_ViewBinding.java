/*
 * Connects the dialog's table field and close button to the inflated view, and undoes both on
 * unbind. The constructor looks up both views by id and fails if either is absent. It routes
 * close-button clicks to closeDialog through a debouncing listener. unbind may run only once; a
 * second call throws because target is already null.
 */
package np.ua.awis_mobile.ui.payment_details;

import android.view.View;
import android.widget.TableLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;

public class PaymentDetailsDialogFragment_ViewBinding implements Unbinder {
  private PaymentDetailsDialogFragment target;

  private View btnClose;

  @UiThread
  public PaymentDetailsDialogFragment_ViewBinding(final PaymentDetailsDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.mTableLayout = Utils.findRequiredViewAsType(source, R.id.tableLayout, "field 'mTableLayout'", TableLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'closeDialog'");
    btnClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeDialog();
      }
    });
  }

  @Override
  public void unbind() {
    PaymentDetailsDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTableLayout = null;

    btnClose.setOnClickListener(null);
    btnClose = null;
  }
}

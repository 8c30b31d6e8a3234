/*
 * Links StatsActivity's annotated fields to views found by id under a root view and attaches a
 * click listener to the details button that calls initPaymentDetails. unbind reverses this. The
 * one-argument constructor uses the window's decor view as the root. A binding can be cleared only
 * once, and a second unbind throws.
 */
package np.ua.awis_mobile.mvp.cash_stats;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;

public class StatsActivity_ViewBinding implements Unbinder {
  private StatsActivity target;

  /**
   * Holds the details button so that unbind can remove its listener.
   */
  private View view7f0900b6;

  public StatsActivity_ViewBinding(StatsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public StatsActivity_ViewBinding(final StatsActivity target, View source) {
    this.target = target;

    View view;
    target.mTvAll = Utils.findRequiredViewAsType(source, R.id.all, "field 'mTvAll'", TextView.class);
    target.mTvServices = Utils.findRequiredViewAsType(source, R.id.services, "field 'mTvServices'", TextView.class);
    target.mTvControlPayment = Utils.findRequiredViewAsType(source, R.id.control_payment, "field 'mTvControlPayment'", TextView.class);
    target.mTvMoneyTransfer = Utils.findRequiredViewAsType(source, R.id.money_transfer, "field 'mTvMoneyTransfer'", TextView.class);
    // The details button is looked up once and then used both for the field and for the click
    // handler.
    view = Utils.findRequiredView(source, R.id.btn_details, "field 'mBtnDetails' and method 'initPaymentDetails'");
    target.mBtnDetails = Utils.castView(view, R.id.btn_details, "field 'mBtnDetails'", Button.class);
    view7f0900b6 = view;
    // The debouncing listener filters rapid repeated taps, so one burst of taps opens one details
    // screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.initPaymentDetails();
      }
    });
    target.mFrameContainer = Utils.findRequiredViewAsType(source, R.id.frame_container, "field 'mFrameContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    StatsActivity target = this.target;
    // Clearing target first marks the binding as used, which makes any later unbind fail at this
    // check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvAll = null;
    target.mTvServices = null;
    target.mTvControlPayment = null;
    target.mTvMoneyTransfer = null;
    target.mBtnDetails = null;
    target.mFrameContainer = null;

    view7f0900b6.setOnClickListener(null);
    view7f0900b6 = null;
  }
}

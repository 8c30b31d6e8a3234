/*
 * Connects TaskDetailsActivity's layout to its fields and tap handlers. The constructor looks up
 * each view by id, stores it on the activity, and attaches listeners that forward taps to the
 * activity's handler methods. Views that get listeners are also kept in this object's own fields,
 * so unbind can later detach exactly those listeners. unbind may run only once; after it, the
 * activity's view fields are null and all eight listeners are removed.
 */
package np.ua.awis_mobile.mvp.route.task_details;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import np.ua.awis_mobile.R;

/**
 * Holds the activity until unbind runs; a null target means the bindings were already cleared.
 */
public class TaskDetailsActivity_ViewBinding implements Unbinder {
  private TaskDetailsActivity target;

  /**
   * Each of these fields keeps a clicked view only so unbind can remove its listener;
   * btnMrroMposView has no matching field on the activity.
   */
  private View btnScanView;
  private View ewCreateView;
  private View ewPrintView;
  private View ewPrintStickerView;
  private View ewPayView;
  private View btnCloseView;
  private View btnCancelView;
  private View btnMrroMposView;

  /**
   * Uses the window's decor view as the search root, so the activity's content must already be set
   * or every required lookup below fails.
   */
  public TaskDetailsActivity_ViewBinding(TaskDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TaskDetailsActivity_ViewBinding(final TaskDetailsActivity target, View source) {
    this.target = target;

    View view;
    // The findRequired calls throw IllegalStateException, naming the quoted field, when the id is
    // absent from source. A layout missing any of these ids therefore fails here rather than later
    // with a null field.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_tabs, "field 'mViewPager'", ViewPager.class);
    target.mTabs = Utils.findRequiredViewAsType(source, R.id.tl_stats, "field 'mTabs'", TabLayout.class);
    target.tabs = Utils.findRequiredView(source, R.id.tabs_layout, "field 'tabs'");
    target.mBtnAddDocument = Utils.findRequiredView(source, R.id.btn_add_document, "field 'mBtnAddDocument'");
    // mBtnScan is stored as a plain View, and a tap on it calls onPrinterCalibrateClick.
    view = Utils.findRequiredView(source, R.id.btn_scan, "field 'mBtnScan' and method 'onPrinterCalibrateClick'");
    target.mBtnScan = view;
    btnScanView = view;
    // DebouncingOnClickListener drops a tap that arrives while an earlier debounced click is still
    // pending, so a rapid double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPrinterCalibrateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ew_create, "field 'mBtnEwCreate' and method 'onEwCreateClick'");
    // castView throws if the found view is not a TextView; the uncast view is the one that gets
    // the listener.
    target.mBtnEwCreate = Utils.castView(view, R.id.ew_create, "field 'mBtnEwCreate'", TextView.class);
    ewCreateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEwCreateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ew_print, "field 'mBtnEwPrint' and method 'onEwPrintClick'");
    target.mBtnEwPrint = Utils.castView(view, R.id.ew_print, "field 'mBtnEwPrint'", TextView.class);
    ewPrintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEwPrintClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ew_print_sticker, "field 'mBtnEwPrintSticker' and method 'onPrintStickerClick'");
    target.mBtnEwPrintSticker = Utils.castView(view, R.id.ew_print_sticker, "field 'mBtnEwPrintSticker'", TextView.class);
    ewPrintStickerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPrintStickerClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ew_pay, "field 'mBtnEwPay' and method 'onEwPayClick'");
    target.mBtnEwPay = Utils.castView(view, R.id.ew_pay, "field 'mBtnEwPay'", TextView.class);
    ewPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEwPayClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'mBtnClose' and method 'onCloseClick'");
    target.mBtnClose = Utils.castView(view, R.id.btn_close, "field 'mBtnClose'", ImageView.class);
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'mBtnCancel' and method 'onCancelClick'");
    target.mBtnCancel = Utils.castView(view, R.id.btn_cancel, "field 'mBtnCancel'", ImageView.class);
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick();
      }
    });
    // Only a listener is bound here; the activity has no field for this view, so unbind nulls
    // nothing for it.
    view = Utils.findRequiredView(source, R.id.btn_mrro_mpos, "method 'onMrroMposClick'");
    btnMrroMposView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMrroMposClick();
      }
    });
  }

  @Override
  public void unbind() {
    TaskDetailsActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before any field is touched, so a repeated unbind always hits the
    // check above.
    this.target = null;

    target.mViewPager = null;
    target.mTabs = null;
    target.tabs = null;
    target.mBtnAddDocument = null;
    target.mBtnScan = null;
    target.mBtnEwCreate = null;
    target.mBtnEwPrint = null;
    target.mBtnEwPrintSticker = null;
    target.mBtnEwPay = null;
    target.mBtnClose = null;
    target.mBtnCancel = null;

    // Each anonymous listener captured the activity; removing the listeners cuts the views'
    // reference back to it.
    btnScanView.setOnClickListener(null);
    btnScanView = null;
    ewCreateView.setOnClickListener(null);
    ewCreateView = null;
    ewPrintView.setOnClickListener(null);
    ewPrintView = null;
    ewPrintStickerView.setOnClickListener(null);
    ewPrintStickerView = null;
    ewPayView.setOnClickListener(null);
    ewPayView = null;
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnMrroMposView.setOnClickListener(null);
    btnMrroMposView = null;
  }
}

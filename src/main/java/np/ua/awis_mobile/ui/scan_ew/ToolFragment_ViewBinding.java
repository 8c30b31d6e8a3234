/*
 * Connects ToolFragment's annotated fields and click methods to the inflated layout. The
 * constructor looks up each required view by id, stores it in the fragment, and gives the done,
 * exit and back buttons debouncing click listeners that call the matching fragment methods. unbind
 * reverses this by nulling the fragment's fields and removing the listeners, and it may run only
 * once per binding.
 */
package np.ua.awis_mobile.ui.scan_ew;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;

public class ToolFragment_ViewBinding implements Unbinder {
  private ToolFragment target;

  /**
   * The clickable views are kept here so unbind can remove their listeners after the fragment's
   * fields have been nulled.
   */
  private View mDoneView;
  private View mExitView;
  private View mBackView;

  public ToolFragment_ViewBinding(final ToolFragment target, View source) {
    this.target = target;

    View view;
    // A missing id or wrong view type fails here with an exception naming the field, not later
    // with a null reference.
    target.mEtInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'mEtInput'", EditText.class);
    target.mBtnClear = Utils.findRequiredViewAsType(source, R.id.btn_clear, "field 'mBtnClear'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.btn_done, "field 'mBtnDone' and method 'onClickDone'");
    target.mBtnDone = Utils.castView(view, R.id.btn_done, "field 'mBtnDone'", ImageButton.class);
    mDoneView = view;
    // The debouncing listener drops a second click that comes before the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDone();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_exit, "field 'mBtnExit' and method 'onClickExit'");
    target.mBtnExit = Utils.castView(view, R.id.btn_exit, "field 'mBtnExit'", ImageButton.class);
    mExitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickExit();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'mBtnBack' and method 'onClickBack'");
    target.mBtnBack = Utils.castView(view, R.id.btn_back, "field 'mBtnBack'", ImageButton.class);
    mBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
  }

  @Override
  public void unbind() {
    ToolFragment target = this.target;
    // A second call throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtInput = null;
    target.mBtnClear = null;
    target.mBtnDone = null;
    target.mBtnExit = null;
    target.mBtnBack = null;

    mDoneView.setOnClickListener(null);
    mDoneView = null;
    mExitView.setOnClickListener(null);
    mExitView = null;
    mBackView.setOnClickListener(null);
    mBackView = null;
  }
}

/*
 * Connects five buttons of the settings layout to SettingsActivity's click handlers and undoes
 * that on unbind. Each view is looked up as required, so a missing id fails at bind time. Each
 * view is also kept in a field so that unbind can detach its listener.
 */
package np.ua.awis_mobile.mvp.settings;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  private View view2131297336;
  private View view2131297492;
  private View view2131296464;
  private View view2131297155;
  private View view2131297210;

  /**
   * Binds against the activity window's decor view, so setContentView must already have run.
   */
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.printer_connection_btn, "method 'onPrinterConnectionClick'");
    view2131297336 = view;
    // The debouncing listener filters out quick repeat taps, so each handler runs once per burst
    // of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrinterConnectionClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.set_settings_btn, "method 'onSetSettingsClick'");
    view2131297492 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetSettingsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.calibrate_btn, "method 'onCalibrateClick'");
    view2131296464 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCalibrateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.mpos_reset, "method 'onMposResetClick'");
    view2131297155 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMposResetClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.mrro_reset, "method 'onMrroResetClick'");
    view2131297210 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMrroResetClick();
      }
    });
  }

  /**
   * A second call throws because target is already null. The first call detaches every listener
   * and drops the view and target references, so none of them keeps the activity alive.
   */
  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131297336.setOnClickListener(null);
    view2131297336 = null;
    view2131297492.setOnClickListener(null);
    view2131297492 = null;
    view2131296464.setOnClickListener(null);
    view2131296464 = null;
    view2131297155.setOnClickListener(null);
    view2131297155 = null;
    view2131297210.setOnClickListener(null);
    view2131297210 = null;
  }
}

/*
 * Connects SimpleScanActivity's annotated fields and click methods to views in its layout, and
 * releases them on unbind. The constructor looks up each view and fails if a required one is
 * missing. It wires the exit and clear buttons through debouncing click listeners and keeps those
 * button views so unbind can detach the listeners.
 */
package np.ua.awis_mobile.mvp;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;

public class SimpleScanActivity_ViewBinding implements Unbinder {
    private SimpleScanActivity target;

    private View view7f0900bb;
    private View view7f0900a9;

    @UiThread
    public SimpleScanActivity_ViewBinding(SimpleScanActivity target) {
        // Binds against the window's decor view, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SimpleScanActivity_ViewBinding(final SimpleScanActivity target, View source) {
        this.target = target;

        View view;
        target.mScannerContainer = Utils.findRequiredViewAsType(source, R.id.scanner_container, "field 'mScannerContainer'", FrameLayout.class);
        target.mEt = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'mEt'", EditText.class);
        target.btnEnableScanner = Utils.findRequiredView(source, R.id.btnEnableScanner, "field 'btnEnableScanner'");
        view = Utils.findRequiredView(source, R.id.btn_exit, "method 'onExitClick'");
        view7f0900bb = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onExitClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_clear, "method 'onClearClick'");
        view7f0900a9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClearClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SimpleScanActivity target = this.target;
        // Only one unbind is allowed; a second call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears the activity's view fields and the button listeners, so neither object keeps the
        // other's views.
        target.mScannerContainer = null;
        target.mEt = null;
        target.btnEnableScanner = null;

        view7f0900bb.setOnClickListener(null);
        view7f0900bb = null;
        view7f0900a9.setOnClickListener(null);
        view7f0900a9 = null;
    }
}

/*
 * Wires the dialog's OK button, the cargo RecyclerView and the title TextView from the inflated
 * layout into the fragment's fields. unbind clears them again when the fragment's view is
 * destroyed.
 */
package np.ua.awis_mobile.ui.cargo_details;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;

@SuppressWarnings("ALL")
public class CargoDetailsDialogFragment_ViewBinding implements Unbinder {
    private CargoDetailsDialogFragment target;

    @UiThread
    public CargoDetailsDialogFragment_ViewBinding(CargoDetailsDialogFragment target, View source) {
        this.target = target;

        // Each lookup fails if the id is missing from the layout or has another view type, and the
        // quoted field name appears in the error.
        target.mBtnOk = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'mBtnOk'", Button.class);
        target.mRvCargoDetails = Utils.findRequiredViewAsType(source, R.id.rv_cargo_details, "field 'mRvCargoDetails'", RecyclerView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CargoDetailsDialogFragment target = this.target;
        // Clearing the target on the first unbind makes a second call fail here rather than pass
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtnOk = null;
        target.mRvCargoDetails = null;
        target.mTvTitle = null;
    }
}

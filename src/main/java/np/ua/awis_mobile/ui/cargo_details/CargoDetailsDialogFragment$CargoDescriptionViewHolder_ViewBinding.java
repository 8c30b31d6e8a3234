/*
 * Wires a cargo row's views to its view holder. It looks up the title TextView and the amount
 * EditText in the inflated row and stores them in the holder's fields. unbind later clears both
 * fields so the holder no longer refers to those views.
 */
package np.ua.awis_mobile.ui.cargo_details;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;

@SuppressWarnings("ALL")
public class CargoDetailsDialogFragment$CargoDescriptionViewHolder_ViewBinding implements Unbinder {
    private CargoDetailsDialogFragment.CargoDescriptionViewHolder target;

    @UiThread
    public CargoDetailsDialogFragment$CargoDescriptionViewHolder_ViewBinding(CargoDetailsDialogFragment.CargoDescriptionViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the id is missing or the view is of another type, and
        // the quoted field name appears in the error.
        target.mTvCargoTitle = Utils.findRequiredViewAsType(source, R.id.tv_cargo_title, "field 'mTvCargoTitle'", TextView.class);
        target.mEtCargoType = Utils.findRequiredViewAsType(source, R.id.et_cargo_type, "field 'mEtCargoType'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CargoDetailsDialogFragment.CargoDescriptionViewHolder target = this.target;
        // The target is cleared on the first unbind, so a second call fails here instead of
        // silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvCargoTitle = null;
        target.mEtCargoType = null;
    }
}

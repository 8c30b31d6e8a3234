/*
 * Connects the activity's annotated fields and its MRRO/mPOS button click to views in the layout,
 * and clears them again in unbind.
 */
package np.ua.awis_mobile.mvp.route.address_details;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;

public class DetailToAddressActivity_ViewBinding implements Unbinder {
    private DetailToAddressActivity target;

    private View btnMrroMposView;

    public DetailToAddressActivity_ViewBinding(DetailToAddressActivity target) {
        // Uses the window's decor view, so lookups cover the whole activity layout.
        this(target, target.getWindow().getDecorView());
    }

    public DetailToAddressActivity_ViewBinding(final DetailToAddressActivity target, View source) {
        this.target = target;

        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvNumberShift = Utils.findRequiredViewAsType(source, R.id.tv_number_tms, "field 'mTvNumberShift'", TextView.class);
        target.mRvAddressTasks = Utils.findRequiredViewAsType(source, R.id.rv_pending, "field 'mRvAddressTasks'", RecyclerView.class);

        btnMrroMposView = Utils.findRequiredView(source, R.id.btn_mrro_mpos, "method 'onMrroMposClick'");
        // The debouncing listener forwards clicks to onMrroMposClick.
        btnMrroMposView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onMrroMposClick();
            }
        });
    }

    @Override
    public void unbind() {
        DetailToAddressActivity target = this.target;
        // A second unbind throws, because the first one already cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvTitle = null;
        target.mTvNumberShift = null;
        target.mRvAddressTasks = null;

        // The listener is detached because it refers to the activity, so the view keeps no link to
        // it after unbinding.
        btnMrroMposView.setOnClickListener(null);
        btnMrroMposView = null;
    }
}

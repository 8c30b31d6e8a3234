/*
 * Connects a TmsVh holder to the views of its row layout. The constructor looks up each required
 * view by id and assigns it to the matching holder field, and unbind clears those fields again.
 * The two calls must come in that order, and unbind works only once: a second call throws
 * IllegalStateException because target has already been set to null.
 */
package np.ua.awis_mobile.mvp.tms_history;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;

public class TmsHistoryAdapter$TmsVh_ViewBinding implements Unbinder {
    private TmsHistoryAdapter.TmsVh target;

    public TmsHistoryAdapter$TmsVh_ViewBinding(TmsHistoryAdapter.TmsVh target, View source) {
        this.target = target;

        target.root = Utils.findRequiredView(source, R.id.root, "field 'root'");
        target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
        target.type = Utils.findRequiredViewAsType(source, R.id.type, "field 'type'", TextView.class);
        target.action = Utils.findRequiredViewAsType(source, R.id.action, "field 'action'", TextView.class);
        target.numbers = Utils.findRequiredViewAsType(source, R.id.numbers, "field 'numbers'", TextView.class);
    }

    @Override
    public void unbind() {
        TmsHistoryAdapter.TmsVh target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.root = null;
        target.time = null;
        target.type = null;
        target.action = null;
        target.numbers = null;
    }
}

/*
 * Connects RecipientDataDetailsActivity to its layout. The constructor looks up the toolbar and
 * the add-number button, and throws if either is missing. It also routes button clicks to
 * addDocumentNumber, and unbind reverses all of this.
 */
package np.ua.awis_mobile.mvp.route.task_details;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;

public class RecipientDataDetailsActivity_ViewBinding implements Unbinder {
    private RecipientDataDetailsActivity target;

    private View btnAddEwNumberView;

    public RecipientDataDetailsActivity_ViewBinding(RecipientDataDetailsActivity target) {
        // Binds against the activity window's decor view, which holds the whole layout.
        this(target, target.getWindow().getDecorView());
    }

    public RecipientDataDetailsActivity_ViewBinding(final RecipientDataDetailsActivity target, View source) {
        this.target = target;

        View view;
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbar'", Toolbar.class);
        view = Utils.findRequiredView(source, R.id.btn_add_ew_number, "method 'addDocumentNumber'");
        btnAddEwNumberView = view;
        // A debouncing listener ignores clicks that follow too closely, so one tap does not start
        // the scanner twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addDocumentNumber();
            }
        });
    }

    @Override
    public void unbind() {
        RecipientDataDetailsActivity target = this.target;
        // A second unbind throws, because the target has already been cleared to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;

        btnAddEwNumberView.setOnClickListener(null);
        btnAddEwNumberView = null;
    }
}

package np.ua.awis_mobile.util;

import android.graphics.drawable.Drawable;

/**
 * The list divider of advanced-recyclerview under the name the app imports.
 */
public class SimpleListDividerDecorator extends com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator {

    public SimpleListDividerDecorator(Drawable divider, boolean overlap) {
        super(divider, overlap);
    }
}

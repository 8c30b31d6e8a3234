package np.ua.awis_mobile.util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a horizontal divider under each row of a vertical list. With overlap the divider is drawn
 * over the bottom of the row; otherwise each row gets room for it below.
 */
public class SimpleListDividerDecorator extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final boolean mOverlap;

    public SimpleListDividerDecorator(Drawable divider, boolean overlap) {
        mDivider = divider;
        mOverlap = overlap;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int height = mDivider.getIntrinsicHeight() > 0 ? mDivider.getIntrinsicHeight() : 1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int bottom = child.getBottom() + (int) child.getTranslationY() + (mOverlap ? 0 : height);
            mDivider.setBounds(child.getLeft(), bottom - height, child.getRight(), bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, mOverlap ? 0 : Math.max(mDivider.getIntrinsicHeight(), 1));
    }
}

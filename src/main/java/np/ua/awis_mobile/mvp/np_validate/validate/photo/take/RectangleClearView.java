/*
 * Draws a rounded rectangle in CLEAR mode so the area inside the given rectangle is erased,
 * cutting a window through the view's own background. Nothing is erased until setClearRect
 * supplies a rectangle, and each call to it triggers a redraw.
 */
package np.ua.awis_mobile.mvp.np_validate.validate.photo.take;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import np.ua.awis_mobile.R;

public class RectangleClearView extends View {

    private final Paint paint = new Paint();
    private RectF rect;
    private int round;

    public RectangleClearView(Context context) {
        this(context, null);
    }

    public RectangleClearView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RectangleClearView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Corner radius in pixels, used for both axes of the rounded corners.
        round = (int) context.getResources().getDimension(R.dimen.padding_12);
    }

    public void setClearRect(RectF rect) {
        // The rectangle is kept by reference, so later changes the caller makes to it show on the
        // next draw.
        this.rect = rect;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rect == null) {
            return;
        }
        canvas.drawRoundRect(rect, round, round, paint);
    }
}

/*
 * Freehand drawing surface: touches build a Path that is previewed over an offscreen ARGB bitmap
 * and drawn permanently into that bitmap when the finger lifts. The bitmap is made at the view's
 * size in onSizeChanged, and clearDrawing reuses the same method to start blank. getBitmap hands
 * that same bitmap to the activity, which passes it to the presenter for upload. Strokes are black
 * and 12 px wide with round caps and joins.
 */
package np.ua.awis_mobile.mvp.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SignatureDrawView extends View {

    /**
     * The stroke in progress only; it is emptied once touchUp has copied it into the bitmap.
     */
    private Path mPath;
    private Paint mPaint;
    private static final float TOUCH_TOLERANCE = 1.f;
    /**
     * Last accepted touch point, used as the control point of the next curve and as the end of the
     * final line.
     */
    private float mX, mY;

    // storage
    private Bitmap mBitmap;
    /**
     * Wraps mBitmap, so anything drawn here changes what getBitmap returns.
     */
    private Canvas mCanvas;
    private Paint mBitmapPaint;

    // view dimensions
    private int mWidth, mHeight;

    public SignatureDrawView(Context context) {
        super(context);
        init(context);
    }

    public SignatureDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SignatureDrawView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public SignatureDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mPath = new Path();

        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(12f);
    }

    // override onSizeChanged
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // your Canvas will draw onto the defined Bitmap
        mWidth = w;
        mHeight = h;
        // Each size change replaces the bitmap with a blank one, so earlier strokes are lost.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw the mPath with the mPaint on the canvas when onDraw
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        canvas.drawPath(mPath, mPaint);
    }

    // when ACTION_DOWN start touch according to the x,y values
    private void touchStart(float x, float y) {
        // Reset drops any leftover path so a new touch never joins the previous stroke.
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    // when ACTION_MOVE move touch according to the x,y values
    private void touchMove(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        // Moves under 1 px on both axes are ignored: from (10,10) to (10.5,10.6) nothing is added
        // and the point stays (10,10).
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Curves through the old point to the midpoint, cut to whole pixels: from (10,10) to
            // (20,15) it ends at (15,12).
            mPath.quadTo(mX, mY, (int) ((x + mX) / 2), (int) ((y + mY) / 2));
            mX = x;
            mY = y;
        }
    }

    // when ACTION_UP stop touch
    private void touchUp() {
        // The closing line runs from the last midpoint to the last accepted point, so the stroke
        // reaches where the finger was.
        mPath.lineTo(mX, mY);
        // commit the path to our offscreen
        mCanvas.drawPath(mPath, mPaint);
        // kill this so we don't double draw
        mPath.reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStart(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touchUp();
                invalidate();
                break;

        }
        // Returning true claims the gesture so that MOVE and UP events keep arriving.
        return true;
    }

    public void clearDrawing() {
        setDrawingCacheEnabled(false);
        // recreate an empty bitmap of the current size
        onSizeChanged(mWidth, mHeight, mWidth, mHeight);
        invalidate();
        setDrawingCacheEnabled(true);
    }

    /**
     * Returns the live bitmap object itself, so any later drawing changes it.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}

/*
 * Fills a rectangle covering a time span on the same 9:00 to 21:00 axis as ClockVerticalLine,
 * using the parent's limits, interval size and padded width. onDraw does not call super.onDraw, so
 * the current-time line is not drawn here. Start and end default to 0, which maps far to the left
 * of the view until they are set.
 */
package np.ua.awis_mobile.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import np.ua.awis_mobile.R;

public class TimePeriodHorizontalLine extends ClockVerticalLine {
    private final Paint mPaint;
    private long mStartInterval;
    private long mEndInterval;

    public TimePeriodHorizontalLine(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public TimePeriodHorizontalLine(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setStartInterval(long startInterval) {
        mStartInterval = startInterval;
    }

    public void setEndInterval(long endInterval) {
        mEndInterval = endInterval;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.primary));
        mPaint.setStrokeWidth(3);

        // Example: a start of 12:00 and an end of 15:00 give 0.25 and 0.5 of the width. Values are
        // not clamped, so times outside the window fall outside the view.
        float startX = (mStartInterval - getLowLimit()) / getIntervalSize() * getWidthView();
        float endX = (mEndInterval - getLowLimit()) / getIntervalSize() * getWidthView();

        canvas.drawRect(startX, 0, endX, getHeightView(), mPaint);
    }
}

/*
 * Draws one vertical line marking the current time on a fixed 9:00 to 21:00 axis for the current
 * day. The constructor computes the axis bounds in epoch milliseconds. onSizeChanged records the
 * drawable size inside padding, and onDraw maps mCurrentTime linearly onto that width.
 * mCurrentTime is only set from outside, for example by ClockTimer, which then invalidates the
 * view. Subclasses reuse the limits, interval size and size getters to place other times on the
 * same axis.
 */
package np.ua.awis_mobile.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.Date;

import np.ua.awis_mobile.R;

public class ClockVerticalLine extends View {
    /**
     * Hours of day in 24-hour form that bound the axis; everything outside them is off the drawn
     * range.
     */
    private final int LOW_HOUR_LIMIT = 9;
    private final int HIGH_OUR_LIMIT = 21;

    private final Paint mPaint;
    private float mHeightView;
    private float mWidthView;

    /**
     * Epoch milliseconds of 9:00 and 21:00 on the day setLimits ran.
     */
    private long mLowLimit;
    private long mHighLimit;
    /**
     * Stays 0 until setCurrentTime is called, and 0 lies outside the window, so nothing is drawn
     * before the first update.
     */
    private long mCurrentTime;
    /**
     * Kept as a float so the division in onDraw yields a fraction rather than truncating to 0 or
     * 1.
     */
    private float mIntervalSize;

    public ClockVerticalLine(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setLimits();
    }

    public ClockVerticalLine(Context context, @Nullable AttributeSet attrs){
        this(context, attrs, 0);
    }

    public float getHeightView() {
        return mHeightView;
    }

    public float getWidthView() {
        return mWidthView;
    }

    public long getLowLimit() {
        return mLowLimit;
    }

    public long getHighLimit() {
        return mHighLimit;
    }

    public float getIntervalSize() {
        return mIntervalSize;
    }

    public void setCurrentTime(long currentTime) {
        mCurrentTime = currentTime;
    }

    /**
     * Called only from the constructor, so the window stays on the day the view was created and is
     * not moved forward at midnight.
     */
    private void setLimits(){
        Calendar calendarCurrent = Calendar.getInstance();
        Date currentTime = new Date();
        calendarCurrent.setTimeInMillis(currentTime.getTime());

        Calendar calendarLow = Calendar.getInstance();
        calendarLow.set(calendarLow.YEAR, calendarCurrent.get(Calendar.YEAR));
        calendarLow.set(calendarLow.MONTH, calendarCurrent.get(Calendar.MONTH));
        calendarLow.set(calendarLow.DATE, calendarCurrent.get(Calendar.DATE));
        calendarLow.set(calendarLow.HOUR_OF_DAY, LOW_HOUR_LIMIT);
        calendarLow.set(calendarLow.MINUTE, 0);
        calendarLow.set(calendarLow.SECOND, 0);
        calendarLow.set(calendarLow.MILLISECOND, 0);
        calendarLow.getTimeInMillis();
        mLowLimit = calendarLow.getTimeInMillis();

        Calendar calendarHigh = Calendar.getInstance();
        calendarHigh.set(calendarHigh.YEAR, calendarCurrent.get(Calendar.YEAR));
        calendarHigh.set(calendarHigh.MONTH, calendarCurrent.get(Calendar.MONTH));
        calendarHigh.set(calendarHigh.DATE, calendarCurrent.get(Calendar.DATE));
        calendarHigh.set(calendarHigh.HOUR_OF_DAY, HIGH_OUR_LIMIT);
        calendarHigh.set(calendarHigh.MINUTE, 0);
        calendarHigh.set(calendarHigh.SECOND, 0);
        calendarHigh.set(calendarHigh.MILLISECOND, 0);
        calendarHigh.getTimeInMillis();
        mHighLimit = calendarHigh.getTimeInMillis();

        // With these limits the interval is 12 hours, that is 43,200,000 ms.
        mIntervalSize = mHighLimit - mLowLimit;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.primary));
        mPaint.setStrokeWidth(3);

        // Times before 9:00 or after 21:00 draw nothing; both bounds are inclusive.
        if(mCurrentTime>=mLowLimit && mCurrentTime<=mHighLimit) {
            // Example: at 15:00 the elapsed time is 6 h of 12 h, which is 0.5, so x is half the
            // padded width.
            float x = (mCurrentTime - mLowLimit) / mIntervalSize * mWidthView;
            canvas.drawLine(x, 0, x, mHeightView, mPaint);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Account for padding
        float xpad = (float) (getPaddingLeft() + getPaddingRight());
        float ypad =  (float)(getPaddingTop() + getPaddingBottom());

        // Width and height exclude padding, so the axis spans only the content area.
        float ww = (float) w - xpad;
        float hh = (float) h - ypad;

        mWidthView = ww;
        mHeightView = hh;

    }
}

/*
 * Refreshes a ClockVerticalLine from a timer. run() executes on the timer's thread and only posts
 * an empty message. The handler then runs on the looper of the thread that built the task, where
 * it stamps the view with the current time and invalidates it so it redraws.
 */
package np.ua.awis_mobile.custom;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.TimerTask;

public class ClockTimer extends TimerTask {
    private WeakRefHandler mHandler;

    private static class WeakRefHandler extends Handler {
        /**
         * The view is held weakly so scheduled ticks do not keep it alive.
         */
        private WeakReference<ClockVerticalLine> mVerticalLineView;

        WeakRefHandler(ClockVerticalLine verticalLineView) {
            mVerticalLineView = new WeakReference<ClockVerticalLine>(verticalLineView);
        }

        @Override
        public void handleMessage(Message msg) {
            ClockVerticalLine verticalLineView = mVerticalLineView.get();
            // Once the view has been collected, ticks do nothing.
            if (verticalLineView != null) {
                verticalLineView.setCurrentTime(new Date().getTime());
                verticalLineView.invalidate();
            }
        }
    }

    public ClockTimer(ClockVerticalLine verticalLineView) {
        mHandler = new WeakRefHandler(verticalLineView);
    }

    @Override
    public void run() {
        mHandler.sendEmptyMessage(0);
    }
}

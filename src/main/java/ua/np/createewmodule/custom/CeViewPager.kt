/*
 * A ViewPager that drops touch gestures where the finger has moved left of where it went down, so
 * only rightward drags reach the pager's own handling. Both onTouchEvent and onInterceptTouchEvent
 * ask isSwipeAllowed first and return false when it refuses. isSwipeAllowed keeps the X of the
 * last ACTION_DOWN in initialXValue, and each later ACTION_MOVE is measured against that stored
 * value.
 */
package ua.np.createewmodule.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class CeViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {
    /**
     * Holds the X of the latest ACTION_DOWN; it stays 0 until the first down arrives.
     */
    private var initialXValue: Float = 0.toFloat()

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (isSwipeAllowed(event)) {
            super.onTouchEvent(event)
        } else false

    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (isSwipeAllowed(event)) {
            super.onInterceptTouchEvent(event)
        } else false
    }

    // Swiping towards the next page (finger moving left) is blocked.
    private fun isSwipeAllowed(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            // The intercept and touch paths can both see the same down, and each time this stores
            // the same X.
            this.initialXValue = event.x
            return true
        }

        if (event.action == MotionEvent.ACTION_MOVE) {
            try {
                val diffX = event.x - this.initialXValue
                // For example, a down at x=300 and a move to x=250 give diffX=-50, so the move is
                // swallowed; a move to x=320 gives 20 and passes.
                if (diffX < 0) {
                    return false
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


        }

        // Up, cancel and every other action go on to the superclass.
        return true
    }

}

/*
 * Stand-in for the com.stanko.tools helpers, written from its caller DocumentPhotoFrameActivity:
 * reports a view's size once it has been laid out.
 */
package com.stanko.tools;

import android.graphics.Point;
import android.view.View;
import android.view.ViewTreeObserver;

public class ViewSizeHelper {
    public interface OnViewSizeListener {
        void onViewSizeReady(View view, Point newSize);
    }

    private ViewSizeHelper() {
    }

    /** Calls the listener once, as soon as the view has a non-zero size. */
    public static void requestViewSize(View view, OnViewSizeListener listener) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            listener.onViewSizeReady(view, new Point(view.getWidth(), view.getHeight()));
            return;
        }
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (view.getWidth() > 0 && view.getHeight() > 0) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    listener.onViewSizeReady(view, new Point(view.getWidth(), view.getHeight()));
                }
            }
        });
    }
}

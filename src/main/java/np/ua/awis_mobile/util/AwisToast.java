/*
 * Wraps one Toast built from text or a string resource. Every overload funnels into
 * makeText(context, text, duration), and the wrapper only shows the toast.
 */
package np.ua.awis_mobile.util;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toast: makeText builds it, show() displays an error or notice, showOK() a success.
 */
public class AwisToast {

    private final Toast mToast;

    private AwisToast(Toast toast) {
        mToast = toast;
    }

    public static AwisToast makeText(Context context, String text) {
        return makeText(context, text, Toast.LENGTH_SHORT);
    }

    public static AwisToast makeText(Context context, String text, int duration) {
        // Any duration other than LENGTH_LONG becomes LENGTH_SHORT, so a raw 3000 still gives a
        // short toast.
        return new AwisToast(Toast.makeText(context, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT));
    }

    public static AwisToast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getString(resId), duration);
    }

    public void show() {
        mToast.show();
    }

    public void showOK() {
        mToast.show();
    }
}

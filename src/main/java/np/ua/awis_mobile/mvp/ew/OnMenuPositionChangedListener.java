/*
 * Callback that reports a menu position and whether it changed.
 */
package np.ua.awis_mobile.mvp.ew;

public interface OnMenuPositionChangedListener {
    void onMenuChangedListener(int position, boolean hasChanged);
}

/*
 * Single-method callback that maps a T to a V, such as a display label.
 */
package np.ua.awis_mobile.ui.presenter;

public interface CallablePresentation<V, T> {
    V call(T param);
}

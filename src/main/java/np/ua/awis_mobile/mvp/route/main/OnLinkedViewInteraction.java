/*
 * Callbacks a host uses to make a list screen refresh or accept an exchange status.
 */
package np.ua.awis_mobile.mvp.route.main;

public interface OnLinkedViewInteraction {

    void updateView();

    void updateExchangeStatus(int status);
}

/*
 * Callbacks from ZebraHelper: a printer was chosen, a printer connection was registered, or an
 * error occurred.
 */
package np.ua.awis_mobile.external_devices.zebra;

import np.ua.awis_mobile.Application;

public interface OnZebraListener {

    void onPrinterSelecting();
    void onRegisterPrinter(Application application);
    void onZebraError();

}

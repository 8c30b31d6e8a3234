/*
 * Adds to ScanView the two calls the loyalty-card presenter makes: returning the customer's data
 * and showing a message dialog.
 */
package np.ua.awis_mobile.ui.scan_loyalty_card;

import np.ua.awis_mobile.ui.scan_ew.ScanView;

interface ScanLoyaltyCardView extends ScanView {
    void finishActivityAndSendResult(String person,String phone,String identification);
    void showMessageDialog(String msg);
}

/*
 * Callbacks a scan presenter uses to set up the input pages, move between them, hide the keyboard,
 * and close the screen with a String or Parcelable result.
 */
package np.ua.awis_mobile.ui.scan_ew;

import android.os.Parcelable;

import np.ua.awis_mobile.ui.base.mvp.BaseMvpView;

public interface ScanView extends BaseMvpView {
    void setToolsMenu(boolean isNeedEnterSum);

    void switchToEnterSum();

    void switchToEnterNumberEw();

    void hideKeyboard();

    <T extends Parcelable> void finishActivityAndSendResult(T result);

    void finishActivityAndSendResult(String result);
}

/*
 * Adds a scan-view callback that gets the scanned values, keyed by number, together with the
 * optional task.
 */
package np.ua.awis_mobile.mvp.scan_ew_cost;

import android.os.Parcelable;

import java.util.HashMap;

import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.ui.scan_ew.ScanView;

interface ScanWithCostView extends ScanView {
    <T extends Parcelable> void finishActivityAndSendResult(
            HashMap<String, T> mapNumbersWithSum, Task task);
}

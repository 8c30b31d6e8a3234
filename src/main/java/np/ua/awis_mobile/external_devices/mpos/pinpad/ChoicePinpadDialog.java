/*
 * Builds a list dialog from the adapter's bonded devices when the dialog is created, and reports
 * the tapped device to a listener set beforehand. The listener also hears when the fragment is
 * destroyed, whether a device was picked or the dialog was cancelled. show adds the fragment under
 * a fixed tag to the activity's fragment manager.
 */
package np.ua.awis_mobile.external_devices.mpos.pinpad;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.R;

/**
 * Lets the user pick the pinpad among the paired Bluetooth devices.
 */
@SuppressLint("MissingPermission")
public class ChoicePinpadDialog extends DialogFragment {

    private static final String TAG = "ChoicePinpadDialog";

    /**
     * The listener is a plain field and is not saved with the fragment state. A fragment instance
     * made by recreation has it null and ignores taps until it is set again.
     */
    private OnMposClickListener mListener;

    public void setListener(OnMposClickListener listener) {
        mListener = listener;
    }

    public void show(AppCompatActivity activity) {
        show(activity.getSupportFragmentManager(), TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth gets an empty list instead of a crash. The bonded set is
        // copied into a list so that a tapped index maps back to its device.
        List<BluetoothDevice> devices = adapter == null ? new ArrayList<>() : new ArrayList<>(adapter.getBondedDevices());
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) {
            BluetoothDevice device = devices.get(i);
            // Devices without a name are shown by their hardware address.
            names[i] = device.getName() != null ? device.getName() : device.getAddress();
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.select_pinpad)
                .setItems(names, (dialog, which) -> {
                    if (mListener != null) {
                        mListener.onMposClick(devices.get(which));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mListener != null) {
            mListener.onDialogDestroyed();
        }
    }

    public interface OnMposClickListener {
        void onMposClick(BluetoothDevice device);

        void onDialogDestroyed();
    }
}

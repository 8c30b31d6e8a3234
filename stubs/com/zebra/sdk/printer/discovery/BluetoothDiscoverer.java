/*
 * Stand-in for the Zebra printer SDK (com.zebra.sdk), written from its caller ZebraHelper. The label
 * printer is a device and is not rebuilt: discovery reports the printers (imaging-class devices, or
 * devices with no class) that Android's BluetoothAdapter has paired, then finishes. As with the SDK,
 * whose results come from Bluetooth's found broadcasts, the handler is called on the main thread.
 */
package com.zebra.sdk.printer.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.zebra.sdk.comm.ConnectionException;

import java.util.Set;

public class BluetoothDiscoverer {
    private BluetoothDiscoverer() {
    }

    public static void findPrinters(Context context, DiscoveryHandler handler) throws ConnectionException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) throw new ConnectionException("No Bluetooth on this device");
        new Handler(context.getMainLooper()).post(() -> {
            Set<BluetoothDevice> bonded;
            try {
                bonded = adapter.getBondedDevices();
            } catch (SecurityException e) {
                handler.discoveryError("No Bluetooth permission");
                return;
            }
            if (bonded != null) {
                for (BluetoothDevice device : bonded) {
                    BluetoothClass type = device.getBluetoothClass();
                    if (type == null || type.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                        handler.foundPrinter(new DiscoveredPrinter(device.getAddress()));
                    }
                }
            }
            handler.discoveryFinished();
        });
    }
}

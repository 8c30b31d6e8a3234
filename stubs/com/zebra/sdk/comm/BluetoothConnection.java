/*
 * Stand-in for the Zebra printer SDK (com.zebra.sdk), written from its caller ZebraHelper. The label
 * printer is a device and is not rebuilt: the connection opens when Bluetooth is on and the address
 * is one of the devices paired with this phone, and then accepts (and discards) what the app writes.
 */
package com.zebra.sdk.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class BluetoothConnection implements Connection {
    private final String mMacAddress;
    private boolean mOpen;
    private long mBytesWritten;

    public BluetoothConnection(String macAddress) {
        mMacAddress = macAddress;
    }

    @Override
    public synchronized void open() throws ConnectionException {
        if (mOpen) return;
        if (mMacAddress == null || !BluetoothAdapter.checkBluetoothAddress(mMacAddress)) {
            throw new ConnectionException("Invalid printer address: " + mMacAddress);
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) throw new ConnectionException("Bluetooth is off");
        boolean paired = false;
        try {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (mMacAddress.equalsIgnoreCase(device.getAddress())) paired = true;
            }
        } catch (SecurityException e) {
            throw new ConnectionException("No Bluetooth permission");
        }
        if (!paired) throw new ConnectionException("Printer " + mMacAddress + " is not paired");
        mOpen = true;
    }

    @Override
    public synchronized void close() throws ConnectionException {
        mOpen = false;
    }

    @Override
    public synchronized void write(byte[] data) throws ConnectionException {
        if (!mOpen) throw new ConnectionException("Connection is not open");
        mBytesWritten += data.length;
    }

    @Override
    public synchronized boolean isConnected() {
        return mOpen;
    }
}

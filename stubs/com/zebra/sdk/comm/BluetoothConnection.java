/*
 * Stand-in for the Zebra printer SDK (com.zebra.sdk), written from its caller ZebraHelper. The label
 * printer is a device and is not rebuilt: the connection opens when Bluetooth is on and the address
 * is one of the devices paired with this phone, and then accepts what the app writes; the printer
 * counts the labels it prints (each ZPL format, ^XA to ^XZ), as its label odometer does.
 */
package com.zebra.sdk.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class BluetoothConnection implements Connection {
    /** The labels each printer has printed, by address. */
    private static final Map<String, Integer> sLabels = new HashMap<>();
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
        int labels = new String(data, StandardCharsets.US_ASCII).split("\\^XZ", -1).length - 1;
        synchronized (sLabels) {
            sLabels.merge(mMacAddress.toUpperCase(), labels, Integer::sum);
        }
    }

    /** The printer's label count (its odometer). */
    public static int labelsPrinted(String macAddress) {
        synchronized (sLabels) {
            return sLabels.getOrDefault(macAddress.toUpperCase(), 0);
        }
    }

    @Override
    public synchronized boolean isConnected() {
        return mOpen;
    }
}

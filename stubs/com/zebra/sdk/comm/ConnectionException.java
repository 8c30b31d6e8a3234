/*
 * Stand-in for the Zebra printer SDK (com.zebra.sdk), written from its caller ZebraHelper. The label
 * printer is a device and is not rebuilt (see BluetoothConnection): a failed connection.
 */
package com.zebra.sdk.comm;

public class ConnectionException extends Exception {
    public ConnectionException(String message) {
        super(message);
    }
}

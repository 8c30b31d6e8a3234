/*
 * Stand-in for the Zebra printer SDK (com.zebra.sdk), written from its caller ZebraHelper. The label
 * printer is a device and is not rebuilt: a connection to it.
 */
package com.zebra.sdk.comm;

public interface Connection {
    void open() throws ConnectionException;

    void close() throws ConnectionException;

    void write(byte[] data) throws ConnectionException;

    boolean isConnected();
}

/*
 * Stand-in for the Zebra printer SDK (com.zebra.sdk), written from its caller ZebraHelper: gives the
 * printer object that talks ZPL over a connection.
 */
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

public class ZebraPrinterFactory {
    private ZebraPrinterFactory() {
    }

    public static ZebraPrinter getInstance(Connection connection) throws ConnectionException {
        if (!connection.isConnected()) throw new ConnectionException("Connection is not open");
        return new ZebraPrinter(connection);
    }
}

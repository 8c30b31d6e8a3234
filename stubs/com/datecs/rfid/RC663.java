/*
 * Stand-in for the Datecs RFID reader library (com.datecs.rfid), written from its caller
 * ua.tallerex.dio.minipos.printer.PrinterManager. The contactless reader is a device and is not
 * rebuilt: this stand-in only keeps whether it is on.
 */
package com.datecs.rfid;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RC663 {
    private final InputStream mIn;
    private final OutputStream mOut;
    private boolean mEnabled;
    private boolean mClosed;

    public RC663(InputStream in, OutputStream out) throws IOException {
        if (in == null || out == null) throw new IOException("No connection to the RFID reader");
        mIn = in;
        mOut = out;
    }

    public synchronized void enable() throws IOException {
        if (mClosed) throw new IOException("RFID reader is closed");
        mEnabled = true;
    }

    public synchronized void close() {
        mEnabled = false;
        mClosed = true;
    }
}

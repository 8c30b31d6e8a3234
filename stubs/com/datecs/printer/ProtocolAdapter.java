/*
 * Stand-in for the Datecs printer library (com.datecs.printer), written from its callers in
 * ua.tallerex.dio.minipos (PrinterManager, MiniPosManager). The printer is a device and is not
 * rebuilt: this stand-in printer does not speak the multiplexed protocol, so isProtocolEnabled()
 * is false and the raw streams go to the Printer; a channel, when asked for, is a view of the
 * raw streams.
 */
package com.datecs.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolAdapter {
    public static final int CHANNEL_PRINTER = 1;
    public static final int CHANNEL_EMSR = 2;
    public static final int CHANNEL_RFID = 3;

    public interface PrinterListener {
        void onThermalHeadStateChanged(boolean overheated);

        void onPaperStateChanged(boolean hasNoPaper);

        void onBatteryStateChanged(boolean lowBattery);
    }

    public class Channel {
        private final int mNumber;
        private boolean mOpen;

        Channel(int number) {
            mNumber = number;
        }

        public InputStream getInputStream() {
            return mIn;
        }

        public OutputStream getOutputStream() {
            return mOut;
        }

        public void open() throws IOException {
            if (!isProtocolEnabled()) throw new IOException("Channel " + mNumber + " needs protocol mode");
            mOpen = true;
        }

        public void close() throws IOException {
            mOpen = false;
        }
    }

    private final InputStream mIn;
    private final OutputStream mOut;
    private PrinterListener mPrinterListener;

    public ProtocolAdapter(InputStream in, OutputStream out) throws IOException {
        if (in == null || out == null) throw new IOException("No connection to the printer");
        mIn = in;
        mOut = out;
    }

    public boolean isProtocolEnabled() {
        return false;
    }

    public Channel getChannel(int number) {
        return new Channel(number);
    }

    public InputStream getRawInputStream() {
        return mIn;
    }

    public OutputStream getRawOutputStream() {
        return mOut;
    }

    public void setPrinterListener(PrinterListener listener) {
        mPrinterListener = listener;
    }
}

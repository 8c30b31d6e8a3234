/*
 * Stand-in for the Datecs encrypted magnetic stripe reader library (com.datecs.emsr), written from
 * its caller ua.tallerex.dio.minipos.printer.PrinterManager. The reader is a device and is not
 * rebuilt: this stand-in keeps its key slots and settings in memory; the streams carry no protocol.
 */
package com.datecs.emsr;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EMSR {
    private static final int KEY_SLOTS = 4;

    public static class KeyInfo {
        private final boolean tampered;
        private final int version;

        KeyInfo(boolean tampered, int version) {
            this.tampered = tampered;
            this.version = version;
        }

        public boolean getTampered() {
            return tampered;
        }

        public int getVersion() {
            return version;
        }
    }

    public static class Information {
        private final String serial;

        Information(String serial) {
            this.serial = serial;
        }

        public String getSerial() {
            return serial;
        }
    }

    private final InputStream mIn;
    private final OutputStream mOut;
    private final byte[][] mKeys = new byte[KEY_SLOTS][];
    private final int[] mKeyVersions = new int[KEY_SLOTS];
    private int mEncryptionType;
    private boolean mEnabled;
    private boolean mClosed;

    /**
     * This stub only keeps the two streams and never reads or writes them, while the real library
     * exchanges commands with the card reader over them; every answer below comes from fields held
     * in memory.
     */
    public EMSR(InputStream in, OutputStream out) throws IOException {
        if (in == null || out == null) throw new IOException("No connection to the card reader");
        mIn = in;
        mOut = out;
    }

    public synchronized KeyInfo getKeyInformation(int slot) throws IOException {
        checkOpen();
        checkSlot(slot);
        // The tamper flag is always false in this stub, and the version only counts loadKey calls
        // for the slot, instead of both being read from the reader.
        return new KeyInfo(false, mKeyVersions[slot]);
    }

    /** Stores a key exchange block: its first byte names the slot the key goes to. */
    public synchronized void loadKey(byte[] keyExchangeBlock) throws IOException {
        checkOpen();
        if (keyExchangeBlock == null || keyExchangeBlock.length < 2) throw new IOException("Invalid key block");
        int slot = keyExchangeBlock[0] & 0xFF;
        checkSlot(slot);
        mKeys[slot] = keyExchangeBlock.clone();
        mKeyVersions[slot]++;
    }

    public synchronized void setEncryptionType(int type) throws IOException {
        checkOpen();
        mEncryptionType = type;
    }

    public synchronized void enable() throws IOException {
        checkOpen();
        mEnabled = true;
    }

    public synchronized Information getInformation() throws IOException {
        checkOpen();
        // This stub returns a fixed serial, where the real call reports the connected reader's own
        // serial.
        return new Information("MS00000001");
    }

    public synchronized void close() {
        mEnabled = false;
        mClosed = true;
    }

    private void checkOpen() throws IOException {
        if (mClosed) throw new IOException("Card reader is closed");
    }

    private static void checkSlot(int slot) throws IOException {
        if (slot < 0 || slot >= KEY_SLOTS) throw new IOException("No key slot " + slot);
    }
}

/*
 * Stand-in for the Datecs pinpad library (com.datecs.pinpad), written from its callers in
 * ua.tallerex.dio.minipos (MiniPosManager, StartTransactionRunnable, MiniPosManagerStartTransactionListener).
 * The pinpad is a device and is not rebuilt: this plain stand-in keeps the pinpad's state in memory
 * and answers the calls minipos makes. The streams carry no protocol; close() closes them.
 *
 * A card transaction runs with one test chip card (PAN 4111111111111111, PIN 1234, online PIN):
 * emv2StartTransaction returns at once and, on the pinpad's event thread, the Emv2Listener is told
 * "present card", then (after the card is inserted) "processing", then onOnlineAuthorisationRequest
 * with TLV tags C2 (CVM: 01 online PIN) and C3 (interface: 01 contact). The listener answers with
 * emv2SetOnlineResult; C2 = 01 (and, when the host sent E6, its tag 8A = "00") approves. Then
 * onTransactionFinish gets a TLV with C1 = 0800 approved, 0400 declined or FFFF aborted; an aborted
 * one also carries C4 = 01xx (no online result: timeout) or 02xx (cancelled).
 * Key material: the stand-in holds no keys; the 16-byte key data a call passes (all zero from
 * minipos) is used as the double-length 3DES key, and an all-zero key elsewhere.
 */
package com.datecs.pinpad;

import com.datecs.barcode.Barcode;
import com.datecs.tlv.BerTlv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Pinpad {

    public interface PinpadListener {
        void onPinpadRelease();
    }

    public interface BarcodeListener {
        void onBarcodeRead();
    }

    public interface Emv2Listener {
        void onUpdateUserInterface(int messageId, int status, int hold);

        void onTransactionFinish(byte[] data);

        void onApplicationSelection(byte[] data);

        void onDCCRequest(byte[] data);

        void onPinRequest(byte[] data);

        void onOnlineAuthorisationRequest(byte[] data);
    }

    // user interface messages
    private static final int MSG_APPROVED = 0x03;
    private static final int MSG_DECLINED = 0x07;
    private static final int MSG_PRESENT_CARD = 0x15;
    private static final int MSG_PROCESSING = 0x16;
    // transaction results (tag C1) and failure kinds (high byte of tag C4)
    private static final int RESULT_APPROVED = 0x0800;
    private static final int RESULT_DECLINED = 0x0400;
    private static final int RESULT_ABORTED = 0xFFFF;
    private static final int FAILURE_TIMEOUT = 0x0100;
    private static final int FAILURE_CANCELED = 0x0200;
    /** Time the cardholder takes to insert the card after "present card". */
    private static final long CARD_INSERT_MILLIS = 500;

    // the test card
    private static final String CARD_PAN = "4111111111111111";
    private static final String CARD_PIN = "1234";

    private static volatile boolean sDebug;

    private final InputStream mIn;
    private final OutputStream mOut;
    private final ExecutorService mEventThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "pinpad-events");
        t.setDaemon(true);
        return t;
    });
    private final SecureRandom mRandom = new SecureRandom();

    private volatile boolean mActive = true;
    private volatile PinpadListener mPinpadListener;
    private volatile BarcodeListener mBarcodeListener;
    private volatile Emv2Listener mEmv2Listener;
    private long mClockOffset;
    private int mEventMask;
    private String mDisplay = "";
    private boolean mKeyboardLocked;
    private byte[] mFirmware;
    private Barcode mBarcode;

    private boolean mEmvInitialized;
    /**
     * Contact configuration, contact CA keys, contactless configuration, contactless CA keys; the
     * device keeps them loaded from one connection to the next.
     */
    private static final byte[][] mEmvConfig = new byte[4][];
    private static final int[] mEmvVersion = new int[4];
    private int mKsnCounter;
    private int mCardAtc;
    private volatile Transaction mTransaction;

    /**
     * This stub only holds the streams for close(); it never reads or writes them, while the real
     * library talks to the pinpad over them, so every answer here comes from memory.
     */
    public Pinpad(InputStream in, OutputStream out) throws IOException {
        if (in == null || out == null) throw new IOException("No connection to the pinpad");
        mIn = in;
        mOut = out;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public void setPinpadListener(PinpadListener listener) {
        mPinpadListener = listener;
    }

    public void setBarcodeListener(BarcodeListener listener) {
        mBarcodeListener = listener;
    }

    public void setEmv2Listener(Emv2Listener listener) {
        mEmv2Listener = listener;
    }

    public boolean isActive() {
        return mActive;
    }

    public synchronized void close() throws IOException {
        mActive = false;
        Transaction t = mTransaction;
        if (t != null) t.canceled = true;
        mEventThread.shutdown();
        try {
            mIn.close();
        } finally {
            mOut.close();
        }
    }

    // ---- system ----

    public synchronized DeviceInfo getIdentification() throws IOException {
        checkActive();
        // The identification strings are fixed in this stub, where the real call reports the
        // connected device's own values.
        return new DeviceInfo("PP00000001", "FW BLUPAD", "1.0.0", "EMV2 APP", "1.0.0", "LD BLUPAD", "3.0.0.0", "1.0.0.0");
    }

    public synchronized HardwareInfo sysGetHardwareInfo() throws IOException {
        checkActive();
        // Battery voltage and charge are fixed in this stub rather than measured on a device, so
        // isLowBattery() is never true for it.
        return new HardwareInfo(4100, 85);
    }

    public synchronized void sysSetDate(Calendar date) throws IOException {
        checkActive();
        mClockOffset = date.getTimeInMillis() - System.currentTimeMillis();
    }

    public synchronized void sysEnableEvents(int mask) throws IOException {
        checkActive();
        mEventMask = mask;
    }

    public synchronized void sysUpdateFirmware(byte[] image) throws IOException {
        checkActive();
        if (image == null || image.length == 0) throw new PinpadException("Invalid firmware image");
        // The image is only kept in memory; no firmware is installed, and nothing in this stub
        // reads it back.
        mFirmware = image.clone();
    }

    /** The pinpad restarts and drops the connection. */
    public synchronized void sysRestart() throws IOException {
        checkActive();
        mActive = false;
        Transaction t = mTransaction;
        if (t != null) t.canceled = true;
        PinpadListener listener = mPinpadListener;
        if (listener != null) mEventThread.execute(listener::onPinpadRelease);
    }

    // ---- user interface ----

    public synchronized void uiDrawString(String text) throws IOException {
        checkActive();
        // The text is only stored; there is no display in this stub.
        mDisplay = text;
    }

    public synchronized void uiKeyboardControl(boolean lock) throws IOException {
        checkActive();
        mKeyboardLocked = lock;
    }

    /**
     * The cardholder enters the card's PIN; returns it as an ISO 9564 format 0 PIN block under 3DES.
     */
    public synchronized byte[] uiVerifyPINOnline(int keyType, int keyIndex, byte[] keyData, int timeout, Object callback)
            throws IOException {
        checkActive();
        // No cardholder enters anything here: this stub ignores keyType, keyIndex, timeout and
        // callback and returns at once, building the PIN block from the fixed test PIN and card
        // number instead of waiting for entry on the keypad.
        if (mTransaction == null) throw new PinpadException("No card");
        String pinField = String.format("%02d", CARD_PIN.length()) + CARD_PIN + "FFFFFFFFFF".substring(0, 14 - CARD_PIN.length());
        String panField = "0000" + CARD_PAN.substring(CARD_PAN.length() - 13, CARD_PAN.length() - 1);
        byte[] pin = hex(pinField);
        byte[] pan = hex(panField);
        for (int i = 0; i < 8; i++) pin[i] ^= pan[i];
        return des(true, keyData, new byte[8], pin);
    }

    // ---- barcode ----

    public synchronized Barcode barGetBarcodeData() throws IOException {
        checkActive();
        // Nothing in this stub ever sets mBarcode, so this call always throws, unlike a pinpad
        // with a scanner that has read a code.
        if (mBarcode == null) throw new PinpadException("No barcode read");
        Barcode b = mBarcode;
        mBarcode = null;
        return b;
    }

    // ---- crypto ----

    /** Key serial number of a new DUKPT transaction key. */
    public synchronized byte[] dukptGenerateKeyOnline(int keyIndex) throws IOException {
        checkActive();
        mKsnCounter = (mKsnCounter + 1) & 0x1FFFFF;
        return new byte[]{(byte) 0xFF, (byte) 0xFF, 0x00, 0x00, 0x00, 0x01, (byte) keyIndex,
                (byte) (mKsnCounter >> 16), (byte) (mKsnCounter >> 8), (byte) mKsnCounter};
    }

    /** 3DES in CBC mode; data is zero-padded to whole blocks when encrypting. */
    public synchronized byte[] crypt3DESCBC(boolean decrypt, int keyIndex, byte[] iv, byte[] keyData, byte[] data)
            throws IOException {
        checkActive();
        if (decrypt && data.length % 8 != 0) throw new PinpadException("Data is not a whole number of blocks");
        // keyIndex is ignored in this stub; the key comes only from keyData through des().
        return des(!decrypt, keyData, iv, data);
    }

    // ---- EMV ----

    public synchronized void emv2Initialize() throws IOException {
        checkActive();
        mEmvInitialized = true;
    }

    public synchronized void emv2Deinitialise() throws IOException {
        checkActive();
        mEmvInitialized = false;
    }

    public synchronized EMV2Info emv2GetInfo() throws IOException {
        requireEmv();
        return new EMV2Info(mEmvVersion[0], mEmvVersion[1], mEmvVersion[2], mEmvVersion[3]);
    }

    public void emv2LoadContactConfiguration(byte[] config) throws IOException {
        loadConfig(0, config);
    }

    public void emv2LoadContactCAPK(byte[] config) throws IOException {
        loadConfig(1, config);
    }

    public void emv2LoadContactlessConfiguration(byte[] config) throws IOException {
        loadConfig(2, config);
    }

    public void emv2LoadContactlessCAPK(byte[] config) throws IOException {
        loadConfig(3, config);
    }

    public synchronized void emv2StartTransaction(int transactionFlags, int accountType, byte[] terminalData, int timeout)
            throws IOException {
        requireEmv();
        if (mTransaction != null) throw new PinpadException("A transaction is in progress");
        Transaction t = new Transaction();
        try {
            for (BerTlv tlv : BerTlv.createList(terminalData)) t.tags.put(tlv.getTag().toIntValue(), tlv.getValue());
        } catch (IllegalArgumentException e) {
            throw new PinpadException("Invalid terminal data");
        }
        if (!t.tags.containsKey(0x9F02)) throw new PinpadException("No amount");
        mTransaction = t;
        mEventThread.execute(() -> runTransaction(t));
    }

    /** The test card holds one application, so only index 0 can be chosen. */
    public synchronized void emv2SelectApplication(int index) throws IOException {
        requireTransaction();
        if (index != 0) throw new PinpadException("No such application");
    }

    public synchronized byte[] emv2GetTagsEncrypted(int[] tags, int format, int keyType, int keyIndex, int packetId)
            throws IOException {
        Transaction t = requireTransaction();
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        plain.write(new byte[]{(byte) (packetId >> 24), (byte) (packetId >> 16), (byte) (packetId >> 8), (byte) packetId}, 0, 4);
        byte[] tlv = tagsOf(t, tags);
        plain.write(tlv, 0, tlv.length);
        // format, keyType and keyIndex are ignored in this stub; only packetId and the requested
        // tags shape the output.
        return des(true, null, new byte[8], plain.toByteArray());
    }

    /** The plain values of the tags the card holds; null when it holds none of them. */
    public synchronized byte[] emv2GetTagsPlain(int[] tags) throws IOException {
        Transaction t = requireTransaction();
        byte[] tlv = tagsOf(t, tags);
        return tlv.length == 0 ? null : tlv;
    }

    public synchronized void emv2SetOnlineResult(byte[] result) throws IOException {
        Transaction t = requireTransaction();
        if (!t.awaitingOnline) throw new PinpadException("No online authorisation requested");
        if (BerTlv.find(result, 0xC2) == null) throw new PinpadException("Invalid online result");
        t.onlineResult = result.clone();
    }

    public synchronized void emv2CancelTransaction() throws IOException {
        checkActive();
        Transaction t = mTransaction;
        if (t != null) t.canceled = true;
    }

    // ---- the card transaction, run on the event thread ----

    private void runTransaction(Transaction t) {
        Emv2Listener listener = mEmv2Listener;
        try {
            if (listener == null) return;
            listener.onUpdateUserInterface(MSG_PRESENT_CARD, 0, 0);
            // No card is detected in this stub: the fixed pause is treated as the cardholder
            // inserting the one test card, and the transaction goes on unless it was cancelled or
            // the pinpad closed meanwhile.
            Thread.sleep(CARD_INSERT_MILLIS);
            if (t.canceled || !mActive) {
                finish(listener, t, RESULT_ABORTED, FAILURE_CANCELED);
                return;
            }
            synchronized (this) {
                readCard(t);
                t.awaitingOnline = true;
            }
            listener.onUpdateUserInterface(MSG_PROCESSING, 0, 0);
            List<BerTlv> request = new ArrayList<>();
            request.add(new BerTlv(0xC2, "01"));
            request.add(new BerTlv(0xC3, "01"));
            request.add(new BerTlv(0x9F02, t.tags.get(0x9F02)));
            request.add(new BerTlv(0x5F2A, t.tags.get(0x5F2A)));
            listener.onOnlineAuthorisationRequest(BerTlv.listToByteArray(request));
            synchronized (this) {
                t.awaitingOnline = false;
            }
            if (t.canceled) {
                finish(listener, t, RESULT_ABORTED, FAILURE_CANCELED);
            } else if (t.onlineResult == null) {
                finish(listener, t, RESULT_ABORTED, FAILURE_TIMEOUT);
            } else if (isApproved(t.onlineResult)) {
                listener.onUpdateUserInterface(MSG_APPROVED, 0, 0);
                finish(listener, t, RESULT_APPROVED, -1);
            } else {
                listener.onUpdateUserInterface(MSG_DECLINED, 0, 0);
                finish(listener, t, RESULT_DECLINED, -1);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            synchronized (this) {
                if (mTransaction == t) mTransaction = null;
            }
        }
    }

    private static boolean isApproved(byte[] onlineResult) {
        BerTlv decision = BerTlv.find(onlineResult, 0xC2);
        if (decision == null || decision.getValueInt() != 1) return false;
        BerTlv responseCode = BerTlv.find(onlineResult, 0x8A);
        return responseCode == null || "3030".equals(responseCode.getValueHexString());
    }

    private void finish(Emv2Listener listener, Transaction t, int result, int failure) {
        List<BerTlv> data = new ArrayList<>();
        data.add(new BerTlv(0xC1, new byte[]{(byte) (result >> 8), (byte) result}));
        if (failure >= 0) data.add(new BerTlv(0xC4, new byte[]{(byte) (failure >> 8), (byte) failure}));
        byte[] cryptogram = t.tags.get(0x9F26);
        if (result == RESULT_APPROVED && cryptogram != null) {
            data.add(new BerTlv(0x9F27, "40"));
            data.add(new BerTlv(0x9F26, cryptogram));
        }
        synchronized (this) {
            if (mTransaction == t) mTransaction = null;
        }
        listener.onTransactionFinish(BerTlv.listToByteArray(data));
    }

    /** The card's data and the terminal's data for this transaction. */
    private void readCard(Transaction t) {
        Map<Integer, byte[]> tags = t.tags;
        Date now = new Date(System.currentTimeMillis() + mClockOffset);
        mCardAtc = (mCardAtc + 1) & 0xFFFF;
        byte[] unpredictable = new byte[4];
        mRandom.nextBytes(unpredictable);
        // The card data are fixed test values in this stub rather than read from an inserted card;
        // only the date, time, transaction counter and random number change between transactions.
        tags.put(0x5A, hex(CARD_PAN));
        tags.put(0x5F24, hex("281231"));
        tags.put(0x5F34, hex("01"));
        tags.put(0x57, hex(CARD_PAN + "D2812201000000000F"));
        tags.put(0x5F20, "TEST/CARDHOLDER".getBytes(StandardCharsets.US_ASCII));
        tags.put(0x82, hex("1800"));
        tags.put(0x84, hex("A0000000031010"));
        tags.put(0x8E, hex("000000000000000042031E031F00"));
        tags.put(0x9F07, hex("FF00"));
        tags.put(0x9F0D, hex("F040008800"));
        tags.put(0x9F0E, hex("0010000000"));
        tags.put(0x9F0F, hex("F040009800"));
        tags.put(0x9F10, hex("06010A03A00000"));
        tags.put(0x95, hex("0000008000"));
        tags.put(0x9A, hex(new SimpleDateFormat("yyMMdd", Locale.ROOT).format(now)));
        tags.put(0x9F21, hex(new SimpleDateFormat("HHmmss", Locale.ROOT).format(now)));
        tags.put(0x9F1A, hex("0804"));
        tags.put(0x9F03, hex("000000000000"));
        tags.put(0x9F34, hex("420300"));
        tags.put(0x9F36, new byte[]{(byte) (mCardAtc >> 8), (byte) mCardAtc});
        tags.put(0x9F37, unpredictable);
        tags.put(0x9F27, hex("80"));
        // application cryptogram (ARQC): the last 3DES-CBC block over the transaction data
        ByteArrayOutputStream mac = new ByteArrayOutputStream();
        for (int tag : new int[]{0x9F02, 0x9F03, 0x9F1A, 0x95, 0x5F2A, 0x9A, 0x9C, 0x9F37, 0x82, 0x9F36}) {
            byte[] v = tags.get(tag);
            if (v != null) mac.write(v, 0, v.length);
        }
        try {
            byte[] enc = des(true, null, new byte[8], mac.toByteArray());
            byte[] ac = new byte[8];
            System.arraycopy(enc, enc.length - 8, ac, 0, 8);
            tags.put(0x9F26, ac);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers ----

    private void loadConfig(int which, byte[] config) throws IOException {
        synchronized (this) {
            requireEmv();
            try {
                if (config == null || BerTlv.createList(config).isEmpty()) throw new IllegalArgumentException();
            } catch (IllegalArgumentException e) {
                throw new PinpadException("Invalid EMV configuration");
            }
            mEmvConfig[which] = config.clone();
            mEmvVersion[which]++;
        }
    }

    private static byte[] tagsOf(Transaction t, int[] tags) {
        List<BerTlv> list = new ArrayList<>();
        for (int tag : tags) {
            byte[] v = t.tags.get(tag);
            if (v != null) list.add(new BerTlv(tag, v));
        }
        return BerTlv.listToByteArray(list);
    }

    private static byte[] des(boolean encrypt, byte[] keyData, byte[] iv, byte[] data) throws IOException {
        byte[] key = new byte[24];
        if (keyData != null && keyData.length == 16) {
            System.arraycopy(keyData, 0, key, 0, 16);
            System.arraycopy(keyData, 0, key, 16, 8);
        }
        byte[] input = data;
        if (data.length % 8 != 0 || data.length == 0) {
            input = new byte[(data.length / 8 + 1) * 8];
            System.arraycopy(data, 0, input, 0, data.length);
        }
        try {
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"),
                    new IvParameterSpec(iv == null || iv.length != 8 ? new byte[8] : iv));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new PinpadException("Crypto error: " + e.getMessage());
        }
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private void checkActive() throws IOException {
        if (!mActive) throw new IOException("Pinpad is not connected");
    }

    private void requireEmv() throws IOException {
        checkActive();
        if (!mEmvInitialized) throw new PinpadException("EMV engine is not initialised");
    }

    private Transaction requireTransaction() throws IOException {
        checkActive();
        Transaction t = mTransaction;
        if (t == null) throw new PinpadException("No transaction");
        return t;
    }

    private static final class Transaction {
        final Map<Integer, byte[]> tags = new LinkedHashMap<>();
        volatile boolean canceled;
        volatile boolean awaitingOnline;
        volatile byte[] onlineResult;
    }
}

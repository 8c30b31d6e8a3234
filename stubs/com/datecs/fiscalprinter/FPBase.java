/*
 * Stand-in for the Datecs fiscal printer library (com.datecs.fiscalprinter), written from its callers
 * (Exellio350, MrroHelper). The fiscal printer is a device and is not rebuilt: this class keeps a
 * small fiscal-printer state in memory and answers each command given to customCommand from it, in
 * the comma-separated reply format Exellio350 reads. The Bluetooth streams carry no protocol here;
 * close() closes them.
 *
 * Fiscal memory (serial number, clock, article (PLU) table, receipt and document counters, last
 * receipt) belongs to the one printer this process talks to, so it outlives a connection. A receipt
 * left open when the connection ends is dropped with it. After each command the six status bytes
 * mSB are all zero on success; a refused command sets one bit and CHECK_STATUS turns it into a
 * FiscalPrinterException:
 *   byte 0 bit 0x01 syntax error in the data, 0x02 unknown command, 0x20 general error
 *   (unknown article, wrong operator password); byte 1 bit 0x01 sum overflow, 0x02 command not
 *   allowed now (e.g. a sale or payment with no open fiscal receipt, closing an unpaid receipt).
 */
package com.datecs.fiscalprinter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class FPBase {
    private static final String OPERATOR_PASSWORD = "0000";
    private static final int MAX_TEXT = 42;
    private static final long MAX_SUM = 99_999_999_99L; // in kopecks
    private static final Pattern MONEY = Pattern.compile("\\d{1,9}(\\.\\d{1,2})?");
    private static final Pattern PERCENT = Pattern.compile("-?\\d{1,2}(\\.\\d{1,2})?");
    private static final String DATE_FORMAT = "dd-MM-yy HH:mm:ss";

    /** The printer's fiscal memory, shared by every connection of this process. */
    private static final Memory MEMORY = new Memory();

    /** Status bytes of the last command. */
    protected byte[] mSB = new byte[6];

    private final InputStream mIn;
    private final OutputStream mOut;
    private final int mCodepage;
    private boolean mChkInputParams;
    private boolean mAutoCutInputParams;
    private int mLanguageIndex;
    private boolean mClosed;

    private Receipt mReceipt;
    private String mFont = "1";

    /**
     * The streams are only held so close() can close them; no command is ever sent over them in
     * this stub.
     */
    public FPBase(InputStream in, OutputStream out, int codepage) throws IOException {
        if (in == null || out == null) throw new IOException("No connection to the fiscal printer");
        mIn = in;
        mOut = out;
        mCodepage = codepage;
        // The printer answers once its Bluetooth link is up, which takes a device a moment.
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    protected void INIT(boolean chkInputParams, boolean autoCutInputParams) throws IOException {
        mChkInputParams = chkInputParams;
        mAutoCutInputParams = autoCutInputParams;
    }

    protected void CHECK_STATUS() throws FiscalPrinterException {
        for (byte b : mSB) {
            if (b != 0) throw new FiscalPrinterException("Fiscal printer error", mSB);
        }
    }

    public void setChkInputParams(boolean chkInputParams) {
        mChkInputParams = chkInputParams;
    }

    public boolean getChkInputParams() {
        return mChkInputParams;
    }

    public void setAutoCutInputParams(boolean autoCutInputParams) {
        mAutoCutInputParams = autoCutInputParams;
    }

    public boolean getAutoCutInputParams() {
        return mAutoCutInputParams;
    }

    public void setLanguageIndex(int languageIndex) {
        mLanguageIndex = languageIndex;
    }

    public synchronized void close() throws IOException {
        mClosed = true;
        mReceipt = null;
        try {
            mIn.close();
        } finally {
            mOut.close();
        }
    }

    /**
     * Runs one printer command and returns its reply; the status bytes are checked afterwards.
     */
    public synchronized String customCommand(int cmd, String data) throws IOException {
        if (mClosed) throw new IOException("The connection to the fiscal printer is closed");
        Arrays.fill(mSB, (byte) 0);
        String reply;
        synchronized (MEMORY) {
            try {
                // This stub sends nothing to a device and prints nothing: execute answers each
                // command from the in-memory printer state, where the real library writes the
                // command to the printer and reads its reply.
                reply = execute(cmd, data == null ? "" : data);
            } catch (Refused e) {
                mSB[e.index] |= e.bit;
                reply = "";
            }
        }
        CHECK_STATUS();
        return reply;
    }

    /** Splits text at each occurrence of any of the delimiters; empty fields are kept. */
    public String[] split(String text, String[] delimiters) {
        if (text == null) return null;
        List<String> parts = new ArrayList<>();
        int start = 0;
        int i = 0;
        scan:
        while (i < text.length()) {
            for (String d : delimiters) {
                if (!d.isEmpty() && text.startsWith(d, i)) {
                    parts.add(text.substring(start, i));
                    i += d.length();
                    start = i;
                    continue scan;
                }
            }
            i++;
        }
        parts.add(text.substring(start));
        return parts.toArray(new String[0]);
    }

    public double toDouble(String value) {
        return Double.parseDouble(value.trim());
    }

    public int toInt(String value) {
        return Integer.parseInt(value.trim());
    }

    public boolean notDbl(String value) {
        try {
            Double.parseDouble(value.trim());
            return false;
        } catch (RuntimeException e) {
            return true;
        }
    }

    // ---- the device ----

    private String execute(int cmd, String data) throws Refused {
        switch (cmd) {
            case 0x3D: return setClock(data);
            // The time reported here is the host clock shifted by the offset setClock stored, not
            // a clock read from a printer.
            case 0x3E: return new SimpleDateFormat(DATE_FORMAT, Locale.ROOT).format(now());
            case 0x5A: return diagnostics(data);
            case 0x4A: return "P"; // clear the print buffer: nothing is kept between commands
            case 0x2B: return font(data);
            case 0x30: return openFiscal(data);
            case 0x6B: return article(data);
            case 0x3A: return registerSale(data);
            case 0x35: return pay(data);
            case 0x36: return fiscalText(data);
            case 0x38: return closeFiscal();
            case 0x7A: return lastReceiptInfo(data);
            case 0x71: return String.valueOf(MEMORY.receipts);
            case 0x26: return openNonFiscal();
            case 0x58: return barcode(data);
            case 0x2A: return nonFiscalText(data);
            case 0x27: return closeNonFiscal();
            case 0x47: return zeroReceipt();
            case 0x6D: return copyOfLastReceipt();
            default: throw new Refused(Refused.UNKNOWN_COMMAND);
        }
    }

    private String setClock(String data) throws Refused {
        if (mReceipt != null) throw new Refused(Refused.NOT_ALLOWED);
        Date date = parseDate(data.trim(), DATE_FORMAT);
        if (date == null) date = parseDate(data.trim(), "dd-MM-yy HH:mm");
        if (date == null) throw new Refused(Refused.SYNTAX);
        MEMORY.clockOffset = date.getTime() - System.currentTimeMillis();
        return "P";
    }

    private String diagnostics(String data) throws Refused {
        String firmware = "1.00";
        // Firmware version, date, time, switches and country are fixed values in this stub, and
        // the checksum is computed from those strings, instead of all being read from the printer.
        String firmwareDate = "01Jan24";
        String firmwareTime = "1200";
        String checksum = String.format(Locale.ROOT, "%04X", (firmware + firmwareDate + firmwareTime).hashCode() & 0xFFFF);
        String switches = "00000000";
        String country = "0";
        if (data.equals("1")) {
            return firmware + " " + firmwareDate + " " + firmwareTime + "," + checksum + "," + switches + ","
                    + country + "," + MEMORY.serialNumber + "," + MEMORY.fiscalNumber;
        }
        if (data.equals("#")) {
            return firmware + "," + firmwareDate + "," + firmwareTime + "," + checksum + "," + switches + ","
                    + country + "," + mCodepage + "," + MEMORY.serialNumber + "," + MEMORY.fiscalNumber;
        }
        throw new Refused(Refused.SYNTAX);
    }

    private String font(String data) throws Refused {
        switch (data) {
            case "F1":
            case "F2":
                mFont = data.substring(1);
                return "P";
            case "IF":
                return mFont;
            case "IN":
                return "0"; // the standard character set, 36 characters to an article name
            default:
                throw new Refused(Refused.SYNTAX);
        }
    }

    private String openFiscal(String data) throws Refused {
        String[] p = data.split(",", -1);
        if (p.length != 3 || !p[0].matches("\\d{1,2}") || !p[1].matches("\\d{4,8}") || !p[2].matches("\\d{1,5}")) {
            throw new Refused(Refused.SYNTAX);
        }
        if (!p[1].equals(OPERATOR_PASSWORD)) throw new Refused(Refused.GENERAL);
        if (mReceipt != null) throw new Refused(Refused.NOT_ALLOWED);
        MEMORY.documents++;
        mReceipt = new Receipt(true, MEMORY.receipts + 1, MEMORY.documents);
        return mReceipt.number + "," + mReceipt.document;
    }

    private String article(String data) throws Refused {
        if (data.startsWith("R") && data.length() > 1) {
            Article a = MEMORY.articles.get(data.substring(1));
            if (a == null) return "F";
            return "P," + a.plu + "," + a.taxGroup + "," + a.group + "," + money(a.price) + "," + money(a.total)
                    + "," + a.sold + ",0," + a.name;
        }
        if (data.startsWith("P") && data.length() > 2) {
            String group = data.substring(1, 2);
            String[] p = data.substring(2).split(",", 5);
            if (p.length != 5 || p[0].isEmpty() || !p[1].matches("\\d{1,2}") || !MONEY.matcher(p[2]).matches()
                    || p[4].isEmpty()) {
                throw new Refused(Refused.SYNTAX);
            }
            int taxGroup = Integer.parseInt(p[1]);
            if (taxGroup < 1) throw new Refused(Refused.SYNTAX);
            if (!p[3].equals(OPERATOR_PASSWORD)) throw new Refused(Refused.GENERAL);
            Article a = MEMORY.articles.get(p[0]);
            if (a == null) {
                a = new Article(p[0]);
                MEMORY.articles.put(a.plu, a);
            }
            a.group = group;
            a.taxGroup = taxGroup;
            a.price = parseMoney(p[2]);
            a.name = p[4];
            return "P";
        }
        throw new Refused(Refused.SYNTAX);
    }

    private String registerSale(String data) throws Refused {
        Receipt r = openFiscalReceipt();
        if (r.paid > 0) throw new Refused(Refused.NOT_ALLOWED);
        int hash = data.indexOf('#');
        if (hash <= 0) throw new Refused(Refused.SYNTAX);
        Article a = MEMORY.articles.get(data.substring(0, hash));
        String[] p = data.substring(hash + 1).split(",", -1);
        if (p.length > 2 || !MONEY.matcher(p[0]).matches()) throw new Refused(Refused.SYNTAX);
        if (a == null) throw new Refused(Refused.GENERAL);
        long amount = parseMoney(p[0]);
        if (p.length == 2) {
            if (!PERCENT.matcher(p[1]).matches()) throw new Refused(Refused.SYNTAX);
            double percent = Double.parseDouble(p[1]);
            if (percent < -99 || percent > 99) throw new Refused(Refused.SYNTAX);
            amount = Math.round(amount * (100 + percent) / 100);
        }
        if (r.total + amount > MAX_SUM) throw new Refused(Refused.OVERFLOW);
        r.total += amount;
        r.lines.add(a.name + " " + money(amount));
        a.total += amount;
        a.sold++;
        return "P";
    }

    private String pay(String data) throws Refused {
        Receipt r = openFiscalReceipt();
        if (data.length() < 2 || data.charAt(0) != '\t' || "PNCDIJK".indexOf(data.charAt(1)) < 0) {
            throw new Refused(Refused.SYNTAX);
        }
        if (r.total == 0) throw new Refused(Refused.NOT_ALLOWED);
        String sum = data.substring(2);
        long amount;
        if (sum.isEmpty()) {
            amount = Math.max(r.total - r.paid, 0);
        } else if (MONEY.matcher(sum).matches()) {
            amount = parseMoney(sum);
        } else {
            throw new Refused(Refused.SYNTAX);
        }
        r.paid += amount;
        r.lines.add("PAYMENT " + data.charAt(1) + " " + money(amount));
        return r.paid < r.total ? "R" + money(r.total - r.paid) : "D" + money(r.paid - r.total);
    }

    private String fiscalText(String data) throws Refused {
        Receipt r = openFiscalReceipt();
        if (data.isEmpty() || data.length() > MAX_TEXT) throw new Refused(Refused.SYNTAX);
        r.lines.add(data);
        return "P";
    }

    private String closeFiscal() throws Refused {
        Receipt r = openFiscalReceipt();
        if (r.total == 0 || r.paid < r.total) throw new Refused(Refused.NOT_ALLOWED);
        MEMORY.receipts = r.number;
        r.closedAt = now();
        MEMORY.last = r;
        mReceipt = null;
        return r.number + "," + r.document;
    }

    private String lastReceiptInfo(String data) throws Refused {
        if (!data.isEmpty() && !data.startsWith("N")) throw new Refused(Refused.SYNTAX);
        Receipt last = MEMORY.last;
        if (last == null) return "P,0,,0.00,";
        return "P," + last.number + "," + new SimpleDateFormat(DATE_FORMAT, Locale.ROOT).format(last.closedAt) + ","
                + money(last.total) + "," + last.document;
    }

    private String openNonFiscal() throws Refused {
        if (mReceipt != null) throw new Refused(Refused.NOT_ALLOWED);
        MEMORY.documents++;
        mReceipt = new Receipt(false, 0, MEMORY.documents);
        return MEMORY.receipts + "," + mReceipt.document;
    }

    private String barcode(String data) throws Refused {
        if (mReceipt == null) throw new Refused(Refused.NOT_ALLOWED);
        String[] p = data.split(",", 2);
        if (p.length != 2 || !p[0].matches("\\d")) throw new Refused(Refused.SYNTAX);
        mReceipt.lines.add("[barcode " + p[0] + "] " + p[1]);
        return "P";
    }

    private String nonFiscalText(String data) throws Refused {
        if (mReceipt == null || mReceipt.fiscal) throw new Refused(Refused.NOT_ALLOWED);
        if (data.length() > MAX_TEXT) throw new Refused(Refused.SYNTAX);
        mReceipt.lines.add(data);
        return "P";
    }

    private String closeNonFiscal() throws Refused {
        if (mReceipt == null || mReceipt.fiscal) throw new Refused(Refused.NOT_ALLOWED);
        Receipt r = mReceipt;
        mReceipt = null;
        return MEMORY.receipts + "," + r.document;
    }

    private String zeroReceipt() throws Refused {
        if (mReceipt != null) throw new Refused(Refused.NOT_ALLOWED);
        MEMORY.documents++;
        MEMORY.receipts++;
        Receipt r = new Receipt(true, MEMORY.receipts, MEMORY.documents);
        r.closedAt = now();
        MEMORY.last = r;
        return r.number + "," + r.document;
    }

    private String copyOfLastReceipt() throws Refused {
        if (mReceipt != null || MEMORY.last == null) throw new Refused(Refused.NOT_ALLOWED);
        // No copy is printed in this stub; the only effect is the bumped document counter.
        MEMORY.documents++;
        return "P";
    }

    private Receipt openFiscalReceipt() throws Refused {
        if (mReceipt == null || !mReceipt.fiscal) throw new Refused(Refused.NOT_ALLOWED);
        return mReceipt;
    }

    private static Date now() {
        return new Date(System.currentTimeMillis() + MEMORY.clockOffset);
    }

    private static Date parseDate(String text, String format) {
        SimpleDateFormat f = new SimpleDateFormat(format, Locale.ROOT);
        f.setLenient(false);
        try {
            return f.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static long parseMoney(String text) {
        String[] p = text.split("\\.");
        long cents = Long.parseLong(p[0]) * 100;
        if (p.length == 2) cents += Long.parseLong((p[1] + "0").substring(0, 2));
        return cents;
    }

    private static String money(long cents) {
        return String.format(Locale.ROOT, "%d.%02d", cents / 100, cents % 100);
    }

    private static final class Memory {
        /**
         * Serial and fiscal numbers are fixed in this stub rather than read from the printer's
         * fiscal memory.
         */
        final String serialNumber = "FP00000001";
        final String fiscalNumber = "3000000001";
        final Map<String, Article> articles = new HashMap<>();
        long clockOffset;
        int receipts;
        int documents;
        Receipt last;
    }

    private static final class Article {
        final String plu;
        String group;
        int taxGroup;
        long price;
        String name;
        long total;
        int sold;

        Article(String plu) {
            this.plu = plu;
        }
    }

    private static final class Receipt {
        final boolean fiscal;
        final int number;
        final int document;
        final List<String> lines = new ArrayList<>();
        long total;
        long paid;
        Date closedAt;

        Receipt(boolean fiscal, int number, int document) {
            this.fiscal = fiscal;
            this.number = number;
            this.document = document;
        }
    }

    /** A command the printer refuses: the status bit it sets. */
    private static final class Refused extends Exception {
        static final int[] SYNTAX = {0, 0x01};
        static final int[] UNKNOWN_COMMAND = {0, 0x02};
        static final int[] GENERAL = {0, 0x20};
        static final int[] OVERFLOW = {1, 0x01};
        static final int[] NOT_ALLOWED = {1, 0x02};

        final int index;
        final byte bit;

        Refused(int[] status) {
            super(null, null, false, false);
            index = status[0];
            bit = (byte) status[1];
        }
    }
}

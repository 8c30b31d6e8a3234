/*
 * Stand-in for the Datecs TLV library (com.datecs.tlv), written from its callers in
 * ua.tallerex.dio.minipos: BER-TLV encoding and decoding (tag, definite length, value).
 */
package com.datecs.tlv;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class BerTlv {
    private final Tag tag;
    private final byte[] value;

    /** A TLV whose value is given as hex, e.g. new BerTlv(0x9C, "00"). */
    public BerTlv(int tag, String hexValue) {
        this(new Tag(tag), fromHex(hexValue));
    }

    public BerTlv(int tag, byte[] value) {
        this(new Tag(tag), value);
    }

    public BerTlv(Tag tag, byte[] value) {
        this.tag = tag;
        this.value = value == null ? new byte[0] : value.clone();
    }

    public Tag getTag() {
        return tag;
    }

    public byte[] getValue() {
        return value.clone();
    }

    public String getValueHexString() {
        return toHex(value);
    }

    /** The value read as a big-endian unsigned number (at most four bytes are meaningful). */
    public int getValueInt() {
        int v = 0;
        for (byte b : value) v = (v << 8) | (b & 0xFF);
        return v;
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] t = tag.getBytes();
        out.write(t, 0, t.length);
        int len = value.length;
        if (len < 0x80) {
            out.write(len);
        } else {
            byte[] l = minimalBytes(len);
            out.write(0x80 | l.length);
            out.write(l, 0, l.length);
        }
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    /** Decodes consecutive TLVs; throws IllegalArgumentException when the data is not BER-TLV. */
    public static List<BerTlv> createList(byte[] data) {
        List<BerTlv> list = new ArrayList<>();
        int pos = 0;
        while (pos < data.length) {
            int start = pos;
            if ((data[pos++] & 0x1F) == 0x1F) {
                while (pos < data.length && (data[pos] & 0x80) != 0) pos++;
                pos++;
            }
            if (pos >= data.length) throw new IllegalArgumentException("Truncated TLV");
            byte[] tagBytes = new byte[pos - start];
            System.arraycopy(data, start, tagBytes, 0, tagBytes.length);
            int len = data[pos++] & 0xFF;
            if (len > 0x80) {
                int n = len & 0x7F;
                if (n > 3 || pos + n > data.length) throw new IllegalArgumentException("Invalid TLV length");
                len = 0;
                for (int i = 0; i < n; i++) len = (len << 8) | (data[pos++] & 0xFF);
            } else if (len == 0x80) {
                throw new IllegalArgumentException("Indefinite TLV length");
            }
            if (pos + len > data.length) throw new IllegalArgumentException("Truncated TLV value");
            byte[] value = new byte[len];
            System.arraycopy(data, pos, value, 0, len);
            pos += len;
            list.add(new BerTlv(new Tag(tagBytes), value));
        }
        return list;
    }

    /**
     * The first TLV with the tag, looking inside constructed TLVs too; null when there is none or
     * the data does not decode.
     */
    public static BerTlv find(byte[] data, int tag) {
        if (data == null) return null;
        List<BerTlv> list;
        try {
            list = createList(data);
        } catch (IllegalArgumentException e) {
            return null;
        }
        for (BerTlv tlv : list) {
            if (tlv.tag.toIntValue() == tag) return tlv;
            if (tlv.tag.isConstructed()) {
                BerTlv inner = find(tlv.value, tag);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    public static byte[] listToByteArray(List<BerTlv> list) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (BerTlv tlv : list) {
            byte[] b = tlv.toByteArray();
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    static byte[] fromHex(String hex) {
        if (hex.length() % 2 != 0) throw new IllegalArgumentException("Odd hex length: " + hex);
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) throw new IllegalArgumentException("Not hex: " + hex);
            b[i] = (byte) (hi << 4 | lo);
        }
        return b;
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
                .append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
        return sb.toString();
    }

    static byte[] minimalBytes(int value) {
        int n = 1;
        while (n < 4 && (value >>> (8 * n)) != 0) n++;
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (value >>> (8 * (n - 1 - i)));
        return b;
    }
}

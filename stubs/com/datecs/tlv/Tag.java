/*
 * Stand-in for the Datecs TLV library (com.datecs.tlv), written from its callers in
 * ua.tallerex.dio.minipos: a BER-TLV tag (one or more bytes, held as an int).
 */
package com.datecs.tlv;

public class Tag {
    private final byte[] bytes;

    /** A tag from its hex form, e.g. "9F02". */
    public Tag(String hex) {
        this(BerTlv.fromHex(hex.trim()));
    }

    public Tag(int value) {
        this(BerTlv.minimalBytes(value));
    }

    Tag(byte[] bytes) {
        if (bytes.length == 0 || bytes.length > 4) throw new IllegalArgumentException("Invalid tag");
        this.bytes = bytes.clone();
    }

    /** Bit 6 of the first byte marks a tag whose value is itself a list of TLVs. */
    public boolean isConstructed() {
        return (bytes[0] & 0x20) != 0;
    }

    public int toIntValue() {
        int v = 0;
        for (byte b : bytes) v = (v << 8) | (b & 0xFF);
        return v;
    }

    byte[] getBytes() {
        return bytes.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Tag && ((Tag) o).toIntValue() == toIntValue();
    }

    @Override
    public int hashCode() {
        return toIntValue();
    }

    @Override
    public String toString() {
        return BerTlv.toHex(bytes);
    }
}

/*
 * Stand-in for the Datecs fiscal printer library (com.datecs.fiscalprinter), written from its callers
 * (Exellio350, MrroHelper). The device is not rebuilt: see FPBase. This is the error a command ends
 * with when the printer reports a set status bit; it carries the six status bytes.
 */
package com.datecs.fiscalprinter;

import java.io.IOException;

public class FiscalPrinterException extends IOException {
    private final byte[] statusBytes;

    public FiscalPrinterException(String message, byte[] statusBytes) {
        super(message);
        this.statusBytes = statusBytes == null ? new byte[0] : statusBytes.clone();
    }

    public byte[] getStatusBytes() {
        return statusBytes.clone();
    }
}

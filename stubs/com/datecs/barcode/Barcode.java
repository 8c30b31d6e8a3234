/*
 * Stand-in for the Datecs barcode library (com.datecs.barcode), written from its callers in
 * ua.tallerex.dio.minipos: a barcode read by the pinpad's scanner.
 */
package com.datecs.barcode;

public class Barcode {
    private final String type;
    private final String data;

    public Barcode(String type, String data) {
        this.type = type;
        this.data = data;
    }

    public String getTypeString() {
        return type;
    }

    public String getDataString() {
        return data;
    }
}

/*
 * Stand-in for the Datecs fiscal printer library (com.datecs.fiscalprinter), written from its callers
 * (Exellio350, MrroHelper). The device is not rebuilt: see FPBase. A reply read into named fields.
 */
package com.datecs.fiscalprinter;

import java.util.HashMap;
import java.util.Map;

public class FiscalResponse {
    private final Map<String, String> fields;

    public FiscalResponse(int size) {
        fields = new HashMap<>(Math.max(size, 1));
    }

    public void put(String name, String value) {
        fields.put(name, value);
    }

    public String get(String name) {
        return fields.get(name);
    }
}

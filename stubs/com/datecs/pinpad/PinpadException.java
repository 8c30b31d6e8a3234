/*
 * Stand-in for the Datecs pinpad library (com.datecs.pinpad), written from its callers in
 * ua.tallerex.dio.minipos. The pinpad device is not rebuilt (see Pinpad): a command it refuses.
 */
package com.datecs.pinpad;

import java.io.IOException;

public class PinpadException extends IOException {
    public PinpadException(String message) {
        super(message);
    }
}

/*
 * Stand-in for the axet audio library (com.github.axet.audiolibrary), written from its caller
 * OnFlyEncodingUtils: takes 16-bit PCM samples and writes them encoded.
 */
package com.github.axet.audiolibrary.encoders;

public interface Encoder {
    void encode(short[] buf, int pos, int len);

    void close();
}

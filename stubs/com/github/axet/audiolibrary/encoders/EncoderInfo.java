/*
 * Stand-in for the axet audio library (com.github.axet.audiolibrary), written from its caller
 * OnFlyEncodingUtils: the PCM format given to an encoder.
 */
package com.github.axet.audiolibrary.encoders;

public class EncoderInfo {
    public final int channels;
    public final int hz;
    public final int bps;

    public EncoderInfo(int channels, int hz, int bps) {
        this.channels = channels;
        this.hz = hz;
        this.bps = bps;
    }
}

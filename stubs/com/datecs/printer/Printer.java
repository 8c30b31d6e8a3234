/*
 * Stand-in for the Datecs printer library (com.datecs.printer), written from its callers in
 * ua.tallerex.dio.minipos (PrinterManager, StartPrint, MiniPosManager). The receipt printer is a
 * device and is not rebuilt: this stand-in turns each image into a 1-bit raster job (ESC/POS
 * "GS v 0" raster bitmap) and paper feeds, buffers them and writes them to the output stream on
 * flush(). It reads no replies.
 */
package com.datecs.printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Printer {
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    /** Print head width in dots. */
    private static final int HEAD_WIDTH = 384;

    public interface ConnectionListener {
        void onDisconnect();
    }

    private final InputStream mIn;
    private final OutputStream mOut;
    private final ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();
    private ConnectionListener mConnectionListener;

    public Printer(InputStream in, OutputStream out) throws IOException {
        if (in == null || out == null) throw new IOException("No connection to the printer");
        mIn = in;
        mOut = out;
    }

    public void setConnectionListener(ConnectionListener listener) {
        mConnectionListener = listener;
    }

    /** Identifies the printer. */
    public String getInformation() throws IOException {
        return "Receipt printer, " + HEAD_WIDTH + " dots";
    }

    /** Drops what is buffered and resets the printer. */
    public synchronized void reset() throws IOException {
        mBuffer.reset();
        mBuffer.write(0x1B);
        mBuffer.write('@');
    }

    public synchronized void printImage(int[] argb, int width, int height, int align, boolean dither) throws IOException {
        raster(argb, width, height, align, dither);
    }

    /** Same picture as printImage; the stand-in sends it uncompressed. */
    public synchronized void printCompressedImage(int[] argb, int width, int height, int align, boolean dither)
            throws IOException {
        raster(argb, width, height, align, dither);
    }

    public synchronized void feedPaper(int dots) throws IOException {
        for (int left = dots; left > 0; left -= 255) {
            mBuffer.write(0x1B);
            mBuffer.write('J');
            mBuffer.write(Math.min(left, 255));
        }
    }

    /** Sends the buffered job to the printer. */
    public synchronized void flush() throws IOException {
        try {
            mBuffer.writeTo(mOut);
            mOut.flush();
        } catch (IOException e) {
            ConnectionListener listener = mConnectionListener;
            if (listener != null) listener.onDisconnect();
            throw e;
        } finally {
            mBuffer.reset();
        }
    }

    private void raster(int[] argb, int width, int height, int align, boolean dither) throws IOException {
        if (width <= 0 || height <= 0 || argb.length < width * height) throw new IOException("Invalid image");
        int shown = Math.min(width, HEAD_WIDTH);
        int offset = align == ALIGN_CENTER ? (HEAD_WIDTH - shown) / 2 : align == ALIGN_RIGHT ? HEAD_WIDTH - shown : 0;
        int rowBytes = HEAD_WIDTH / 8;
        // error-diffusion (Floyd-Steinberg) when dithering, a plain threshold otherwise
        float[] error = new float[(shown + 2) * 2];
        mBuffer.write(new byte[]{0x1D, 'v', '0', 0, (byte) rowBytes, 0, (byte) height, (byte) (height >> 8)}, 0, 8);
        for (int y = 0; y < height; y++) {
            byte[] row = new byte[rowBytes];
            int cur = (y % 2) * (shown + 2);
            int next = ((y + 1) % 2) * (shown + 2);
            for (int i = 0; i < shown + 2; i++) error[next + i] = 0;
            for (int x = 0; x < shown; x++) {
                int c = argb[y * width + x];
                int alpha = c >>> 24;
                float lum = (0.299f * ((c >> 16) & 0xFF) + 0.587f * ((c >> 8) & 0xFF) + 0.114f * (c & 0xFF));
                lum = 255 - (255 - lum) * alpha / 255f; // transparent paper is white
                float value = dither ? lum + error[cur + x + 1] : lum;
                boolean black = value < 128;
                if (dither) {
                    float e = value - (black ? 0 : 255);
                    error[cur + x + 2] += e * 7 / 16;
                    error[next + x] += e * 3 / 16;
                    error[next + x + 1] += e * 5 / 16;
                    error[next + x + 2] += e / 16;
                }
                if (black) {
                    int dot = x + offset;
                    row[dot / 8] |= (byte) (0x80 >> (dot % 8));
                }
            }
            mBuffer.write(row, 0, rowBytes);
        }
    }
}

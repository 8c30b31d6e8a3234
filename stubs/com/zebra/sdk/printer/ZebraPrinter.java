/*
 * Stand-in for the Zebra printer SDK (com.zebra.sdk), written from its caller ZebraHelper. The label
 * printer is a device and is not rebuilt: printImage turns an image file into a ZPL label (a ^GFA
 * graphic field of 1-bit rows, dark pixels printed) and writes it to the connection.
 */
package com.zebra.sdk.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class ZebraPrinter {
    private final Connection mConnection;

    ZebraPrinter(Connection connection) {
        mConnection = connection;
    }

    public void printImage(String imageFilePath, int x, int y) throws ConnectionException, IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath);
        if (bitmap == null) throw new IOException("Cannot read image " + imageFilePath);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        int[] pixels = new int[width];
        StringBuilder hex = new StringBuilder(rowBytes * height * 2);
        for (int row = 0; row < height; row++) {
            bitmap.getPixels(pixels, 0, width, 0, row, width, 1);
            for (int b = 0; b < rowBytes; b++) {
                int bits = 0;
                for (int i = 0; i < 8; i++) {
                    int px = b * 8 + i;
                    if (px < width && isDark(pixels[px])) bits |= 0x80 >> i;
                }
                hex.append(String.format(Locale.ROOT, "%02X", bits));
            }
        }
        int total = rowBytes * height;
        String zpl = "^XA^FO" + x + "," + y + "^GFA," + total + "," + total + "," + rowBytes + "," + hex + "^FS^XZ";
        mConnection.write(zpl.getBytes(StandardCharsets.US_ASCII));
    }

    private static boolean isDark(int argb) {
        int alpha = argb >>> 24;
        int lum = (299 * ((argb >> 16) & 0xFF) + 587 * ((argb >> 8) & 0xFF) + 114 * (argb & 0xFF)) / 1000;
        return alpha >= 128 && lum < 128;
    }
}

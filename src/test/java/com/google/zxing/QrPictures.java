/*
 * Builds QR pictures for the tests: bitmap draws a zxing QR matrix of 300 by 300 as black and
 * white ARGB pixels, and png compresses that bitmap into PNG bytes.
 */
package com.google.zxing;

import android.graphics.Bitmap;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;

/** QR pictures for the tests, made with zxing's QRCodeWriter. */
public final class QrPictures {

    public static Bitmap bitmap(String text) throws WriterException {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // The pixels are laid out row by row, so the index is y * width + x; in a 300-wide matrix,
        // x = 5, y = 2 is index 605.
        int[] pixels = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                // A set module becomes opaque black and an unset one opaque white.
                pixels[y * m.getWidth() + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return Bitmap.createBitmap(pixels, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
    }

    public static byte[] png(String text) throws WriterException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap(text).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Holds only static methods; the private constructor blocks instances.
     */
    private QrPictures() {
    }
}

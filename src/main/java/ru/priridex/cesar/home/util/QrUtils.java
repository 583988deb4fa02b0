/*
 * Two static helpers: encrypt builds a semicolon-joined payload, XORs each character with the
 * table entry at the same index and Base64-encodes the result, while textToBitmapQREncode renders
 * text as a black-and-white QR bitmap. The private constructor keeps the class from being
 * instantiated.
 */
package ru.priridex.cesar.home.util;

import android.graphics.Bitmap;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QrUtils {

    private static int[] xorTable = new int[]{};

    public static String encrypt(String iccid, String qrData, String url) {
        // Payload layout is TLS;iccid;qrData;url, and a null argument is concatenated as the text
        // null.
        String inn = "TLS;" + iccid + ";" + qrData + ";" + url;
        final StringBuilder result = new StringBuilder();
        // any failure (e.g. a table shorter than the input) yields an empty string
        try {
            for (int i = 0; i < inn.length(); i++) {
                result.append((char) (xorTable[i] ^ inn.charAt(i)));
            }
        } catch (Exception e) {
            return "";
        }
        // ISO-8859-1 maps chars 0 to 255 one-to-one onto bytes; Base64.DEFAULT wraps output lines
        // and ends with a newline, and both are part of the returned string.
        return Base64.encodeToString(result.toString().getBytes(StandardCharsets.ISO_8859_1), Base64.DEFAULT);
    }

    @Nullable
    public static Bitmap textToBitmapQREncode(String text, int qrSize) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, StandardCharsets.UTF_8);
        hints.put(EncodeHintType.MARGIN, 4);

        QRCodeWriter writer = new QRCodeWriter();
        BitMatrix matrix;
        try {
            // Any encoding failure returns null instead of throwing; MARGIN 4 asks for a
            // four-module quiet zone inside the requested size.
            matrix = writer.encode(text, BarcodeFormat.QR_CODE, qrSize, qrSize, hints);
        } catch (Exception e) {
            return null;
        }

        // Size is read back from the matrix because it can exceed qrSize when the code needs more
        // modules than fit.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y))
                    pixels[offset + x] = 0xff000000;
                else
                    pixels[offset + x] = 0xffffffff;
            }
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        result.setPixels(pixels, 0, width, 0, 0, width, height);

        return result;
    }

    private QrUtils() {

    }
}

// Part of the stand-in for the home API server, which can't be had: makes small PNG pictures for
// camera screenshots and what's-new pages, without java.awt.
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {

    private Png() {
    }

    /** A width x height RGB picture: a vertical gradient of the seed's colour with a lighter band. */
    static byte[] picture(int width, int height, String seed) {
        int h = seed.hashCode();
        int r0 = 40 + (h & 0x7f), g0 = 40 + ((h >> 8) & 0x7f), b0 = 40 + ((h >> 16) & 0x7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0); // filter: none
            boolean band = y > height * 2 / 3 && y < height * 5 / 6;
            for (int x = 0; x < width; x++) {
                int k = band ? 60 : (x * 60 / width);
                raw.write(Math.min(255, r0 + k));
                raw.write(Math.min(255, g0 + k));
                raw.write(Math.min(255, b0 + k));
            }
        }
        try {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
                z.write(raw.toByteArray());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(width);
            d.writeInt(height);
            d.write(new byte[]{8, 2, 0, 0, 0}); // 8 bit, RGB, deflate, no filter, no interlace
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", zipped.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}

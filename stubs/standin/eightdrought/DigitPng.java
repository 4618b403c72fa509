// Part of the stand-in for the eightdrought SDK server (see EightdRoughtServer): makes the small PNG
// images the real server hands out (the register captcha, gift-bag pictures). The digits of a text are
// drawn in a 3x5 block font, grey on white; other characters are skipped. Written by hand (zlib from
// java.util.zip) so that nothing from java.awt is needed.
package standin.eightdrought;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class DigitPng {

    private static final String[] FONT = {
            "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"
    };
    private static final int SCALE = 4;
    private static final int BACKGROUND = 0xFF;
    private static final int INK = 0x30;

    /** A greyscale PNG with the digits of text drawn on it; a plain 64x64 square when it has none. */
    static byte[] draw(String text) {
        String digits = text == null ? "" : text.replaceAll("[^0-9]", "");
        int width = digits.isEmpty() ? 64 : SCALE * (4 * digits.length() + 1);
        int height = digits.isEmpty() ? 64 : SCALE * 7;
        byte[][] rows = new byte[height][width];
        for (byte[] row : rows) {
            java.util.Arrays.fill(row, (byte) BACKGROUND);
        }
        for (int i = 0; i < digits.length(); i++) {
            String glyph = FONT[digits.charAt(i) - '0'];
            for (int cell = 0; cell < glyph.length(); cell++) {
                if (glyph.charAt(cell) != '1') {
                    continue;
                }
                int left = SCALE * (1 + 4 * i + cell % 3);
                int top = SCALE * (1 + cell / 3);
                for (int y = top; y < top + SCALE; y++) {
                    for (int x = left; x < left + SCALE; x++) {
                        rows[y][x] = (byte) INK;
                    }
                }
            }
        }
        return encode(width, height, rows);
    }

    private static byte[] encode(int width, int height, byte[][] rows) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream zip = new DeflaterOutputStream(pixels)) {
                for (byte[] row : rows) {
                    zip.write(0); // filter: none
                    zip.write(row);
                }
            }
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            writeInt(header, width);
            writeInt(header, height);
            header.write(new byte[]{8, 0, 0, 0, 0}); // 8-bit greyscale, deflate, no filter, no interlace

            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", pixels.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}

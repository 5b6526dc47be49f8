/*
 * Builds the whole command in one array. It starts with an eight-byte header holding the row width
 * in bytes and the row count, each written low byte first. One bit per dot follows, with the
 * leftmost dot in the most significant bit.
 */
package reports;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns a bitmap into the ESC/POS raster command GS v 0: one bit a dot, dark dots set, each row
 * padded to whole bytes.
 */
public class ImageEncoder {

    public static byte[] bitmapToCommand(Bitmap bmp) {
        // Rows are rounded up to whole bytes: 180 dots need (180+7)/8 = 23 bytes.
        int width = bmp.getWidth(), height = bmp.getHeight(), bytesPerRow = (width + 7) / 8;
        byte[] command = new byte[8 + bytesPerRow * height];
        byte[] header = {0x1D, 0x76, 0x30, 0x00, (byte) bytesPerRow, (byte) (bytesPerRow >> 8), (byte) height, (byte) (height >> 8)};
        System.arraycopy(header, 0, command, 0, 8);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bmp.getPixel(x, y);
                // A dot prints when its red, green and blue sum to less than 384, an average below
                // 128, so white never prints.
                if (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 384) {
                    // For example, x=9 lands in byte 1 of its row as 0x80>>1 = 0x40.
                    command[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return command;
    }
}

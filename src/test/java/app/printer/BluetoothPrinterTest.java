/*
 * Runs BluetoothPrinter against the Start.Printer shadow, which provides a paired printer and
 * records every byte written into PRINTED. Each test selects the paired device, connects, prints
 * and disconnects in that order, then inspects the captured bytes.
 */
package app.printer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import start.Start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.Printer.class)
public class BluetoothPrinterTest {
    Activity activity;
    BluetoothPrinter printer = new BluetoothPrinter();

    @Before
    public void pairPrinter() {
        // PRINTED is static and shared across tests, so it is emptied before each one.
        Start.Printer.PRINTED.reset();
        Start.Printer.pair();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void receiptWithQrSendsTheRasterImageThenTheText() throws Exception {
        Bitmap qr = Bitmap.createBitmap(180, 180, Bitmap.Config.RGB_565);
        qr.eraseColor(Color.WHITE);
        // Black dots at (0,0) and (9,1) give one known bit in each of the first two rows.
        qr.setPixel(0, 0, Color.BLACK);
        qr.setPixel(9, 1, Color.BLACK);
        assertTrue(printer.selectPairedDevice(activity));
        assertTrue(printer.connect(activity));
        printer.printPhotoReceipt(qr, "Mi negocio", "PAPELITO: 7", "1000  25", "CLIENTE: contado", activity);
        printer.disconnect();

        byte[] sent = Start.Printer.PRINTED.toByteArray();
        // ESC a 1, then GS v 0 with 23 bytes a row (180 dots padded) and 180 rows
        assertArrayEquals(new byte[]{0x1B, 0x61, 0x31, 0x1D, 0x76, 0x30, 0, 23, 0, (byte) 180, 0}, java.util.Arrays.copyOf(sent, 11));
        // Byte 11 is the first image byte, and dot (0,0) is its top bit, 0x80.
        assertEquals((byte) 0x80, sent[11]);
        // Row 1 starts 23 bytes later, and dot 9 sits in its second byte as 0x40.
        assertEquals((byte) 0x40, sent[11 + 23 + 1]);
        assertEquals(0, sent[12]);
        // The text follows the 23 × 180 image bytes and is decoded as ISO-8859-1, one char per
        // byte. Buena Suerte is added by the printer and is not passed in.
        String text = new String(sent, 11 + 23 * 180, sent.length - 11 - 23 * 180, StandardCharsets.ISO_8859_1);
        assertTrue(text, text.matches("(?s).*Mi negocio.*PAPELITO: 7.*1000  25.*CLIENTE: contado.*Buena Suerte.*"));
    }

    @Test
    public void secondTextReceiptPrintsOnTheSameConnection() throws Exception {
        assertTrue(printer.selectPairedDevice(activity));
        assertTrue(printer.connect(activity));
        printer.printReceipt("Mi negocio", "PAPELITO: 7", "1000  25", "CLIENTE: contado", activity);
        printer.printReceipt("Mi negocio", "PAPELITO: 7", "1000  25", "CLIENTE: contado", activity);
        printer.disconnect();
        // split with limit -1 keeps a trailing empty part, so the part count minus one equals the
        // number of Buena Suerte lines, two for two receipts.
        assertEquals(2, new String(Start.Printer.PRINTED.toByteArray(), StandardCharsets.ISO_8859_1).split("Buena Suerte", -1).length - 1);
    }

    @Test
    public void disconnectWithoutAConnectionDoesNotThrow() throws Exception {
        printer.disconnect();
    }
}

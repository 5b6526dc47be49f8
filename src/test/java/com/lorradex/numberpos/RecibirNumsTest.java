/*
 * Draws QR codes into bitmaps, saves each one where the app's FileProvider can serve it and shares
 * it to RecibirNums with ACTION_SEND. Each test then checks whether RecibirNums opened
 * CrearPapelito with the decoded client, draw and numbers, or reported a toast error instead.
 * Native graphics mode makes bitmap pixels and PNG compression actually work under Robolectric.
 */
package com.lorradex.numberpos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import start.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecibirNumsTest {

    /** Shares a PNG holding the QR code of text (none when null) through the app's content: address, and returns what RecibirNums started. */
    Intent share(String text) throws Exception {
        // The white fill means a null text still produces a readable image, just one with no code
        // in it.
        Bitmap image = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        if (text != null) {
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            // Only dark modules are painted. The matrix is encoded at the bitmap's own 400x400
            // size, so coordinates map one to one.
            for (int x = 0; x < 400; x++) for (int y = 0; y < 400; y++) if (qr.get(x, y)) image.setPixel(x, y, Color.BLACK);
        }
        Start.freshFileProvider();
        File png = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir + "/Reportes/qrcode.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.lorradex.tiemposajonline", png));
        // Returns null when RecibirNums started no activity.
        return shadowOf(Robolectric.buildActivity(RecibirNums.class, intent).setup().get()).getNextStartedActivity();
    }

    void assertOpened(Intent next, String cliente, String sorteo, String... numeros) {
        assertEquals(CrearPapelito.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(numeros), next.getStringArrayListExtra("numeros"));
        assertEquals(cliente, next.getStringExtra("cliente"));
        assertEquals(sorteo, next.getStringExtra("sorteo"));
    }

    @Test
    public void textQrOpensTheSalesScreenWithItsNumbers() throws Exception {
        // The text is split on CRLF: the first line is the client, the second is the draw, and
        // every later line is passed through unchanged as a number.
        assertOpened(share("Tiempos SU NOMBRE\r\n1-Tica Dia\r\n500X07\r\n250X15\r\n"), "Tiempos SU NOMBRE", "1-Tica Dia", "500X07", "250X15");
    }

    @Test
    public void hexQrOpensTheSalesScreenWithItsNumbers() throws Exception {
        StringBuilder text = new StringBuilder();
        // Amounts are indexed by number, in 100 fields of six hex digits each. Only fields 7 and
        // 42 are nonzero, so the app yields 500X7 and 1000X42, leaves the numbers unpadded and
        // skips the zero fields.
        for (int n = 0; n < 100; n++) text.append(String.format("%06x", n == 7 ? 500 : n == 42 ? 1000 : 0));
        // The trailer holds the total 1500 in eight hex digits, a four-digit zero field and a
        // two-digit 10. The 10 comes back as the draw, and the client comes back empty in this
        // format.
        text.append(String.format("%08x%04x%02x", 1500, 0, 10)).append("20240305");
        assertOpened(share(text.toString()), "", "10", "500X7", "1000X42");
    }

    @Test
    public void imageWithoutQrSaysSo() throws Exception {
        assertNull(share(null));
        assertEquals("la imagen no se detect\u00f3", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anImageThatCannotBeOpenedSaysSo() {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File("/no/existe.png")));
        assertNull(shadowOf(Robolectric.buildActivity(RecibirNums.class, intent).setup().get()).getNextStartedActivity());
        // A file address to a missing path cannot be read, so nothing starts and the toast begins
        // with its error prefix.
        assertEquals(true, ShadowToast.getTextOfLatestToast().startsWith("error 8: "));
    }
}

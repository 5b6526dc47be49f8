/*
 * Tests the settings screen. setUp seeds a fresh database plus a second web-service row, makes
 * AsyncTasks run inline, pairs the printer shadow and builds the activity; helpers read spinner
 * items and stored configuracion values. The tests cover loading every setting into its widget and
 * saving them back, with the FTP password kept in ciphered form. They also cover printing the
 * encoding test page on a long press, opening the QR screen with the device id, and a licence
 * download that fails.
 */
package com.lorradex.numberpos;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import app.db.SalesDatabase;
import reports.PasswordCipher;
import start.Start;

import com.lorradex.tiemposajonline.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.Printer.class)
public class cfgaTest {
    cfga screen;
    SalesDatabase db;

    @Before
    public void setUp() throws Exception {
        Start.freshDatabase();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Start.Printer.PRINTED.reset();
        Start.Printer.pair();
        db = SalesDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        // Inserted before the screen is built, so the address spinner lists it; the tests find it
        // at position 2.
        db.execute("insert into webservices values(2,'http://127.0.0.1:8080')");
        screen = Robolectric.buildActivity(cfga.class).setup().get();
    }

    /**
     * Reads an item's text from the spinner's adapter without changing the selection.
     */
    String item(int spinner, int position) {
        return ((Spinner) screen.findViewById(spinner)).getItemAtPosition(position).toString();
    }

    /**
     * Returns the stored parametros value for a configuracion description.
     */
    String setting(String name) {
        return Start.value("select parametros from configuracion where descripcion=?", name);
    }

    @Test
    public void loadsEverySetting() {
        assertEquals("Tiempos SU NOMBRE", ((EditText) screen.findViewById(R.id.txtnegocio_CF)).getText().toString());
        assertEquals("http://127.0.0.1:8080", item(R.id.spnr_WS_CF, 2));
        assertEquals("GB18030", item(R.id.spnr_encoding_CF, 0));
        assertEquals("IMPRETIEMPOS", item(R.id.spnr_impresora_CF, 0));
        assertEquals("58mm", item(R.id.spnr_Tipo_impre_CF, 0));
        assertEquals("Pequeño", item(R.id.spnr_Tamanio_letras_CF, 0));
        assertEquals("Grande", item(R.id.spnr_Tamanio_nums_CF, 0));
    }

    @Test
    public void savesEverySettingAndOpensTheSalesScreen() throws Exception {
        ((Spinner) screen.findViewById(R.id.spnr_WS_CF)).setSelection(2);
        ((Spinner) screen.findViewById(R.id.spnr_Tamanio_letras_CF)).setSelection(1);
        ((EditText) screen.findViewById(R.id.txt_idcliente_np)).setText("7");
        ((EditText) screen.findViewById(R.id.txtpassftp_CF)).setText("secreto");
        // Saving reads the widgets' current state, so the selections and texts set above become
        // the stored values. Position 1 of the letter-size spinner is stored as "60", so the
        // stored value is not the item's label.
        screen.findViewById(R.id.btnguardar_CF).performClick();
        assertEquals("http://127.0.0.1:8080", setting("webservices"));
        assertEquals("60", setting("tamanio_impre_letras"));
        assertEquals("7", setting("idclientenp"));
        // The password is stored ciphered; decrypting it with PasswordCipher must give back the
        // typed text.
        assertEquals("secreto", new PasswordCipher().decrypt(setting("passftp")));
        assertEquals("Datos Actualizados", ShadowToast.getTextOfLatestToast());
        assertEquals(CrearPapelito.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // A new instance of the screen shows the password decrypted again in its field.
        EditText pass = Robolectric.buildActivity(cfga.class).setup().get().findViewById(R.id.txtpassftp_CF);
        assertEquals("secreto", pass.getText().toString());
    }

    @Test
    public void aLongPressOnEncodingPrintsTheTestPage() {
        screen.findViewById(R.id.lbl_encoding).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The test page is read back as ISO-8859-1 and must contain the first encoding's name
        // followed by its arrow marker.
        assertTrue(Start.Printer.text(StandardCharsets.ISO_8859_1).contains("GB18030--> "));
        assertEquals("Finalizo Prueba de Encoding.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theQrButtonOpensTheDeviceIdQr() {
        screen.findViewById(R.id.btn_id_qr).performClick();
        Intent qr = shadowOf(screen).getNextStartedActivity();
        assertEquals(ID_QR.class.getName(), qr.getComponent().getClassName());
        // The QR screen gets exactly the text of the device-id field.
        assertEquals(((EditText) screen.findViewById(R.id.txt_id_cel_CF)).getText().toString(), qr.getStringExtra("id_qr"));
    }

    @Test
    public void theLicenceDownloadIsRefused() throws Exception {
        // Port 0 takes a free port and closing the socket releases it, so connections through the
        // proxy are refused and the download fails without any network.
        ServerSocket closed = new ServerSocket(0); // licencias.example is reached only through a closed local proxy port
        closed.close();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            screen.findViewById(R.id.btnrecibir_CF).performClick();
            // -1 is DialogInterface.BUTTON_POSITIVE.
            ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick(); // SI
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        // A failed download leaves valida_lic at "no" and writes no licence file.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error al descargar: "));
        assertEquals("no", setting("valida_lic"));
        assertFalse(new File(screen.getApplicationInfo().dataDir + "/databases/lic_noborrar.encrypted").exists());
    }
}

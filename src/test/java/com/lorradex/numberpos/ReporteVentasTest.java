/*
 * Exercises ReporteVentas and the screens it starts. The sales service is started once per test
 * class and given two of today's sales for client rv6 (05 for 1000 + 200, and 12 for 500). The
 * database is rebuilt before every test and pointed back at that service, while soloLocal instead
 * fills the local tables and points at a port where nothing listens. Helpers open an activity and
 * idle, press a dialog button, read the next started intent and check viewer intents, so each test
 * reads as taps followed by checks on labels, dialogs, printed text, files or intents.
 */
package com.lorradex.numberpos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.db.SalesDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import start.Start;

import static android.content.DialogInterface.*;
import static com.lorradex.tiemposajonline.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.Printer.class)
public class ReporteVentasTest {
    /**
     * Zero until the first setUp starts the service. It is static so the service and its two sales
     * persist across all tests in this class.
     */
    static int port;
    /**
     * The dd-MM-yyyy form is used for labels, file names and local rows; vender swaps the hyphens
     * for slashes.
     */
    static final String HOY = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    SalesDatabase db;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Start.freshDatabase();
        Start.freshFileProvider();
        db = SalesDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Posting the sales only once keeps the server list at exactly two rows, however many
        // tests run.
        if (port == 0) {
            port = Start.salesService();
            vender("5~~monto1~1000~~monto2~200", 1200);
            vender("12~~monto1~500~~monto2~0", 500);
        }
        // Runs after freshDatabase, so the freshly built settings point at the shared service.
        servidor(port);
        // Matches the client id that vender posts the sales under.
        db.execute("update configuracion set parametros='rv6' where descripcion='idclientenp'");
        Start.Printer.pair();
        Start.Printer.PRINTED.reset();
    }

    static int puertoLibre() throws Exception {
        // The OS picks a free port and the socket is closed at once, so requests sent to that port
        // find nothing listening.
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    /** A sale of draw 1 today for the client rv6, sent as the app sends it. */
    static void vender(String linea, int total) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/ords/x/api/ventas").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"json_entrada\":\"id_cliente~rv6~~id_compania~xxx~~id_sucursal~xxx~~nombre_cliente~A~~fecha~"
                + HOY.replace('-', '/') + "~~id_sorteo~1~~total_venta~" + total + "*{$numero~" + linea + "}~~\"}").getBytes(StandardCharsets.UTF_8));
        // Fails the setup unless the service accepted the sale.
        assertEquals(200, c.getResponseCode());
    }

    void servidor(int puerto) {
        Start.setting("webservices", "http://127.0.0.1:" + puerto);
    }

    /** Local sales of today: 05 for 1000 (+200 reventado) and 12 for 500; the server is down. */
    void soloLocal() throws Exception {
        for (String sql : ("insert into ventatiemposenc(id,tiposorteo,fechadesorteo,monto) values(1,1,'" + HOY + "',1200);"
                + "insert into ventatiemposenc(id,tiposorteo,fechadesorteo,monto) values(2,1,'" + HOY + "',500);"
                + "insert into ventatiemposdet values(1,5,1000,200);insert into ventatiemposdet values(2,12,500,0)").split(";")) {
            // execute returns true on success. The fourth detail column holds the second amount,
            // here 200 on number 5.
            assertTrue(db.execute(sql));
        }
        servidor(puertoLibre());
    }

    /**
     * Idles after setup so that the list request started on creation has finished.
     */
    static <T extends Activity> T abrir(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the dialog after the click so its message can still be read.
     */
    static AlertDialog elegir(int boton) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(boton).performClick();
        idle();
        return d;
    }

    /** Opens the report (the server's two sales), taps the button and picks the dialog's option. */
    static ReporteVentas pulsar(int id, int opcion) {
        ReporteVentas a = abrir(ReporteVentas.class, null);
        a.findViewById(id).performClick();
        elegir(opcion);
        return a;
    }

    static Intent siguiente() {
        // Reading from the application shadow catches intents started by any activity, including
        // one opened by another activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static File archivo(String nombre) {
        return new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir + "/Reportes/" + nombre);
    }

    static void visor(String tipo) {
        Intent i = siguiente();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(tipo, i.getType());
        assertEquals("content", i.getData().getScheme());
        // Masking the flags lets other flags be set as well.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void ventasDelServidor() {
        ReporteVentas a = abrir(ReporteVentas.class, null);
        assertEquals("2 registros", texto(a, lbl_registros));
        // 1200 + 500 = 1700, since the server totals include the 200 on 05.
        assertEquals("Total de Ventas: ₡1700.0", texto(a, txttotalventas_RV));
        assertEquals(2, ((RecyclerView) a.findViewById(RVjugadas_RV)).getAdapter().getItemCount());
    }

    @Test
    public void envioDeLosNumeros() {
        // Gives the device a fixed ANDROID_ID before the numbers are sent.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        ReporteVentas a = abrir(ReporteVentas.class, null);
        a.findViewById(btnEnvio_RV).performClick();
        idle();
        // the server's two numbers, 05 for 1000 and 12 for 500
        assertEquals("Se recibieron 2 números del sorteo 1, total 1500", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void listaLocalCuandoFallaElServidor() throws Exception {
        soloLocal();
        ReporteVentas a = abrir(ReporteVentas.class, null);
        // The error dialog comes first. Dismissing it with the negative button leaves the local
        // list on screen.
        assertEquals("Error al traer la lista.", shadowOf(elegir(BUTTON_NEGATIVE)).getMessage());
        assertEquals("2 registros", texto(a, lbl_registros));
        assertEquals("Total de Ventas: ₡1700.0", texto(a, txttotalventas_RV));
        // Local numbers are shown padded to two digits.
        assertEquals("05", a.ventas.get(0).getNumero());
    }

    @Test
    public void montoBanqueroEnLaListaLocal() throws Exception {
        soloLocal();
        ReporteVentas a = abrir(ReporteVentas.class, null);
        a.findViewById(chckbox_cambia_retorno).performClick();
        idle();
        assertEquals(View.VISIBLE, a.findViewById(txt_fecha).getVisibility());
        assertEquals("75", texto(a, txt_fecha));
        elegir(BUTTON_NEGATIVE);
        // retorno 80 over the banker's 75: 1000 -> 1067, 500 -> 533
        assertEquals("1067", a.ventas.get(0).getMonto());
        // 1067 + 533 = 1600, plus the 200 on 05 gives 1800; the 200 is not rescaled.
        assertEquals("Total de Ventas: ₡1800.0", texto(a, txttotalventas_RV));
    }

    @Test
    public void facturasPendientes() {
        db.getWritableDatabase().execSQL("insert into ventatiemposenc_Pend(id,tiposorteo,fechadesorteo,monto) values(1,1,?,500)", new Object[]{HOY});
        abrir(ReporteVentas.class, null);
        // The pending-invoice alert is the first dialog shown on opening.
        AlertDialog d = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("ALERTA: Existen Facturas Pendientes De Envío", shadowOf(d).getMessage());
        d.getButton(BUTTON_POSITIVE).performClick();
        idle();
        Intent i = siguiente();
        assertEquals(ReporteFactsPendientes.class.getName(), i.getComponent().getClassName());
        // The exact set of flags is compared, so adding or removing any flag breaks this check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION, i.getFlags());
    }

    @Test
    public void otraFechaSinVentasLimpiaLaLista() {
        ReporteVentas a = abrir(ReporteVentas.class, null);
        a.findViewById(btncambiafecha_RV).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 2 appears as 03 in the label checked below.
        d.updateDate(2024, 2, 5);
        d.getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("05-03-2024", texto(a, txtfecha_RV));
        // A day with no sales clears the list, the record label and the total.
        assertEquals(0, ((RecyclerView) a.findViewById(RVjugadas_RV)).getAdapter().getItemCount());
        assertEquals("sin Datos", texto(a, lbl_registros));
        assertEquals("Total de Ventas: ₡0", texto(a, txttotalventas_RV));
    }

    @Test
    public void sinTiposDeSorteoNoSeCae() {
        db.execute("update tipossorteo set estado_sorteo='I'");
        ReporteVentas a = abrir(ReporteVentas.class, null);
        // Each of these buttons must only show the toast, not crash, when no draw type is active.
        for (int id : new int[]{chckbox_cambia_retorno, btn_Excel_RV, btnTxt_RV, btnImagen_RV}) {
            a.findViewById(id).performClick();
            assertEquals("No ha Configurado Ningún Tipo de Sorteo", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void qrTextoConUnaLineaSinNumero() throws Exception {
        // A one-off server on a free port answers every request with a single item that has
        // amounts but no numero field.
        com.sun.net.httpserver.HttpServer s = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        byte[] r = "{\"items\":[{\"monto01\":300,\"monto02\":0,\"monto03\":0,\"monto04\":0,\"monto05\":0}]}".getBytes(StandardCharsets.UTF_8);
        s.createContext("/", x -> { x.sendResponseHeaders(200, r.length); x.getResponseBody().write(r); x.close(); });
        s.start();
        servidor(s.getAddress().getPort());
        pulsar(btn_qr_text, BUTTON_POSITIVE);
        s.stop(0);
        String t = ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(editTextDialogUserInput)).getText().toString();
        // 627 is the 27 header characters plus 100 fields of six. The eight-digit total stays zero
        // because the line without a number adds nothing.
        assertEquals("00000000", t.substring(627, 635));
    }

    @Test
    public void qrImagen() {
        pulsar(btnQR_RV, BUTTON_POSITIVE);
        // The QR screen is opened from the intent the report started.
        ResultadoimagenQR qr = abrir(ResultadoimagenQR.class, siguiente());
        // one line per number, as RecibirNums reads them back
        assertEquals("Tiempos SU NOMBRE\r\n1-Tica Dia\r\n1000X05\r\n500X12\r\n", qr.contenido);
        // The label shows the first-amount total, 1000 + 500.
        assertEquals("1500.0", texto(qr, txt_id));
        assertTrue(archivo("1-Tica Dia-" + HOY + ".png").exists());
        visor("image/*");
        assertTrue(qr.isFinishing());
    }

    @Test
    public void qrTextoYCopiar() {
        pulsar(btn_qr_text, BUTTON_POSITIVE);
        String t = ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(editTextDialogUserInput)).getText().toString();
        // business and draw, 100 amounts of 6 hex digits (05: 1000, 12: 500), total, mi_id, draw, yyyyMMdd
        assertEquals("Tiempos SU NOMBRE1-Tica Dia", t.substring(0, 27));
        // The field for number 5 starts at 27 + 5 × 6 = 57 and holds 1000 as 0003e8.
        assertEquals("0003e8", t.substring(57, 63));
        // The field for number 12 starts at 27 + 12 × 6 = 99 and holds 500 as 0001f4.
        assertEquals("0001f4", t.substring(99, 105));
        // From offset 627: the total 1500 as 000005dc, then 0000 and the two-digit draw 01, then
        // today as yyyyMMdd rebuilt from HOY. This is the same trailer layout RecibirNums reads
        // back.
        assertEquals("000005dc000001" + HOY.substring(6) + HOY.substring(3, 5) + HOY.substring(0, 2), t.substring(627));
        elegir(BUTTON_POSITIVE);
        ClipboardManager c = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        // The positive button copies the same text to the clipboard.
        assertEquals(t, c.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void qrBelisario() {
        // The negative button chooses the reventado amounts for this QR.
        pulsar(btnQR_RV_Beli, BUTTON_NEGATIVE);
        Intent i = siguiente();
        // There are 104 entries; entry 5 is number 05's 200, written in six hex digits.
        assertEquals(104, i.getStringArrayListExtra("numeros").size());
        assertEquals("0000c8", i.getStringArrayListExtra("numeros").get(5));
        CrearQRBelisario qr = abrir(CrearQRBelisario.class, i);
        assertEquals("Total: 200", texto(qr, txt_total));
        assertEquals("80", texto(qr, txt_retorno));
        // The file name places business, draw and "(Reventados)" before today's date.
        assertTrue(archivo("Tiempos SU NOMBRE1-Tica Dia(Reventados)-" + HOY + ".png").exists());
        visor("image/*");
    }

    @Test
    public void imprimeLosNumerosVendidosReventados() {
        // The negative option prints only the reventado amounts.
        pulsar(btnimprimir_RV, BUTTON_NEGATIVE);
        assertEquals("Impresion Realizada Exitosamente.", ShadowToast.getTextOfLatestToast());
        String p = Start.Printer.text(StandardCharsets.UTF_8);
        assertTrue(p, p.contains("SORTEO: 1-Tica Dia\nFECHA: " + HOY + "\n"));
        // only the reventado number 05, and the lines count it alone
        assertTrue(p, p.contains("=\n05    200|          \n="));
        assertTrue(p, p.contains("TOTAL DE LINEAS: 1\nTOTAL DE VENTAS: 200\n"));
    }

    @Test
    public void imprimeTodosLosNumerosAmbos() {
        // The neutral option prints both amounts, two numbers per line fifty apart: 05 beside 55
        // and 12 beside 62.
        pulsar(btndos_cols_RV, BUTTON_NEUTRAL);
        assertEquals("Impresion Realizada Exitosamente.", ShadowToast.getTextOfLatestToast());
        String p = Start.Printer.text(StandardCharsets.UTF_8);
        assertTrue(p, p.contains("\n05   1000   200|55      0     0|\n"));
        assertTrue(p, p.contains("\n12    500     0|62      0     0|\n"));
        // 1000 + 200 + 500 = 1700.
        assertTrue(p, p.contains("TOTAL DE VENTAS: 1700\n"));
    }

    @Test
    public void excelAbrirYCompartir() throws Exception {
        // The positive option creates the xls file.
        ReporteVentas a = pulsar(btn_Excel_RV, BUTTON_POSITIVE);
        assertEquals("Se ha creado el Reporte en Excel", ShadowToast.getTextOfLatestToast());
        jxl.Sheet hoja = jxl.Workbook.getWorkbook(archivo("1-Tica Dia-" + HOY + ".xls")).getSheet(0);
        // Row 4 + n holds number n's amount in column 1, so number 5 is at row 9. Row 39 holds the
        // 1500 total.
        assertEquals(1000, ((jxl.NumberCell) hoja.getCell(1, 4 + 5)).getValue(), 0);
        assertEquals(1500, ((jxl.NumberCell) hoja.getCell(1, 39)).getValue(), 0);
        // Confirming opens the sheet in a viewer with the Excel MIME type.
        elegir(BUTTON_POSITIVE);
        visor("application/vnd.ms-excel");
        // A second run whose dialog ends with the negative button shares the file instead, so the
        // next intent carries it as EXTRA_STREAM.
        a.findViewById(btn_Excel_RV).performClick();
        elegir(BUTTON_POSITIVE);
        elegir(BUTTON_NEGATIVE);
        assertNotNull(siguiente().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void textoVerYEnviar() throws Exception {
        ReporteVentas a = pulsar(btnTxt_RV, BUTTON_POSITIVE);
        assertEquals("Se ha creado el Archivo", ShadowToast.getTextOfLatestToast());
        List<String> l = Files.readAllLines(archivo("1-Tica Dia-" + HOY + ".txt").toPath());
        assertEquals(List.of("Tiempos SU NOMBRE", "1-Tica Dia", "0X0"), l.subList(0, 3));
        assertEquals("1000X5", l.get(7));
        assertEquals("500X12", l.get(14));
        elegir(BUTTON_POSITIVE);
        // The positive button opens the text file in a viewer.
        visor("text/plain");
        a.findViewById(btnTxt_RV).performClick();
        elegir(BUTTON_POSITIVE);
        elegir(BUTTON_NEGATIVE);
        // The negative path sends the file by mail, with today's date in the subject.
        Intent i = siguiente();
        assertEquals("message/rfc822", i.getType());
        assertEquals("Reporte de Ventas " + HOY, i.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNotNull(i.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void imagenDelReporte() {
        pulsar(btnImagen_RV, BUTTON_POSITIVE);
        Intent i = siguiente();
        // Only first amounts go into the image text, so 5 shows 1000 and the total is 1500.
        assertTrue(i.getStringExtra("nums1").startsWith("1000 X 5 "));
        assertTrue(i.getStringExtra("detalle").contains("TOTAL DE VENTAS: 1500"));
        // cia receives the intent and writes the PNG named after the draw and the date.
        abrir(cia.class, i);
        assertTrue(archivo("1-Tica Dia-" + HOY + ".png").exists());
        visor("image/*");
    }
}

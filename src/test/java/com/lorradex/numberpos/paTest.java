/*
 * Tests the main menu activity. setUp resets the database, makes AsyncTasks run inline and builds
 * the screen. On the first test only, it starts a local sales service and posts one sale to it,
 * keeping the port in a static field so later tests reuse the same service. It then points the
 * webservices setting at that port and rewrites four configuration rows. The tests cover
 * permission requests, schema upgrade of an older database, buttons that start other screens, the
 * balance and commission dialogs with their error cases, and the Bluetooth check before settings.
 */
package com.lorradex.numberpos;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.db.SalesDatabase;
import start.Start;

import com.lorradex.tiemposajonline.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class paTest {
    /**
     * Static, unlike the instance fields that JUnit recreates for each test, so the service is
     * started once and shared.
     */
    static int port;
    pa screen;
    SalesDatabase db;

    @Before
    public void setUp() throws Exception {
        Start.freshDatabase();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        screen = Robolectric.buildActivity(pa.class).setup().get();
        db = SalesDatabase.getInstance(screen);
        if (port == 0) { // the stand-in on a new port, holding one sale of 500 (commission 10%)
            port = Start.salesService();
            // The posted body carries client 7, company 9, branch 10, draw 1, a total of 500 and a
            // commission of 10, which the balance and commission tests read back.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/ords/apinumberpos/api/ventas").openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("{\"json_entrada\":\"id_cliente~$7$~~id_compania~$9$~~id_sucursal~$10$~~nombre_cliente~$Ana$~~fecha~$05/03/2024$"
                        + "~~id_sorteo~$1$~~total_venta~$500$~~comision01~$10$*{$numero~5~~monto1~500~~monto2~0}~~\"}").getBytes());
            }
            // A 200 confirms the sale was stored before any test asks about it.
            assertEquals(200, c.getResponseCode());
        }
        Start.setting("webservices", "http://127.0.0.1:" + port);
        // Each row takes its own id minus 29, so id 36 becomes 7 and id 39 becomes 10, matching
        // the ids in the posted sale.
        db.execute("update configuracion set parametros=id-29 where id between 36 and 39"); // cliente 7, usuario 8, banca 9, puesto 10
    }

    /**
     * Clicks the button, idles the looper so the request's result is shown, and returns the
     * message of the newest alert dialog.
     */
    String answer(int button) {
        screen.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    String started() {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void asksThePermissionsOneByOne() {
        // The screen asks for a single permission at a time; after the first is denied, it must
        // ask for a different one.
        String[] first = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        // The result intent carries the same extras the system permission dialog returns, and -1
        // is PackageManager.PERMISSION_DENIED.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), -1, new Intent() // denied
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", first)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1}));
        String[] next = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(1, first.length);
        assertEquals(1, next.length);
        assertNotEquals(first[0], next[0]);
    }

    @Test
    public void updatesTheSchemaOfAnOlderDatabase() {
        // Dropping the table and deleting setting row 42 leave the database as an older schema. A
        // new activity must recreate the table empty and add permite_offline back as "no".
        db.execute("drop table numeros_ganadores");
        db.execute("delete from configuracion where id=42");
        Robolectric.buildActivity(pa.class).setup();
        assertEquals("0", db.queryValue("select count(*) from numeros_ganadores"));
        assertEquals("no", db.queryValue("select parametros from configuracion where descripcion='permite_offline'"));
    }

    @Test
    public void ingresarOpensTheSalesScreen() {
        screen.findViewById(R.id.btningresar).performClick();
        assertEquals(CrearPapelito.class.getName(), started());
    }

    @Test
    public void aLongPressOpensOnlyTheSalesReport() {
        View ingresar = screen.findViewById(R.id.btningresar);
        shadowOf(screen).clearNextStartedActivities();
        // Holding the touch for two simulated seconds passes the long-press timeout. The long
        // press then starts only the sales report, and the release must not also start the sales
        // screen.
        long t = SystemClock.uptimeMillis();
        ingresar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ingresar.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ReporteVentas.class.getName(), started());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void consultasWebOpensThePage() {
        screen.findViewById(R.id.btnconsultasweb).performClick();
        assertEquals(consultaWeb.class.getName(), started());
    }

    @Test
    public void saldoShowsTheServersBalance() {
        // The balance is the total of the one posted sale, 500.
        assertEquals("Su saldo es: 500", answer(R.id.btnsaldo));
    }

    @Test
    public void comisionShowsTheServersCommission() {
        // The commission is 10% of 500 = 50.
        assertEquals("Su Comision es: 50", answer(R.id.btncomision));
    }

    @Test
    public void aServerErrorIsShown() {
        // A bad ords_nombre makes the request fail, and the reply cannot be parsed as JSON, so
        // both dialogs start with "Error JSONException".
        db.execute("update configuracion set parametros='no/existe' where descripcion='ords_nombre'");
        assertEquals(true, answer(R.id.btnsaldo).startsWith("Error JSONException"));
        assertEquals(true, answer(R.id.btncomision).startsWith("Error JSONException"));
    }

    @Test
    public void anErrorWithoutMessageIsShown() throws Exception {
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // gzip with no body: okio's EOFException has no message
        // The handler sends status 200 with a gzip header and no body (length -1), so reading the
        // body fails with an exception that has no message; the dialog must still start with
        // "Error".
        empty.createContext("/", x -> { x.getResponseHeaders().add("Content-Encoding", "gzip"); x.sendResponseHeaders(200, -1); x.close(); });
        empty.start();
        Start.setting("webservices", "http://127.0.0.1:" + empty.getAddress().getPort());
        assertEquals(true, answer(R.id.btnsaldo).startsWith("Error"));
        assertEquals(true, answer(R.id.btncomision).startsWith("Error"));
        empty.stop(0);
    }

    @Test
    public void comisionWithoutItems() {
        // The extra limit=0 travels in the request with the branch id, so the service returns an
        // empty page and the commission dialog reports no items.
        db.execute("update configuracion set parametros='10&limit=0' where descripcion='idpuestonp'"); // an empty page of the collection
        assertEquals("No hay items disponibles.", answer(R.id.btncomision));
    }

    @Test
    public void settingsNeedBluetoothOn() {
        // With Bluetooth off, the settings button only shows a toast and asks to turn it on. After
        // enabling it, the same click opens the settings screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        screen.findViewById(R.id.fab).performClick();
        assertEquals("Debe de Encender el Bluetooth para Ingresar a Configuraci\u00f3n", ShadowToast.getTextOfLatestToast());
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(screen).getNextStartedActivity().getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        screen.findViewById(R.id.fab).performClick();
        assertEquals(cfga.class.getName(), started());
    }
}

/*
 * Tests ReporteGanadores against the local sales service, which is fed a results file. setUp
 * writes today's result for draw 1 with number 25 and posts two sales for a client id unique to
 * the run. Each test then searches and checks one outcome: the winner rows, the printed payout,
 * marking an invoice on the server, or how the screen behaves with no winners, no active draw type
 * or a failed request.
 */
package com.lorradex.numberpos;

import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.db.SalesDatabase;

import com.lorradex.tiemposajonline.R;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import start.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.Printer.class)
public class ReporteGanadoresTest {
    String client = "rg" + System.nanoTime(), today = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());

    @Before
    public void setUp() throws Exception {
        Start.freshDatabase();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Start.Printer.pair();
        Start.Printer.PRINTED.reset();
        File results = File.createTempFile("results", ".txt");
        // A single results line: draw 1, today's date and the winning number 25, followed by a
        // further field S200 that is written as is.
        Files.write(results.toPath(), ("1 " + today + " 25 S200\n").getBytes());
        // The service is started with the results file so it can answer winner queries.
        int port = Start.salesService(results.getPath());
        SalesDatabase db = SalesDatabase.getInstance(RuntimeEnvironment.getApplication());
        Start.setting("webservices", "http://127.0.0.1:" + port);
        Start.setting("idclientenp", client);
        // "Ana" plays 25 with 100 and 50, and "Beto" plays 7 with 200, so only Ana matches the
        // winning number. Both sales are posted with retorno01 80.
        for (String line : new String[]{"Ana$~~total_venta~150*{$numero~25~~monto1~100~~monto2~50}", "Beto$~~total_venta~200*{$numero~7~~monto1~200~~monto2~0}"}) {
            // close() releases the response, since its body is never read.
            new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + port + "/ords/x/api/ventas").post(RequestBody.create(MediaType.parse("application/json"),
                    "{\"json_entrada\" : \"id_cliente~" + client + "~~id_compania~xxx~~id_sucursal~xxx~~fecha~$" + today + "$~~id_sorteo~1~~retorno01~80~~nombre_cliente~$" + line + "~~\"}")).build()).execute().close();
        }
    }

    ReporteGanadores search() {
        ReporteGanadores activity = Robolectric.buildActivity(ReporteGanadores.class).setup().get();
        activity.findViewById(R.id.btnbuscar_RG).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void searchListsTheWinningInvoiceAndKeepsTheNumber() {
        ReporteGanadores activity = search();
        // Ana's single invoice gives two rows, one per prize amount. Beto's number 7 gives none.
        assertEquals(2, activity.winners.size());
        assertEquals("-Ana", activity.winners.get(0).getClient());
        // The first prize pays 100 × 80 (the retorno01 value) = 8,000.
        assertEquals("Monto(1ero): ₡100 8,000", activity.winners.get(0).getAmount() + " " + activity.winners.get(0).getProfit());
        assertEquals("Monto(Bola Roja): ₡50 10,000", activity.winners.get(1).getAmount() + " " + activity.winners.get(1).getProfit());
        // A fresh activity still shows 25, so the searched number is kept between openings.
        EditText number = Robolectric.buildActivity(ReporteGanadores.class).setup().get().findViewById(R.id.txtnumero_RG);
        assertEquals("25", number.getText().toString());
    }

    @Test
    public void printAddsUpTheTotalToPay() {
        search().findViewById(R.id.btnimprimir_RG).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String printed = Start.Printer.text(StandardCharsets.UTF_8);
        // The total to pay is 8,000 + 10,000 = 18,000, the sum of the two rows of Ana's invoice.
        assertTrue(printed, printed.contains("NUMERO: 25") && printed.contains("Cliente: -Ana") && printed.contains("TOTAL A PAGAR: 18,000"));
    }

    @Test
    public void labelMarksTheInvoiceOnTheServer() {
        // Gives the device a fixed ANDROID_ID before the update request is made.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        ReporteGanadores activity = search();
        RecyclerView list = activity.findViewById(R.id.RVjugadas_RG);
        // Measure and layout make the RecyclerView bind its rows, so that the view holder for row
        // 0 exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lbl_factu).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Se actualizó la factura.", ShadowToast.getTextOfLatestToast());
        assertEquals("no", activity.winners.get(0).getPaid());
    }

    @Test
    public void noWinnersSaysSo() {
        // Searching as a client that has no sales leaves nothing to list.
        SalesDatabase.getInstance(RuntimeEnvironment.getApplication()).execute("update configuracion set parametros='nadie' where descripcion='idclientenp'");
        ReporteGanadores activity = search();
        assertEquals(0, activity.winners.size());
        assertEquals("No hay ventas o no se ha ingresado el número ganador.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void opensWithNoActiveDrawType() {
        // With every draw type inactive the screen must still open, leaving the number field
        // empty.
        SalesDatabase.getInstance(RuntimeEnvironment.getApplication()).execute("update tipossorteo set estado_sorteo='I'");
        EditText number = Robolectric.buildActivity(ReporteGanadores.class).setup().get().findViewById(R.id.txtnumero_RG);
        assertEquals("", number.getText().toString());
    }

    @Test
    public void failedSearchLeavesNoStaleRows() {
        ReporteGanadores activity = search();
        RecyclerView list = activity.findViewById(R.id.RVjugadas_RG);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // Points the next search at port 9 on this host, where the test expects the request to
        // fail.
        Start.setting("webservices", "http://127.0.0.1:9");
        activity.findViewById(R.id.btnbuscar_RG).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Laying out again makes the RecyclerView reflect the cleared adapter, not the rows it
        // showed before.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // No rows from the earlier successful search may remain on screen.
        assertEquals(0, list.getChildCount());
    }
}

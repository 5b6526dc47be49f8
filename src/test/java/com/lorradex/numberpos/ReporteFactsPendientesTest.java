/*
 * Checks the pending-invoice report. Each case inserts one pending sale with its detail, opens
 * ReporteFactsPendientes, fills the date range and idles the looper. It then inspects the filtered
 * list, the printed report, or what sending does to the local tables and to the sales service.
 * AsyncTask work runs inline and the printer is shadowed, so every outcome is visible right after
 * an idle.
 */
package com.lorradex.numberpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import app.db.SalesDatabase;

import com.lorradex.tiemposajonline.R;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import start.Start;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.Printer.class)
public class ReporteFactsPendientesTest {
    SalesDatabase db;

    @Before
    public void setUp() throws Exception {
        Start.freshDatabase();
        // AsyncTask background work runs on the calling thread, so idling the main looper
        // completes a whole request.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Clears output captured by earlier tests, so text() returns only what this test printed.
        Start.Printer.PRINTED.reset();
        db = SalesDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A pending sale of 25 x 1000, then the report from desde to hasta. */
    ReporteFactsPendientes reporte(int id, String fecha, String desde, String hasta) {
        // The header and detail share the id. The sale is always draw 1, number 25 for 1000; only
        // the date varies.
        db.getWritableDatabase().execSQL("insert into ventatiemposenc_Pend(id,tiposorteo,fechadesorteo,monto) values(?,1,?,1000)", new Object[]{id, fecha});
        db.getWritableDatabase().execSQL("insert into ventatiemposdet_Pend(id,numero,monto) values(?,25,1000)", new Object[]{id});
        ReporteFactsPendientes activity = Robolectric.buildActivity(ReporteFactsPendientes.class).setup().get();
        activity.fechaDesdeInput.setText(desde);
        activity.fechaHastaInput.setText(hasta);
        // Runs the posted work, including the report's load, before the caller reads facturas.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void listFilteredByDate() {
        // This first call, with empty bounds, only inserts 9001. The second call's activity loads
        // both rows and applies its own range.
        reporte(9001, "02-01-2020", "", "");
        ReporteFactsPendientes activity = reporte(9002, "02-01-2021", "02-01-2020", "02-01-2020");
        assertEquals(1, activity.facturas.size());
        assertEquals("9001", activity.facturas.get(0).getInvoiceId());
        // The assertion follows with no looper idle, so editing the end date must refilter the
        // list at once.
        activity.fechaHastaInput.setText("02-01-2021");
        assertEquals(2, activity.facturas.size());
    }

    @Test
    public void listPrinted() {
        Start.Printer.pair();
        reporte(9003, "04-01-2020", "04-01-2020", "04-01-2020").findViewById(R.id.btnimprimir_RG).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String impreso = Start.Printer.text(StandardCharsets.UTF_8);
        // "1,000" shows the thousands separator the report applies to totals.
        assertTrue(impreso, impreso.contains("REPORTE DE FACTURAS") && impreso.contains("Factura: 9003") && impreso.contains("TOTAL VENTAS: 1,000"));
    }

    @Test
    public void pendingSaleSentAndMoved() throws Exception {
        RecyclerView lista = reporte(9004, "05-01-2020", "05-01-2020", "05-01-2020").findViewById(R.id.RVjugadas_RF);
        // Points the send at the local sales service started for this test.
        Start.setting("webservices", "http://127.0.0.1:" + Start.salesService());
        lista.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_enviar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The third word of the confirmation message is the invoice number the server assigned,
        // used to find the row the sale was stored under.
        String factura = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().split(" ")[2];
        assertEquals("1000 05-01-2020", Start.value("select monto||' '||fechadesorteo from ventatiemposenc where id=?", factura));
        // The pending row must be gone once the sale has been sent.
        assertEquals("0", db.queryValue("select count(*) from ventatiemposenc_Pend where id=9004"));
    }

    /** The draw's extra-ball return goes out as retorno05; the stand-in gives it back on a winner. */
    @Test
    public void pendingSaleSendsTheExtraBallReturn() throws Exception {
        // Draw type 1 is the one the pending sale uses.
        db.execute("update tipossorteo set retornobolaextra=7 where id=1");
        RecyclerView lista = reporte(9005, "17-01-2020", "17-01-2020", "17-01-2020").findViewById(R.id.RVjugadas_RF);
        java.nio.file.Path resultados = java.nio.file.Files.createTempFile("resultados", ".txt");
        // The result line is for draw 1 on the sale's date with number 25, the number that was
        // sold, so the sale counts as a winner.
        java.nio.file.Files.write(resultados, "1 17/01/2020 25".getBytes(StandardCharsets.UTF_8));
        String url = "http://127.0.0.1:" + Start.salesService(resultados.toString());
        Start.setting("webservices", url);
        lista.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_enviar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String ganadores = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(url + "/ords/x/api/facturasganadoras?id_sorteo=1&fecha=17/01/2020").build()).execute().body().string();
        assertTrue(ganadores, ganadores.contains("\"retorno05\":7,"));
    }

    @Test
    public void rangeAcrossMonthsListsTheInvoice() {
        // As text, "30-01-2020" sorts after "05-02-2020", so the row is found only if the bounds
        // are compared as dates.
        assertEquals(1, reporte(9005, "30-01-2020", "25-01-2020", "05-02-2020").facturas.size());
    }
}

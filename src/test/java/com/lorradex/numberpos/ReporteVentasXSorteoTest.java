/*
 * Exercises the sales-by-draw report screen under Robolectric. setUp seeds five sale headers with
 * matching detail rows into a fresh database, pairs the printer shadow and builds the activity.
 * Each test first picks a date range through the two date pickers with fecha. It then checks the
 * on-screen totals, the printed ticket, or the Excel file and the intents that open or share it.
 * AsyncTasks run inline so report work finishes inside the click, and the main looper is idled
 * after dialogs so posted callbacks run before the assertions.
 */
package com.lorradex.numberpos;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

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
import java.nio.charset.StandardCharsets;

import start.Start;

import static android.content.DialogInterface.*;
import static com.lorradex.tiemposajonline.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.Printer.class)
public class ReporteVentasXSorteoTest {
    ReporteVentasXSorteo a;

    /** Local sales: 05-03-2024 (1000 + 200 reventado, and 500), 07-03-2024 (300), 05-03-2023 and 08-03-2024. */
    @Before
    public void setUp() throws Exception {
        // Makes paused AsyncTasks run on the calling thread, so the report's background work has
        // finished before any assertion reads the screen or the printer.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Start.freshDatabase();
        Start.freshFileProvider();
        SalesDatabase db = SalesDatabase.getInstance(RuntimeEnvironment.getApplication());
        // With the range 05-03-2024 to 07-03-2024, the 2023 row and the 08-03-2024 row fall
        // outside. That leaves two headers on the fifth (1000 + 500 = 1500) and one on the seventh
        // (300).
        String[] fechas = {"05-03-2024", "05-03-2024", "07-03-2024", "05-03-2023", "08-03-2024"};
        int[] montos = {1000, 500, 300, 700, 900};
        for (int i = 0; i < 5; i++) {
            db.getWritableDatabase().execSQL("insert into ventatiemposenc(id,tiposorteo,fechadesorteo,monto) values(?,1,?,?)", new Object[]{i, fechas[i], montos[i]});
            // Each detail row reuses its header's id, and its last column is 200 only for id 0 and
            // 0 for every other row.
            db.getWritableDatabase().execSQL("insert into ventatiemposdet values(?,5,?,?)", new Object[]{i, montos[i], i == 0 ? 200 : 0});
        }
        Start.Printer.pair();
        Start.Printer.PRINTED.reset();
        // Built last, so the activity starts against the seeded database and the already paired
        // printer.
        a = Robolectric.buildActivity(ReporteVentasXSorteo.class).setup().get();
    }

    /**
     * Clicks the given date button, takes the newest dialog as the picker, sets a day in March
     * 2024, confirms, then idles the looper so the listener's posted work runs.
     */
    void fecha(int boton, int dia) {
        a.findViewById(boton).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 2 means March, matching the "-03-" dates seeded
        // above.
        d.updateDate(2024, 2, dia);
        d.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String texto(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    void entreFechas() {
        fecha(btncambiafecha_RV, 5);
        fecha(btncambiafechahasta_RV, 7);
    }

    @Test
    public void ventasPorFechaYSorteoEntreDosFechas() {
        entreFechas();
        assertEquals("2 registros", texto(lbl_registros));
        // The screen total is 1000 + 500 + 300 + the extra 200 on row 0 = 2000, unlike the
        // per-date amounts and the printed total.
        assertEquals("Total de Ventas: ₡2000", texto(txttotalventas_RV));
        assertEquals("05-03-2024\nTica Dia", a.ventas.get(0).getNumero());
        // The two sales on the fifth are merged into one line of 1000 + 500 = 1500; the 200 is not
        // added here.
        assertEquals("1500", a.ventas.get(0).getMonto());
        assertEquals("07-03-2024\nTica Dia", a.ventas.get(1).getNumero());
    }

    @Test
    public void imprime() {
        entreFechas();
        a.findViewById(btnimprimir_RV).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Impresion Realizada Exitosamente.", ShadowToast.getTextOfLatestToast());
        String p = Start.Printer.text(StandardCharsets.UTF_8);
        // The ticket formats amounts with a thousands separator, and its total is 1500 + 300 =
        // 1,800, without the 200 the screen adds.
        assertTrue(p, p.contains("DESDE: 05-03-2024\nHASTA: 07-03-2024\n") && p.contains("\n1,500 05-03-2024\nTica Dia")
                && p.contains("TOTAL DE LINEAS: 2\nTOTAL DE VENTAS: 1,800\n"));
    }

    @Test
    public void excelAbrirYCompartir() throws Exception {
        entreFechas();
        a.findViewById(btn_Excel_RV).performClick();
        assertEquals("Se ha creado el Reporte en Excel", ShadowToast.getTextOfLatestToast());
        // The file name is built from the chosen from and to dates.
        File xls = new File(a.getApplicationInfo().dataDir + "/Reportes/Ventas desde 05-03-2024 hasta 07-03-2024.xls");
        assertNotNull(jxl.Workbook.getWorkbook(xls).getSheet(0).findCell("Tica Dia"));
        // The positive answer opens the file with a content URI and only read permission. The
        // flags are compared by equality, so no other flag may be set.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("application/vnd.ms-excel", i.getType());
        assertEquals("content", i.getData().getScheme());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, i.getFlags());
        // A second export shows the dialog again; the negative answer shares the file instead,
        // with the URI in EXTRA_STREAM.
        a.findViewById(btn_Excel_RV).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("content", shadowOf(a).getNextStartedActivity().<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getScheme());
    }
}

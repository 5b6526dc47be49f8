/*
 * Drives the sales screen under Robolectric on a fresh database. It covers typed and preloaded
 * lines, the totals shown, the refusal of an empty ticket, saving into the pending tables,
 * deleting a line, sending at once when en_linea is si, and the menu.
 */
package com.lorradex.numberpos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import app.db.SalesDatabase;

import com.lorradex.tiemposajonline.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import start.Start;

@RunWith(RobolectricTestRunner.class)
public class CrearPapelitoTest {
    SalesDatabase db;

    @Before
    public void setUp() throws Exception {
        Start.freshDatabase();
        // AsyncTask background work runs inline during execute, and idling the main looper
        // afterwards delivers its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = SalesDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Saves stay local unless a test turns en_linea back on.
        db.execute("update configuracion set parametros='no' where descripcion='en_linea'");
    }

    /**
     * Arguments alternate between number and amount. Each pair is typed and added with btnagregar,
     * then the looper is idled so the rows are laid out.
     */
    CrearPapelito papelito(Intent intent, String... numeros) {
        CrearPapelito activity = Robolectric.buildActivity(CrearPapelito.class, intent).setup().get();
        for (int i = 0; i < numeros.length; i += 2) {
            activity.numeroInput.setText(numeros[i]);
            activity.montoInput.setText(numeros[i + 1]);
            activity.findViewById(R.id.btnagregar).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    String consecutivo() {
        return db.queryValue("select parametros from configuracion where descripcion='consecutivo'");
    }

    @Test
    public void ticketTyped() {
        CrearPapelito activity = papelito(null, "25", "1000", "07", "500");
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.RVnumeros)).getAdapter().getItemCount());
        // 1000 + 500, shown with the colon sign and a thousands comma.
        assertEquals("Total a Pagar: ₡1,500", activity.totalLabel.getText().toString());
        // contado is the nom_cliente value of a fresh database.
        assertEquals("contado", activity.clienteInput.getText().toString());
    }

    @Test
    public void ticketFromExtras() {
        CrearPapelito activity = papelito(new Intent().putExtra("cliente", "12-Juan").putExtra("sorteo", "1-Tica Dia")
                .putStringArrayListExtra("numeros", new ArrayList<>(Arrays.asList("500,100X07", "basuraX1", "300X25"))));
        // 'basuraX1' fails to parse and is dropped, leaving 07 and 25.
        assertEquals(2, activity.numeros.size());
        assertEquals(100, activity.numeros.get(0).getRevenAmount());
        assertEquals("1-Tica Dia", activity.tipoSorteoSpinner.getSelectedItem());
        assertEquals("12-Juan", activity.clienteInput.getText().toString());
        // The total of 800 is the amounts 500 + 300, without the reventado 100.
        assertEquals("Total a Pagar: ₡800", activity.totalLabel.getText().toString());
    }

    @Test
    public void emptyTicketRefused() {
        String antes = consecutivo();
        papelito(null).findViewById(R.id.btnguardar).performClick();
        assertEquals("Debe Ingresar al menos un Número", ShadowToast.getTextOfLatestToast());
        // A refused save must not advance consecutivo.
        assertEquals(antes, consecutivo());
    }

    @Test
    public void savedPendingWithMergedLines() {
        String id = consecutivo();
        CrearPapelito activity = papelito(null, "25", "1000", "25", "500", "07", "500");
        activity.findViewById(R.id.btnguardar).performClick();
        // The three lines merge into two details, with 25 holding 1000 + 500, and the header total
        // is 2000.
        assertEquals("G 2000 " + activity.fechaInput.getText(), Start.value("select estado||' '||monto||' '||fechadesorteo from ventatiemposenc_Pend where id=?", id));
        assertEquals("1500", Start.value("select monto from ventatiemposdet_Pend where numero=25 and id=?", id));
        assertEquals("2", Start.value("select count(*) from ventatiemposdet_Pend where id=?", id));
        assertEquals(String.valueOf(Integer.parseInt(id) + 1), consecutivo());
        assertEquals(0, activity.numeros.size());
    }

    @Test
    public void lineDeletedUpdatesTotal() {
        CrearPapelito activity = papelito(null, "25", "1000", "07", "500");
        ((RecyclerView) activity.findViewById(R.id.RVnumeros)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_eliminar).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Total a Pagar: ₡500", activity.totalLabel.getText().toString());
    }

    @Test
    public void savedSaleSentAtOnceWhenEnLinea() throws Exception {
        // The webservices setting points at a local sales service that Start runs for this test.
        Start.setting("webservices", "http://127.0.0.1:" + Start.salesService());
        db.execute("update configuracion set parametros='si' where descripcion='en_linea'");
        String id = consecutivo();
        papelito(null, "25", "1000").findViewById(R.id.btnguardar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The third word of the latest dialog message is taken as the invoice number the service
        // assigned.
        String factura = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().split(" ")[2];
        // A sent sale leaves the pending table and appears in ventatiemposenc under that number.
        assertEquals("0", Start.value("select count(*) from ventatiemposenc_Pend where id=?", id));
        assertEquals("1000 contado", Start.value("select monto||' '||cliente from ventatiemposenc where id=?", factura));
    }

    @Test
    public void menuOpensTheScreensNothingElseOpens() {
        CrearPapelito activity = papelito(null);
        int[] items = {R.id.M_facturas, R.id.M_ganadores, R.id.M_ventasxsorteo, R.id.M_estadisticas, R.id.M_tipossorteos, R.id.M_webservices, R.id.M_respaldo};
        Class<?>[] screens = {ReporteFacturas.class, ReporteGanadores.class, ReporteVentasXSorteo.class, Estadisticas.class, TiposSorteos.class, WebServices.class, rdba.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            // Each click must start exactly the matching screen, in the order of the two arrays.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}

/*
 * Drives ReporteFacturas against the local sales service. setUp posts two sales for a client id
 * unique to the run. Each test then searches by client and works the first row's buttons and
 * dialogs, reading back the list, the printed text, the started intents, the saved files or the
 * dialog message. AsyncTask work runs inline and the printer is shadowed and paired, so a click
 * followed by a looper idle completes the whole flow.
 */
package com.lorradex.numberpos;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.db.SalesDatabase;

import com.lorradex.tiemposajonline.R;

import okhttp3.FormBody;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import start.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Start.Printer.class)
public class ReporteFacturasTest {
    /**
     * nanoTime gives each run its own client id, so sales from other runs on the service never
     * appear in these searches. today uses slashes, the form the sales payload carries.
     */
    String url, client = "rf" + System.nanoTime(), today = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
    SalesDatabase db;

    @Before
    public void setUp() throws Exception {
        Start.freshDatabase();
        Start.freshFileProvider();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Start.Printer.pair();
        Start.Printer.PRINTED.reset();
        // The service is started first so its port is known before the setting below points the
        // app at it.
        url = "http://127.0.0.1:" + Start.salesService();
        db = SalesDatabase.getInstance(RuntimeEnvironment.getApplication());
        Start.setting("webservices", url);
        Start.setting("idclientenp", client);
        // The first sale: "Ana" buys number 25 for 100 and 50, a total of 150.
        post("/ords/x/api/ventas", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "{\"json_entrada\" : \"id_cliente~" + client
                + "~~id_compania~xxx~~id_sucursal~xxx~~fecha~$" + today + "$~~id_sorteo~1~~nombre_cliente~$Ana$~~total_venta~150*{$numero~25~~monto1~100~~monto2~50}~~\"}"));
        // The second sale: "Carla" buys number 7 for 300 and 0, a total of 300.
        post("/ords/x/api/ventas", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "{\"json_entrada\" : \"id_cliente~" + client
                + "~~id_compania~xxx~~id_sucursal~xxx~~fecha~$" + today + "$~~id_sorteo~1~~nombre_cliente~$Carla$~~total_venta~300*{$numero~7~~monto1~300~~monto2~0}~~\"}"));
    }

    String post(String path, RequestBody body) throws Exception {
        // Sends a request straight to the service, without going through the app, to seed or
        // change server state.
        return new OkHttpClient().newCall(new Request.Builder().url(url + path).post(body).build()).execute().body().string();
    }

    /** Opens the screen, types the client filter and searches. */
    ReporteFacturas search(String cliente) {
        ReporteFacturas activity = Robolectric.buildActivity(ReporteFacturas.class).setup().get();
        ((EditText) activity.findViewById(R.id.txtcliente_RF)).setText(cliente);
        // The results arrive through an AsyncTask, so the looper is idled before the activity is
        // returned.
        activity.findViewById(R.id.btn_busqueda_RF).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    void clickRow(ReporteFacturas activity, int viewId) {
        RecyclerView list = activity.findViewById(R.id.RVjugadas_RF);
        // Without a measure and layout the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition returns null. A width of 1080 and up to 5000 in height
        // leaves room for the rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a button of the latest dialog, then idles so any request it starts runs to
     * completion.
     */
    void dialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void searchKeepsTheInvoicesOfTheClientTyped() {
        // "ar" matches "Carla" but not "Ana".
        ReporteFacturas activity = search("ar");
        assertEquals(1, activity.invoices.size());
        // The client is shown with a prefix before the name, so only the ending is checked.
        assertTrue(activity.invoices.get(0).getInvoiceClient().endsWith("-Carla"));
        assertEquals("Tica Dia", activity.invoices.get(0).getDrawName());
        assertEquals("300", activity.invoices.get(0).getAmount());
    }

    @Test
    public void printPrintsTheListedInvoices() {
        search("").findViewById(R.id.btnimprimir_RG).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String printed = Start.Printer.text(StandardCharsets.UTF_8);
        // 450 is 150 + 300, since an empty filter lists both invoices.
        assertTrue(printed, printed.contains("REPORTE DE FACTURAS") && printed.contains("-Carla") && printed.contains("TOTAL VENTAS: 450"));
    }

    @Test
    public void annulAnnulsTheInvoiceOnTheServer() {
        // Lower-case "ana" still finds "Ana", so client matching ignores case.
        ReporteFacturas activity = search("ana");
        clickRow(activity, R.id.btn_anula);
        dialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("La Factura fue Eliminada.", message());
        // A new search reloads the invoice from the server, now in state N.
        assertEquals("N", search("ana").invoices.get(0).getState());
    }

    @Test
    public void refusedAnnulPutsTheRowBack() throws Exception {
        ReporteFacturas activity = search("ana");
        // Annulling the invoice on the server first makes the app's own annul request be refused.
        post("/ords/x/api/anulafact", new FormBody.Builder().add("id_factura", activity.invoices.get(0).getInvoiceId()).build());
        clickRow(activity, R.id.btn_anula);
        dialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("La factura no pudo ser anulada: La factura ya estaba anulada", message());
        // After the refusal, the row is restored with its earlier state G.
        assertEquals("G", activity.invoices.get(0).getState());
    }

    @Test
    public void copyOpensTheSalesScreenWithTheInvoice() {
        ReporteFacturas activity = search("ana");
        clickRow(activity, R.id.btn_copia);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CrearPapelito.class.getName(), intent.getComponent().getClassName());
        // The copy rebuilds the line as the amounts joined by a comma, then X and the number:
        // 100,50X25.
        assertEquals(Arrays.asList("100,50X25"), intent.getStringArrayListExtra("numeros"));
        assertEquals(activity.invoices.get(0).getInvoiceClient(), intent.getStringExtra("cliente"));
        // The draw is passed as its id, a hyphen and its name.
        assertEquals("1-Tica Dia", intent.getStringExtra("sorteo"));
    }

    @Test
    public void reprintPrintsTheTicketTwiceWithItsQr() {
        // Turns on QR printing and two copies, so the reprint below must emit the image and the
        // invoice header twice each.
        db.execute("update configuracion set parametros='si' where descripcion='imprimeqr'");
        db.execute("update configuracion set parametros='dos' where descripcion='unaodosfacturas'");
        ReporteFacturas activity = search("ana");
        clickRow(activity, R.id.btn_enviar);
        // The negative button is the one that reprints.
        dialog(AlertDialog.BUTTON_NEGATIVE);
        String printed = Start.Printer.text(StandardCharsets.UTF_8);
        // Splitting on a marker and subtracting one counts how many times it occurs.
        assertEquals(printed, 2, printed.split("<imagen 184x180>").length - 1);
        assertEquals(printed, 2, printed.split("PAPELITO: " + activity.invoices.get(0).getInvoiceId()).length - 1);
        // The ticket line shows number 25 with both amounts, and the total is 150.
        assertTrue(printed, printed.contains("25 100    50") && printed.contains("TOTAL: 150"));
    }

    @Test
    public void generateImageSavesAndOpensTheTicketImage() {
        ReporteFacturas activity = search("ana");
        clickRow(activity, R.id.btn_enviar);
        // The positive button leads to image generation instead of a reprint.
        dialog(AlertDialog.BUTTON_POSITIVE);
        Intent toImage = shadowOf(activity).getNextStartedActivity();
        assertTrue(toImage.getStringExtra("nums1").contains("100 X 25"));
        // The captured intent is handed to crea_papelito_img to check that it saves the image and
        // opens it.
        crea_papelito_img image = Robolectric.buildActivity(crea_papelito_img.class, toImage).setup().get();
        Intent view = shadowOf(image).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " image/*", view.getAction() + " " + view.getType());
        // The file name is the cliente_sorteo extra, the literal "1-", the fecha_sorteo extra and
        // ".png".
        String name = toImage.getStringExtra("cliente_sorteo") + "1-" + toImage.getStringExtra("fecha_sorteo") + ".png";
        assertTrue(new File(image.getApplicationInfo().dataDir + "/Reportes/" + name).length() > 0);
    }

    @Test
    public void failureWithoutMessageShowsTheError() {
        ReporteFacturas activity = Robolectric.buildActivity(ReporteFacturas.class).setup().get();
        // Passing null straight to onPostExecute must still show a dialog, whose message starts
        // with "Error JSONException".
        activity.new FetchInvoicesTask().onPostExecute(null);
        assertTrue(message(), message().startsWith("Error JSONException"));
    }
}

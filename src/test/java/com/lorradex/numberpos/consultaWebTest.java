/*
 * Tests the web-page screen and the JavaScript object it registers under the name "Android". setUp
 * builds the activity and fetches that bridge object from the WebView shadow. fromThePage calls
 * bridge methods from a separate thread, as the page would, then drains the main looper so any UI
 * work they post has run. The tests cover the loaded page, printing four texts, opening settings,
 * asking to turn Bluetooth on, storing and reading back a setting, and which links stay inside the
 * WebView.
 */
package com.lorradex.numberpos;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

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

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.Printer.class)
public class consultaWebTest {
    consultaWeb screen;
    consultaWeb.JavascriptBridge android;

    @Before
    public void setUp() throws Exception {
        Start.freshDatabase();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Start.Printer.PRINTED.reset();
        screen = Robolectric.buildActivity(consultaWeb.class).setup().get();
        android = (consultaWeb.JavascriptBridge) shadowOf((WebView) screen.findViewById(R.id.wv_main)).getJavascriptInterface("Android");
    }

    /** The page's calls arrive on WebView's bridge thread, not on the main thread. */
    void fromThePage(Runnable call) throws Exception {
        Thread bridge = new Thread(call);
        bridge.start();
        // Joining before idling ensures the bridge thread has posted its work before the looper is
        // drained; otherwise idle could run too early and the assertions would see nothing.
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsThePageOfTheWebServicesSetting() {
        // The start page comes from the webservices setting of the freshly seeded database.
        assertEquals("https://www.sales-service.example", shadowOf((WebView) screen.findViewById(R.id.wv_main)).getLastLoadedUrl());
    }

    @Test
    public void impresionPrintsTheFourTexts() throws Exception {
        // Only this test prints, so it is the only one that pairs the printer.
        Start.Printer.pair();
        fromThePage(() -> android.impresion("Negocio X\n", "Cliente Y\n", "05 X 500\n", "Gracias\n"));
        String printed = Start.Printer.text(StandardCharsets.ISO_8859_1);
        for (String text : new String[]{"Negocio X", "Cliente Y", "05 X 500", "Gracias"}) assertTrue(printed.contains(text));
        assertEquals("Impresion Realizada Exitosamente.", ShadowToast.getTextOfLatestToast());
        // After a successful print, a dialog offers to print again.
        assertEquals("Desea Imprimir de nuevo?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void ajustesOpensTheSettings() throws Exception {
        fromThePage(() -> android.ajustes());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(cfga.class.getName(), next.getComponent().getClassName());
        // The flags are compared by equality, so the intent must carry exactly NEW_TASK and
        // CLEAR_TOP.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
    }

    @Test
    public void encenderBTAsksToTurnBluetoothOn() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        fromThePage(() -> android.encenderBT());
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void actualizaConfigInsertsASettingThatTraeConfigReturns() throws Exception {
        fromThePage(() -> android.actualiza_config("50", "color", "azul"));
        // A lambda can capture only effectively final locals, so a one-element array carries the
        // bridge's return value out of the thread.
        String[] value = new String[1];
        fromThePage(() -> value[0] = android.trae_config("color"));
        assertEquals("azul", value[0]);
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowser() {
        WebView web = screen.findViewById(R.id.wv_main);
        // false lets the WebView load a same-site URL itself, which then becomes the last loaded
        // URL. true means a different host is handed to an ACTION_VIEW intent for the browser.
        assertEquals(false, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.sales-service.example/ventas"));
        assertEquals(true, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://otro.example/"));
        assertEquals("https://www.sales-service.example/ventas", shadowOf(web).getLastLoadedUrl());
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
    }
}

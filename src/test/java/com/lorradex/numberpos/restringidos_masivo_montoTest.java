/*
 * Checks the bulk amount screen: numbers picked in its list are saved with one amount for the
 * draw, and the screen then leads to resta, which shows them blocked. Empty or zero amounts are
 * refused with a toast and save nothing.
 */
package com.lorradex.numberpos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import app.db.SalesDatabase;

import com.lorradex.tiemposajonline.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class restringidos_masivo_montoTest {
    SalesDatabase db = SalesDatabase.getInstance(RuntimeEnvironment.getApplication());
    /**
     * Built during construction, before any test method runs, with the draw given as an extra.
     */
    restringidos_masivo_monto screen = Robolectric.buildActivity(restringidos_masivo_monto.class, new Intent().putExtra("sorteo", "1-Tica Dia")).setup().get();
    ListView lista = screen.findViewById(R.id.listv_restring);

    /**
     * Clears the table, picks positions 10 to 12, which hold numbers 10, 11 and 12, then saves
     * with the given amount.
     */
    void guardar(String monto) {
        dalvik.system.CloseGuard.setEnabled(false);
        db.execute("delete from numsrestring");
        for (int n = 10; n <= 12; n++) lista.performItemClick(null, n, n);
        ((EditText) screen.findViewById(R.id.txt_porc_restring)).setText(monto);
        screen.findViewById(R.id.btn_guardar_restring).performClick();
    }

    @Test
    public void savesPickedNumbersAndRestaShowsThem() {
        guardar("300");
        assertEquals("Se Guardaron los Cambios", ShadowToast.getTextOfLatestToast());
        // The intent the save started is used to build resta, so resta shows the same draw.
        resta restaScreen = Robolectric.buildActivity(resta.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView numeros = restaScreen.findViewById(R.id.listv_restring);
        assertEquals("11-monto:300(Bloqueado)", numeros.getItemAtPosition(11));
        // Number 13 was not picked and stays plain.
        assertEquals("13", numeros.getItemAtPosition(13));
    }

    @Test
    public void refusesEmptyOrZero() {
        for (String monto : new String[]{"", "0"}) {
            guardar(monto);
            assertEquals("El monto no puede ser nulo ni 0", ShadowToast.getTextOfLatestToast());
        }
        // Neither attempt may leave a row behind.
        assertEquals("0", db.queryValue("select count(*) from numsrestring"));
    }
}

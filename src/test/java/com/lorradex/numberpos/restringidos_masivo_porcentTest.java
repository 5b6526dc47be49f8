/*
 * Checks that selecting all numbers in the bulk percentage screen and saving 15 stores one row per
 * number for the draw, then opens resta for the same draw.
 */
package com.lorradex.numberpos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import app.db.SalesDatabase;

import com.lorradex.tiemposajonline.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class restringidos_masivo_porcentTest {
    @Test
    public void selectAllSavesPercentage() {
        SalesDatabase db = SalesDatabase.getInstance(RuntimeEnvironment.getApplication());
        // The shared database keeps rows from earlier tests, so the table is emptied before
        // counting.
        db.execute("delete from numsrestring");
        restringidos_masivo_porcent screen = Robolectric.buildActivity(restringidos_masivo_porcent.class, new Intent().putExtra("sorteo", "1-Tica Dia")).setup().get();
        shadowOf(screen).clickMenuItem(R.id.R_selec_todos);
        ((EditText) screen.findViewById(R.id.txt_porc_restring)).setText("15");
        screen.findViewById(R.id.btn_guardar_restring).performClick();
        // One row for each of the 100 numbers, stored under sorteo 1 for the extra given above.
        assertEquals("100", db.queryValue("select count(*) from numsrestring where sorteo=1 and porcentaje=15"));
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(resta.class.getName(), intent.getComponent().getClassName());
        assertEquals("1-Tica Dia", intent.getStringExtra("sorteo"));
    }
}

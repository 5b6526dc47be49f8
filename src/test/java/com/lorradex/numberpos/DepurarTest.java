/*
 * Checks the purge screen Depurar. Two sales with one detail each are seeded, one dated the first
 * of the current month and one in June 2015. A spinner choice and the delete button then decide
 * which sales survive.
 */
package com.lorradex.numberpos;

import android.content.Intent;
import android.widget.Spinner;

import app.db.SalesDatabase;
import start.Start;

import com.lorradex.tiemposajonline.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DepurarTest {
    Depurar activity;
    SalesDatabase db;

    @Before
    public void setUp() throws Exception {
        Start.freshDatabase();
        activity = Robolectric.buildActivity(Depurar.class).setup().get();
        db = SalesDatabase.getInstance(activity);
        // The date is built from today's month and year, so this sale always falls in the current
        // month whenever the test runs.
        sale(1, new SimpleDateFormat("01-MM-yyyy").format(new Date()));
        sale(2, "15-06-2015");
    }

    void sale(int id, String fecha) {
        db.getWritableDatabase().execSQL("insert into ventatiemposenc(id,tiposorteo,fechadesorteo,monto) values(?,1,?,500)", new Object[]{id, fecha});
        db.getWritableDatabase().execSQL("insert into ventatiemposdet(id,numero,monto) values(?,7,500)", new Object[]{id});
    }

    /**
     * The spinner entry is matched by its displayed text, so these calls depend on the labels
     * Depurar shows.
     */
    void borrar(String meses) {
        Spinner spinner = activity.findViewById(R.id.spnr_cant_meses);
        for (int i = 0; i < spinner.getCount(); i++) if (spinner.getItemAtPosition(i).equals(meses)) spinner.setSelection(i);
        activity.findViewById(R.id.btn_borrar).performClick();
    }

    @Test
    public void todoDeletesEverySaleAndReturnsToTheSalesScreen() {
        borrar("Todo");
        assertEquals("0", db.queryValue("select (select count(*) from ventatiemposenc)+(select count(*) from ventatiemposdet)"));
        assertEquals("Datos Eliminados.", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CrearPapelito.class.getName(), next.getComponent().getClassName());
        // The return to CrearPapelito clears the activities above it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
    }

    @Test
    public void mesesKeepsTheSalesOfThoseMonths() {
        borrar("2");
        // Only the current month's sale survives, in both the header and the detail table, and
        // group_concat lists the remaining ids.
        assertEquals("1", db.queryValue("select group_concat(id) from ventatiemposenc"));
        assertEquals("1", db.queryValue("select group_concat(id) from ventatiemposdet"));
    }
}

/*
 * Checks the draw-types list screen. The activity is built in a field initializer, so each test
 * gets a new screen over the app's current database. fila forces a layout so that the first row's
 * holder exists. The tests then read that row's texts, follow its restricted button, and rebind
 * one holder across two rows to catch state that survives recycling.
 */
package com.lorradex.numberpos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import adapter.DrawsAdapter;
import app.db.SalesDatabase;

import com.lorradex.tiemposajonline.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TiposSorteosTest {
    TiposSorteos screen = Robolectric.buildActivity(TiposSorteos.class).setup().get();
    RecyclerView lista = screen.findViewById(R.id.RV_webservices);

    /**
     * Without an explicit measure and a layout in a fixed 1080x2000 box, the RecyclerView has no
     * bound children and the holder lookup returns null.
     */
    View fila() {
        lista.measure(0, 0);
        lista.layout(0, 0, 1080, 2000);
        return lista.findViewHolderForAdapterPosition(0).itemView;
    }

    String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void listsDrawTypes() {
        View fila = fila();
        assertEquals("Tica Dia", texto(fila, R.id.lbl_nombre));
        assertEquals("80", texto(fila, R.id.lbl_descripcion));
        assertEquals("Hora permitida: 23:59", texto(fila, R.id.txt_hora_bloqueo));
        assertEquals("Activo", texto(fila, R.id.btn_eliminar));
        assertEquals(View.GONE, screen.findViewById(R.id.btn_agrega).getVisibility());
    }

    @Test
    public void restrictedButtonOpensResta() {
        fila().findViewById(R.id.btn_restringidos).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(resta.class.getName(), intent.getComponent().getClassName());
        // The extra joins the draw id and its name with a hyphen: id 1 and "Tica Dia" give "1-Tica
        // Dia".
        assertEquals("1-Tica Dia", intent.getStringExtra("sorteo"));
    }

    @Test
    public void reusedRowShowsReventadoAgain() {
        // The second draw is inserted before the new screen is built, so its adapter holds two
        // rows.
        SalesDatabase.getInstance(RuntimeEnvironment.getApplication()).execute("insert into tipossorteo(id,descripcion,retorno,retornosegundo,retornotercero,retornocuarto,retornobolaextra) values(2,'Noche',80,0,0,0,0)");
        screen = Robolectric.buildActivity(TiposSorteos.class).setup().get();
        DrawsAdapter adapter = (DrawsAdapter) ((RecyclerView) screen.findViewById(R.id.RV_webservices)).getAdapter();
        // One holder is bound to row 1 and then to row 0, as recycling would do. Row 0 must then
        // show btnRevenue whatever visibility row 1 left on it.
        DrawsAdapter.DrawHolder fila = adapter.onCreateViewHolder(lista, 0);
        adapter.onBindViewHolder(fila, 1);
        adapter.onBindViewHolder(fila, 0);
        assertEquals(View.VISIBLE, fila.btnRevenue.getVisibility());
    }
}

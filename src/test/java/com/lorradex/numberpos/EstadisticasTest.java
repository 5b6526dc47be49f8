/*
 * Seeds four sales into a fresh database, opens Estadisticas and flattens its container into one
 * list, each title followed by its chart's "label=value" entries, so the whole screen is checked
 * with a single comparison. Titles and charts must appear in the container in the order the
 * expected list gives them.
 */
package com.lorradex.numberpos;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.db.SalesDatabase;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.lorradex.tiemposajonline.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EstadisticasTest {

    /** Today: 05 for 1000 and 12 for 500 cash, 05 for 300 on credit; a credit sale of 700 45 days ago. */
    @Test
    public void graficosDelDia() throws Exception {
        start.Start.freshDatabase();
        SalesDatabase db = SalesDatabase.getInstance(RuntimeEnvironment.getApplication());
        SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy");
        Calendar antes = Calendar.getInstance();
        // Going back 45 days always lands in an earlier calendar month and in the 30-60 aging
        // bucket, and both the aging entries and the monthly entries rely on that.
        antes.add(Calendar.DAY_OF_MONTH, -45);
        String hoy = formato.format(Calendar.getInstance().getTime()), viejo = formato.format(antes.getTime());
        String[][] ventas = {{hoy, "contado", "5", "1000"}, {hoy, "contado", "12", "500"}, {hoy, "credito", "5", "300"}, {viejo, "credito", "7", "700"}};
        for (int i = 0; i < ventas.length; i++) {
            String[] venta = ventas[i];
            // The header and detail rows share the loop index as their id. The amount and
            // condition come from the row, and the draw type is always 1.
            db.getWritableDatabase().execSQL("insert into ventatiemposenc(id,tiposorteo,fechadesorteo,monto,condicion) values(?,1,?,?,?)", new Object[]{i, venta[0], venta[3], venta[1]});
            db.getWritableDatabase().execSQL("insert into ventatiemposdet values(?,?,?,0)", new Object[]{i, venta[2], venta[3]});
        }
        LinearLayout contenedor = Robolectric.buildActivity(Estadisticas.class).setup().get().findViewById(R.id.linear_estadisticas);
        List<String> graficos = new ArrayList<>();
        for (int i = 0; i < contenedor.getChildCount(); i++) {
            View vista = contenedor.getChildAt(i);
            // The colon appended here separates a title from the chart values listed after it.
            if (vista instanceof TextView) graficos.add(((TextView) vista).getText() + ":");
            if (vista instanceof Chart) {
                ChartData<?> datos = ((Chart<?>) vista).getData();
                // Each entry's x index picks its label from the chart's x values, and the value is
                // truncated to int so that 1500.0 compares as 1500.
                for (Entry e : datos.getDataSetByIndex(0).getYVals()) graficos.add(datos.getXVals().get(e.getXIndex()) + "=" + (int) e.getVal());
            }
        }
        String[] meses = {"Ene.", "Feb.", "Mar.", "Abr.", "May.", "Jun.", "Jul.", "Agos.", "Sep.", "Oct.", "Nov.", "Dec."};
        // Today's sales give contado 1000+500=1500, credito 300 and a draw total of 1800, and
        // number 5 sums 1000+300=1300. The 45-day-old credit sale shows up only in the aging chart
        // and in its own month's bar.
        assertEquals(List.of("Ventas Del Día Segun Condición:", "contado=1500", "credito=300",
                "Ventas Del Día:", "Tica Dia=1800",
                "Antiguedad Facturas por Cobrar:", "30-60=1", "Menos de 30=1",
                "Números más Vendidos del Día: \nTica Dia:", "5=1300", "12=500",
                "Ventas Últimos 5 Meses:", meses[antes.get(Calendar.MONTH)] + "=700", meses[Calendar.getInstance().get(Calendar.MONTH)] + "=1800"), graficos);
    }
}

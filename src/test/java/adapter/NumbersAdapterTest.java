/*
 * Drives CrearPapelito under Robolectric against seeded tables and reads the sales text that
 * NumbersAdapter puts on the first row.
 */
package adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.db.SalesDatabase;

import com.lorradex.numberpos.CrearPapelito;
import com.lorradex.tiemposajonline.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Start;

@RunWith(RobolectricTestRunner.class)
public class NumbersAdapterTest {

    /** 25 may take 50% of the draw's 2000 sold that day: its 1000 leaves nothing available. */
    @Test
    public void percentageLimitUsesTheDrawDaySales() throws Exception {
        Start.freshDatabase();
        SQLiteDatabase db = SalesDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Draw 1 on 06-01-2020 totals 2000, split evenly between 25 and 7, and the date typed
        // below is the same day.
        db.execSQL("insert into ventatiemposenc(id,tiposorteo,fechadesorteo,monto) values(9101,1,'06-01-2020',2000)");
        db.execSQL("insert into ventatiemposdet(id,numero,monto) values(9101,25,1000),(9101,7,1000)");
        db.execSQL("insert into numsrestring(sorteo,numero,porcentaje) values(1,'25',50)");
        CrearPapelito a = Robolectric.buildActivity(CrearPapelito.class).setup().get();
        ((TextView) a.findViewById(R.id.txtfecha)).setText("06-01-2020");
        ((TextView) a.findViewById(R.id.txtnumero)).setText("25");
        ((TextView) a.findViewById(R.id.txtmonto)).setText("100");
        a.findViewById(R.id.btnagregar).performClick();
        // Running the main looper lets the RecyclerView lay out, so the holder for position 0
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        TextView ventas = ((RecyclerView) a.findViewById(R.id.RVnumeros)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lbl_ventasnum);
        // The 100 just typed is not part of the sales figure; only the saved 1000 counts.
        assertEquals("Ventas Del 25:₡1,000\nDisponible ₡0", ventas.getText().toString());
    }
}

/*
 * Deletes stored sales, either all of them or only those whose draw date is older than the number
 * of months picked in a spinner. It then reopens the CrearPapelito screen on a cleared task.
 * Detail rows are removed before header rows because the detail delete finds its ids through the
 * header table.
 */
package com.lorradex.numberpos;

import app.db.SalesDatabase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorradex.tiemposajonline.R;

public class Depurar extends AppCompatActivity {

Button deleteButton;
Spinner monthsSpinner;

    @Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_depurar);

        this.deleteButton = findViewById(R.id.btn_borrar);
        this.monthsSpinner = findViewById(R.id.spnr_cant_meses);

        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
    String cant_meses = Depurar.this.monthsSpinner.getSelectedItem().toString();
    SalesDatabase objSqlit = SalesDatabase.getInstance(Depurar.this.getApplicationContext());
                String v_sql_det;
                String v_sql_enc;
                if (cant_meses.equals("Todo")) {
                    v_sql_det = "delete from ventatiemposdet";
                    v_sql_enc = "delete from ventatiemposenc";
                } else {
                    // The substr pieces reorder a dd-MM-yyyy draw date into yyyy-MM-dd, which
                    // makes a plain string comparison against date() compare by day.
                    v_sql_det = "delete from ventatiemposdet " +
                            "where id in(select id from ventatiemposenc where substr(fechadesorteo,7)||substr(fechadesorteo,3,4)||substr(fechadesorteo,1,2)<date('now', '-" + cant_meses + " months'))";
                    v_sql_enc = "delete from ventatiemposenc " +
                            "where substr(fechadesorteo,7)||substr(fechadesorteo,3,4)||substr(fechadesorteo,1,2)<date('now', '-" + cant_meses + " months')";
                }
                // Must run before the header delete, since its subquery selects ids from the
                // header rows that the next statement removes.
                objSqlit.execute(v_sql_det);
                objSqlit.execute(v_sql_enc);
                Toast.makeText(Depurar.this, "Datos Eliminados.", Toast.LENGTH_LONG).show();
    // ifnull turns a NULL parameter into "no"; both branches below start CrearPapelito with the
    // same flags.
    String v_vende_pri_num = objSqlit.queryValue("Select  ifnull(parametros,'no') " +
                        " from configuracion " +
                        "where descripcion='vende_pri_nums'");
                if (v_vende_pri_num.equals("no")) {
                    Intent intent = new Intent(Depurar.this, CrearPapelito.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Depurar.this.startActivity(intent);
                } else {
                    Intent intent = new Intent(Depurar.this, CrearPapelito.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Depurar.this.startActivity(intent);
                }
            }
        });
    }
}

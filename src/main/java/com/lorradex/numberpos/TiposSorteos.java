/*
 * Shows the draw types stored in the tipossorteo table as a vertical list, and offers a dialog
 * that inserts a new one. onCreate connects the RecyclerView to a DrawsAdapter that shares the
 * tiposSorteos list. loadTiposSorteos then fills that list from the database before the first
 * layout. The add dialog checks both fields and writes the row with SQL. It then restarts the
 * activity, so the list shown afterwards is always the one read back from the table.
 */
package com.lorradex.numberpos;

import adapter.DrawsAdapter;
import app.db.DrawType;
import app.db.SalesDatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorradex.tiemposajonline.R;

import java.util.ArrayList;
import java.util.List;

public class TiposSorteos extends AppCompatActivity {


    RecyclerView recyclerView;

    //creamos objetos para componentes
    FloatingActionButton addButton;


    //recyclerView
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * The DrawsAdapter holds this same list object, so rows added here appear on screen once the
     * adapter is notified.
     */
    List<DrawType> tiposSorteos = new ArrayList<>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tipos_sorteos);

        recyclerView = findViewById(R.id.RV_webservices);
        addButton = findViewById(R.id.btn_agrega);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        layoutManager = linearLayoutManager;
        recyclerView.setLayoutManager(linearLayoutManager);

        DrawsAdapter drawsAdapter = new DrawsAdapter(this, tiposSorteos);
        adapter = drawsAdapter;

        recyclerView.setAdapter(drawsAdapter);

        // This runs after setAdapter but before the first layout pass, so the adapter sees the
        // filled list without a notify call.
        loadTiposSorteos();

        // The button starts hidden. Its listener is still attached, so the dialog opens if the
        // button is shown.
        addButton.setVisibility(View.GONE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getApplicationContext());
                // The view is inflated without a parent because the AlertDialog becomes its
                // container through setView.
                View vistadialogoentrada = layoutInflaterAndroid.inflate(R.layout.dialogocreasorteo, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TiposSorteos.this);
                alertDialogBuilder.setView(vistadialogoentrada);

                final EditText txt_nombre = vistadialogoentrada.findViewById(R.id.txt_idWS);
                final EditText txt_retorno = vistadialogoentrada.findViewById(R.id.txt_desWS);

                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        SalesDatabase helper = SalesDatabase.getInstance(getApplicationContext());

                                        // Both fields must contain something other than spaces.
                                        // Otherwise only the toast is shown, and the dialog closes
                                        // with nothing saved.
                                        if (!(txt_retorno.getText().toString().trim().equals("")) && !(txt_nombre.getText().toString().trim().equals(""))) {
                                            DrawType tiposorteo = new DrawType();

                                            tiposorteo.setDescription(txt_nombre.getText().toString());
                                            // Integer.parseInt throws NumberFormatException for
                                            // anything but a plain integer such as "85". A bad
                                            // return therefore stops here, before the insert runs.
                                            tiposorteo.setFirstReturn(Integer.parseInt(txt_retorno.getText().toString()));


                                            tiposorteo.setFirstReturn(Integer.parseInt(txt_retorno.getText().toString()));
                                            // Status 'A' matches the estado_sorteo value the
                                            // insert writes. The insert computes the id itself as
                                            // max(id)+1: highest id 5 gives 6, and an empty table
                                            // gives ifnull(null,0)+1 = 1. That id is never set on
                                            // this object, and the second and third returns are
                                            // stored as 0.
                                            tiposorteo.setDrawStatus("A");
                                            tiposorteo.setReventado("N");

                                            // quotes in the description are doubled for the SQL literal
                                            helper.execute("insert into tipossorteo(id,descripcion,retorno,retornosegundo,retornotercero,estado_sorteo) values" +
                                                    "((Select ifnull(max(id),0)+1 id from tipossorteo),'" + txt_nombre.getText().toString().replace("'", "''") + "'," + txt_retorno.getText().toString() + ",0,0,'A')");

                                            // This in-memory add only lasts until the restart
                                            // below.
                                            tiposSorteos.add(tiposorteo);
                                            adapter.notifyDataSetChanged();


                                            // Finishing and relaunching with the same intent
                                            // rebuilds the activity. Its onCreate rereads every
                                            // row from the table, including the new one.
                                            finish();
                                            startActivity(getIntent());

                                        } else {
                                            Toast.makeText(getApplicationContext(), "La Descripción o retorno No Puede Estar en Blanco", Toast.LENGTH_LONG).show();

                                        }


                                    }
                                })

                        .setNegativeButton("Cancelar",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Cancel closes the dialog without touching the database.
                                        dialog.cancel();
                                    }
                                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }
        });


    }


    /**
     * Appends one DrawType per tipossorteo row to whatever the list already holds. Column
     * positions in the select map one-to-one to the getter indexes below, so adding or reordering
     * a column means changing both. A null hora_bloqueo arrives as 'No Definida' because of the
     * ifnull.
     */
    private void loadTiposSorteos() {

        SalesDatabase helper = SalesDatabase.getInstance(getApplicationContext());
        Cursor tipossorteo = helper.query("select id,descripcion,retorno,ifnull(hora_bloqueo,'No Definida'),retornosegundo,retornotercero,estado_sorteo,es_reventado,juega_triplex,retornoreven,comision,comisiondos,retornobolaextra from tipossorteo");

        // moveToFirst returns false on an empty table, so the loop is skipped and the list stays
        // empty.
        if (tipossorteo.moveToFirst()) {
            do {

                DrawType sorteo = new DrawType();
                sorteo.setDrawTypeId(tipossorteo.getInt(0));
                sorteo.setDescription(tipossorteo.getString(1));
                sorteo.setFirstReturn(tipossorteo.getInt(2));
                sorteo.setBlockTime(tipossorteo.getString(3));

                sorteo.setSecondReturn(tipossorteo.getInt(4));
                sorteo.setThirdReturn(tipossorteo.getInt(5));
                sorteo.setDrawStatus(tipossorteo.getString(6));
                sorteo.setReventado(tipossorteo.getString(7));
                sorteo.setPlaysTriplex(tipossorteo.getString(8));
                sorteo.setRevenReturn(tipossorteo.getInt(9));
                sorteo.setCommission(tipossorteo.getDouble(10));
                sorteo.setCommissionTwo(tipossorteo.getDouble(11));
                sorteo.setExtraBallReturn(tipossorteo.getInt(12));

                tiposSorteos.add(sorteo);
            } while (tipossorteo.moveToNext());
        }
        // Closing releases the cursor once every row has been copied into plain objects.
        tipossorteo.close();

    }
}

/*
 * Lists the rows of the webservices table and lets the user add one through a dialog with a single
 * description field, which the error toast calls an address. The list is shared with a
 * WebServicesAdapter and filled once by loadWebServices during onCreate. After a successful insert
 * the activity restarts, so the list is reread from the table.
 */
package com.lorradex.numberpos;

import adapter.WebServicesAdapter;
import app.db.SalesDatabase;
import app.db.WebService;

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

public class WebServices extends AppCompatActivity {

    RecyclerView recyclerView;

    //creamos objetos para componentes
    FloatingActionButton addButton;

    //recyclerView
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * The WebServicesAdapter holds this same list object, so changes here show up after a notify.
     */
    List<WebService> webServices = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webservices);

        recyclerView = findViewById(R.id.RV_webservices);

        addButton = findViewById(R.id.btn_agrega);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        layoutManager = linearLayoutManager;
        recyclerView.setLayoutManager(linearLayoutManager);

        WebServicesAdapter webServicesAdapter = new WebServicesAdapter(WebServices.this, webServices);
        adapter = webServicesAdapter;

        recyclerView.setAdapter(webServicesAdapter);

        // Filling the list after setAdapter but before the first layout lets it appear without a
        // notify call.
        loadWebServices();

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getApplicationContext());
                View vistadialogoentrada = layoutInflaterAndroid.inflate(R.layout.dialogocreawebservices, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WebServices.this);
                alertDialogBuilder.setView(vistadialogoentrada);

                // This is the only input, and the blank check below applies to it.
                final EditText txt_desc = vistadialogoentrada.findViewById(R.id.txt_desWS);

                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        SalesDatabase helper = SalesDatabase.getInstance(getApplicationContext());

                                        // Input made only of spaces counts as blank. In that case
                                        // nothing is written, and only the toast is shown.
                                        if (!(txt_desc.getText().toString().trim().equals(""))) {
                                            WebService webService = new WebService();

                                            // Reads the next id with the same max(id)+1 expression
                                            // the insert uses. With no other write in between,
                                            // both agree: ids 1 and 3 give 4, and an empty table
                                            // gives 1.
                                            webService.setId(helper.queryValue("Select ifnull(max(id),0)+1  from webservices"));
                                            webService.setDescription(txt_desc.getText().toString());


                                            // quotes in the address are doubled for the SQL literal
                                            helper.execute("insert into webservices(id,descripcion) values" +
                                                    "((Select ifnull(max(id),0)+1 id from webservices),'" + txt_desc.getText().toString().replace("'", "''") + "')");

                                            // This add and notify only last until the restart
                                            // below.
                                            webServices.add(webService);
                                            adapter.notifyDataSetChanged();


                                            // Relaunching with the same intent runs onCreate
                                            // again, which reloads every row from the table.
                                            finish();
                                            startActivity(getIntent());
                                        } else {
                                            Toast.makeText(getApplicationContext(), "La Dirección NO Puede Estar en Blanco", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                })

                        .setNegativeButton("Cancelar",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Cancel only closes the dialog; the table is left
                                        // untouched.
                                        dialog.cancel();
                                    }
                                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

    }

    /**
     * Appends one WebService per row of webservices. The id is read as a string, the same form the
     * dialog passes to setId.
     */
    private void loadWebServices() {

        SalesDatabase helper = SalesDatabase.getInstance(getApplicationContext());
        Cursor tiposwebservices = helper.query("select id,descripcion from webservices");

        // An empty table makes moveToFirst false, so the list stays empty.
        if (tiposwebservices.moveToFirst()) {
            do {

                WebService webService = new WebService();
                webService.setId(tiposwebservices.getString(0));
                webService.setDescription(tiposwebservices.getString(1));
                webServices.add(webService);
            } while (tiposwebservices.moveToNext());
        }
        // The cursor is closed once all rows are copied.
        tiposwebservices.close();

    }


}

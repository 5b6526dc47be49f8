/*
 * Shows the numbers 0 to 99 for one draw, each labelled with the amount limit, percentage and
 * block flag stored for it in the numsrestring table, and lets the user change those rows. The
 * draw text arrives as the "sorteo" extra, and the part before its first "-" is the draw key in
 * every query. loadNumbers rebuilds the list and checks every number that has a row. Each
 * context-menu and options-menu action writes to the table and then calls loadNumbers, so labels
 * and checks show the new state. The two bulk options open restringidos_masivo_porcent or
 * restringidos_masivo_monto with the same draw text.
 */
package com.lorradex.numberpos;

import app.db.SalesDatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorradex.tiemposajonline.R;

import java.util.ArrayList;

public class resta extends AppCompatActivity {
    /**
     * Holds the extra, but the queries read the key from sorteoLabel instead, so the label must be
     * set before loadNumbers runs.
     */
    String sorteo = "";
    ListView numberList;
    TextView sorteoLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restring);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        numberList = findViewById(R.id.listv_restring);
        sorteoLabel = findViewById(R.id.txt_sorteo_restring);

        // Long-pressing a row calls onCreateContextMenu, and the chosen item reaches
        // onContextItemSelected with an AdapterContextMenuInfo whose position is the row index.
        registerForContextMenu(numberList);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // Without extras the field stays "" and the label keeps its layout text, which loadNumbers
        // then splits for the key.
        if(bundle != null)
        {
            sorteo = bundle.getString("sorteo");
            sorteoLabel.setText(sorteo);
            getSupportActionBar().setTitle(sorteo);
        }

        // Runs after the label is filled, because loadNumbers takes the draw key from the label
        // text.
        loadNumbers();

    }

    private void loadNumbers()
    {
        // The key is element 0 of the split, so "12-ABC" gives "12", and text with no "-" is used
        // whole.
        String[] tiposorteoid = sorteoLabel.getText().toString().split("-");

        //Lenar ListView Con Numeros
        ArrayList<String> numeros = new ArrayList<String>();
        for (int i = 0; i <= 99; i++) {
            // Each row is the number followed by its three labels, so number 7 with amount 500, no
            // percentage and a block gives "7-monto:500(Bloqueado)". That costs three single-value
            // queries per number, 300 per reload.
            numeros.add(String.valueOf(i)+ getMontoLabel(String.valueOf(i),tiposorteoid[0]) + getPorcentajeLabel(String.valueOf(i),tiposorteoid[0]) + getBloqueadoLabel(String.valueOf(i),tiposorteoid[0]));
        }

        // A new adapter is built on every reload and the old checks are dropped, so the checks are
        // applied again below from the table.
        ArrayAdapter<String> myarrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,numeros);
        numberList.setAdapter(myarrayAdapter);
        numberList.setTextFilterEnabled(true);
        // Multiple choice mode lets setItemChecked keep several rows checked at once.
        numberList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

        SalesDatabase helper;
        helper = SalesDatabase.getInstance(getApplicationContext());

        // Returns one row for each stored entry of this draw, so a number stored twice is visited
        // twice, which is harmless.
        Cursor restringidos = helper.query("select numero,montopermitido from numsrestring where sorteo=" + tiposorteoid[0]);
        int len = numberList.getCount();

        // When the draw has no entries, moveToFirst is false and no row is checked.
        if (restringidos.moveToFirst()) {
            do {
                for (int i=0;i<len;i++)
                {
                    // Row i holds number i because the list was filled in order 0 to 99. The match
                    // is on exact text, so a numero stored as "07" would not check row 7.
                    if(restringidos.getString(0).equals(String.valueOf(i)))
                    {
                        numberList.setItemChecked(i,true);
                    }
                }

            } while (restringidos.moveToNext());

        }

    }

    /**
     * Returns "-monto:" plus the highest montopermitido stored for the number, or "" when there is
     * none. The query turns "no rows" and NULL into 0, so rows with 200 and 500 give "-monto:500".
     * The leading "-" lets onContextItemSelected split the number back off the row text.
     */
    private String getMontoLabel(String numero,String tiposorteoid)
    {

        String monto ="";

        SalesDatabase helper;
        helper = SalesDatabase.getInstance(getApplicationContext());

        monto = helper.queryValue("select ifnull(max(montopermitido),0) from numsrestring where numero='" + numero + "' and sorteo=" + tiposorteoid);

        if(monto.equals("0")){
            return  "";
        }else {
            return "-monto:"+ monto;
        }
    }

    /**
     * Works like getMontoLabel on the porcentaje column. It returns "" when no row or no
     * percentage exists, or when the value reads back as exactly "0".
     */
    private String getPorcentajeLabel(String numero,String tiposorteoid)
    {

        String porcentaje ="";

        SalesDatabase helper;
        helper = SalesDatabase.getInstance(getApplicationContext());

        porcentaje = helper.queryValue("select ifnull(max(porcentaje),0) from numsrestring where numero='" + numero + "' and  sorteo=" + tiposorteoid);

        if(porcentaje.equals("0")){
            return  "";
        }else {
            return "-porcentaje:"+ porcentaje;
        }
    }

    /**
     * The inner ifnull makes a NULL flag count as 'N', and the outer one covers a number with no
     * rows. max compares text, so one row with 'S' beats another with 'N' and the number shows
     * "(Bloqueado)". Any value other than "N" counts as blocked.
     */
    private String getBloqueadoLabel(String numero,String tiposorteoid)
    {

        String bloqueado ="";

        SalesDatabase helper;
        helper = SalesDatabase.getInstance(getApplicationContext());

        bloqueado = helper.queryValue("select ifnull(max(ifnull(bloquear,'N')),'N') from numsrestring where numero='" + numero + "' and  sorteo=" + tiposorteoid);

        if(bloqueado.equals("N")){
            return  "";
        }else {
            return "(Bloqueado)";
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The item ids 0 to 3 are the values onContextItemSelected branches on.
        if (v.getId()==R.id.listv_restring) {
            menu.setHeaderTitle("Opciones: ");
            menu.add(0, 0, 0,"Cambiar Monto");
            menu.add(0, 1, 1,"Cambiar Porcentaje");
            menu.add(0, 2, 2," Bloquear si excede venta");
            menu.add(0, 3, 3,"Eliminar de Restringidos");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        int index = info.position;

        // Row text such as "7-monto:500(Bloqueado)" splits into "7" and the label part, so
        // datos_numero[0] is the number itself.
        final String[] datos_numero = numberList.getAdapter().getItem(index).toString().split("-");

        final int menuItemIndex = item.getItemId();

        // Item 0 asks for an amount in a dialog and saves it only when OK is pressed.
        if (menuItemIndex == 0){

            //Crear Dialogo para ingresar el Monto
            LayoutInflater inflater = LayoutInflater.from(this);
            View vistadialogoentrada = inflater.inflate(R.layout.dialogoentradamontopermitido, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(vistadialogoentrada);

            final EditText userInput = vistadialogoentrada.findViewById(R.id.editTextDialogUserInput);

            // The dialog cannot be dismissed by back or an outside tap, only by its two buttons.
            alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    // An empty entry saves nothing, as when the value was joined into the SQL
                    if (userInput.getText().toString().trim().equals("")) return;
                    SalesDatabase helper;
                    helper = SalesDatabase.getInstance(getApplicationContext());

                    // The insert adds a row unless it is ignored. The update then writes the value
                    // to every row for this draw and number, so the value is set either way.
                    String query_insert = "insert or ignore into numsrestring(sorteo,numero,montopermitido) values(?,?,?)";
                    String query = "update numsrestring set montopermitido=? where sorteo=? and numero=?";

                    helper.getWritableDatabase().execSQL(query_insert, new Object[]{sorteoLabel.getText().toString().split("-")[0], datos_numero[0], userInput.getText().toString().trim()});
                    helper.getWritableDatabase().execSQL(query, new Object[]{userInput.getText().toString().trim(), sorteoLabel.getText().toString().split("-")[0], datos_numero[0]});

                    // Reloads so the row's "-monto:" label and its check show the saved value.
                    loadNumbers();

                }
            }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }

            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        }

        // Item 1 works like item 0 but writes porcentaje. It uses the same dialog layout as the
        // amount entry.
        if(menuItemIndex == 1){

            //Crear Dialogo para ingresar el Porcentaje
            LayoutInflater inflater = LayoutInflater.from(this);
            View vistadialogoentrada = inflater.inflate(R.layout.dialogoentradamontopermitido, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(vistadialogoentrada);

            final EditText userInput = vistadialogoentrada.findViewById(R.id.editTextDialogUserInput);

            alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    // An empty entry saves nothing, as when the value was joined into the SQL
                    if (userInput.getText().toString().trim().equals("")) return;
                    SalesDatabase helper;
                    helper = SalesDatabase.getInstance(getApplicationContext());

                    String query_insert = "insert or ignore into numsrestring(sorteo,numero,porcentaje) values(?,?,?)";
                    String query = "update numsrestring set porcentaje=? where sorteo=? and numero=?";

                    helper.getWritableDatabase().execSQL(query_insert, new Object[]{sorteoLabel.getText().toString().split("-")[0], datos_numero[0], userInput.getText().toString().trim()});
                    helper.getWritableDatabase().execSQL(query, new Object[]{userInput.getText().toString().trim(), sorteoLabel.getText().toString().split("-")[0], datos_numero[0]});

                    loadNumbers();

                }
            }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }

            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();


        }

        // Item 2 sets the flag only on rows that already exist, so a number with no amount or
        // percentage row is left unblocked.
        if(menuItemIndex==2)
        {
            SalesDatabase helper;
            helper = SalesDatabase.getInstance(getApplicationContext());

            String query = "update numsrestring set bloquear='S' where sorteo=" + sorteoLabel.getText().toString().split("-")[0] + " and numero=" + datos_numero[0];
            helper.execute(query);

            loadNumbers();
        }

        // Item 3 deletes every row for this draw and number, which clears its amount, percentage
        // and block together.
        if(menuItemIndex == 3)
        {
            SalesDatabase helper;
            helper = SalesDatabase.getInstance(getApplicationContext());

            String query = "delete from numsrestring  where sorteo=" + sorteoLabel.getText().toString().split("-")[0] + " and numero=" + datos_numero[0];
            helper.execute(query);

            loadNumbers();
        }


        // Returns true for every item, so no context-menu selection is passed on to the
        // superclass.
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_restringidos, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The bulk screens get the full label text and split it the same way to find the key.
        // After saving they start this activity again.
        if (id == R.id.R_procentaje_masivo) {
            Intent intent = new Intent(this,restringidos_masivo_porcent.class);
            intent.putExtra("sorteo",sorteoLabel.getText().toString());
            startActivity(intent);
        }

        if (id == R.id.R_monto_masivo) {
            Intent intent = new Intent(this,restringidos_masivo_monto.class);
            intent.putExtra("sorteo",sorteoLabel.getText().toString());
            startActivity(intent);
        }

        // Deletes every entry of the current draw and then reloads, which leaves all 100 rows
        // unlabelled and unchecked.
        if(id == R.id.R_eliminar_todos)
        {
            SalesDatabase helper;
            helper = SalesDatabase.getInstance(getApplicationContext());

            String[] tiposorteoid = sorteoLabel.getText().toString().split("-");
            helper.execute("delete from numsrestring where sorteo=" + tiposorteoid[0]);
            loadNumbers();
        }

        // Like item 2 but for the whole draw: only numbers that already have a row become blocked.
        if(id == R.id.R_bloquear_todos)
        {
            SalesDatabase helper;
            helper = SalesDatabase.getInstance(getApplicationContext());

            String query = "update numsrestring set bloquear='S' where sorteo=" + sorteoLabel.getText().toString().split("-")[0];
            helper.execute(query);

            loadNumbers();

        }

        // Every item, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }


}

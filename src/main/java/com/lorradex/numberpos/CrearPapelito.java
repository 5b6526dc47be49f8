/*
 * Builds one ticket in memory and stores it as a pending sale. onCreate fills the draw spinner
 * with the active draws and prefills the date and the client. It can also preload a draw, a client
 * and lines from intent extras. Each added line goes into the numeros list, which NumbersAdapter
 * shows together with the total label. Saving merges the lines by number, takes the next
 * consecutivo as the sale id and writes the header and details to the pending tables. It then
 * clears the list and sends the sale right away when en_linea is si.
 */
package com.lorradex.numberpos;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.NumbersAdapter;
import adapter.PendingFactsAdapter;
import app.db.PendingSaleDetail;
import app.db.PendingSaleHeader;
import app.db.SaleDetail;
import app.db.SalesDatabase;

import com.lorradex.tiemposajonline.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * La pantalla de venta: el vendedor escribe los números y montos de un papelito para un sorteo y
 * una fecha. Al guardar, la venta queda en las tablas de pendientes y, con en_linea='si', se envía
 * de una vez con el envío de PendingFactsAdapter.
 */
public class CrearPapelito extends AppCompatActivity {

    Spinner tipoSorteoSpinner;
    EditText fechaInput, clienteInput, numeroInput, montoInput, montoRevenInput;
    TextView totalLabel;
    /**
     * Holds the lines typed so far, in entry order. The same list is handed to NumbersAdapter and
     * passed again to refreshItems after every change.
     */
    List<SaleDetail> numeros = new ArrayList<>();
    NumbersAdapter adapter;
    SalesDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crear_papelito);

        tipoSorteoSpinner = findViewById(R.id.spnrtiposorteo);
        fechaInput = findViewById(R.id.txtfecha);
        clienteInput = findViewById(R.id.txtcliente);
        numeroInput = findViewById(R.id.txtnumero);
        montoInput = findViewById(R.id.txtmonto);
        montoRevenInput = findViewById(R.id.txtmontoreven);
        totalLabel = findViewById(R.id.lbltotalapagar);
        RecyclerView numerosList = findViewById(R.id.RVnumeros);

        database = SalesDatabase.getInstance(getApplicationContext());
        // Today's date in dd-MM-yyyy, the same pattern the sale dates use in the tables; Locale.US
        // keeps the digits in plain ASCII.
        fechaInput.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()));
        // The default client comes from the nom_cliente setting; the tests expect contado on a
        // fresh database.
        clienteInput.setText(database.queryValue("Select parametros from configuracion where descripcion='nom_cliente'"));

        // Los sorteos activos como "id-descripcion", igual que en los reportes.
        ArrayList<String> arraytipossorteo = new ArrayList<String>();
        // Only draws whose estado_sorteo is 'A' are offered, so an inactive draw cannot be sold.
        Cursor tipossorteo = database.query("select id,descripcion from tipossorteo where estado_sorteo='A'");
        while (tipossorteo.moveToNext()) {
            arraytipossorteo.add(tipossorteo.getInt(0) + "-" + tipossorteo.getString(1));
        }
        ArrayAdapter<String> sorteosAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arraytipossorteo);
        sorteosAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tipoSorteoSpinner.setAdapter(sorteosAdapter);
        // El monto reventado solo se pide en un sorteo reventado.
        tipoSorteoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // ifnull turns a missing draw row into 'N', so the reventado field stays hidden
                // unless es_reventado is exactly 'S'. A hidden field keeps its text, and
                // btnagregar still reads it.
                montoRevenInput.setVisibility(DatabaseUtils.stringForQuery(database.getReadableDatabase(), "select ifnull((Select es_reventado from tipossorteo where id=?),'N')", new String[]{sorteoId()}).equals("S") ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        numerosList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the live spinner and date field, not their current values.
        adapter = new NumbersAdapter(this, numeros, totalLabel, 0, tipoSorteoSpinner, fechaInput);
        numerosList.setAdapter(adapter);

        // Extras de RecibirNums y de la copia de una factura: sorteo "id-descripcion" o solo el id,
        // cliente, y numeros como "monto[,reventado]Xnumero".
        Intent intent = getIntent();
        String sorteo = intent.getStringExtra("sorteo");
        // Only the id before the first '-' is compared, so both '1-Tica Dia' and '1' select draw
        // 1. With no match, the spinner keeps its default first entry.
        for (int i = 0; sorteo != null && i < arraytipossorteo.size(); i++) {
            if (arraytipossorteo.get(i).split("-")[0].equals(sorteo.split("-")[0].trim())) {
                tipoSorteoSpinner.setSelection(i);
            }
        }
        if (intent.getStringExtra("cliente") != null) {
            clienteInput.setText(intent.getStringExtra("cliente"));
        }
        if (intent.getStringArrayListExtra("numeros") != null) {
            for (String linea : intent.getStringArrayListExtra("numeros")) {
                // '500,100X07' gives amount 500, reventado 100 and number 07, which parses to 7.
                // '300X25' has no comma, so its reventado defaults to '0'. A line whose parts do
                // not parse is shown in a toast and skipped.
                String[] montos = linea.split("X")[0].split(",");
                agregarNumero(linea.substring(linea.indexOf("X") + 1), montos[0], montos.length > 1 ? montos[1] : "0");
            }
        }

        findViewById(R.id.btnagregar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty reventado becomes '0', so parseInt accepts a line that has only a
                // number and an amount.
                agregarNumero(numeroInput.getText().toString(), montoInput.getText().toString(),
                        montoRevenInput.getText().toString().isEmpty() ? "0" : montoRevenInput.getText().toString());
                // Only the number is cleared, so the amount stays in place for the next number
                // typed.
                numeroInput.setText("");
                numeroInput.requestFocus();
            }
        });

        findViewById(R.id.btnguardar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarPapelito();
            }
        });
    }

    private String sorteoId() {
        // This needs a selected item. It is reached only when the spinner has entries, because
        // agregarNumero refuses lines otherwise and guardarPapelito needs at least one line.
        return tipoSorteoSpinner.getSelectedItem().toString().split("-")[0];
    }

    private void agregarNumero(String numero, String monto, String montoreven) {
        // NumbersAdapter lee el sorteo seleccionado en cada fila, así que sin sorteos no se agrega.
        if (tipoSorteoSpinner.getCount() == 0) {
            Toast.makeText(getApplicationContext(), "No ha Configurado Ning\u00FAn Tipo de Sorteo", Toast.LENGTH_LONG).show();
            return;
        }
        // All three values are parsed before the list changes, so one bad field adds nothing.
        try {
            SaleDetail linea = new SaleDetail();
            linea.setNumber(Integer.parseInt(numero.trim()));
            linea.setAmount(Integer.parseInt(monto.trim()));
            linea.setRevenAmount(Integer.parseInt(montoreven.trim()));
            numeros.add(linea);
            adapter.refreshItems(numeros);
        } catch (NumberFormatException e) {
            Toast.makeText(getApplicationContext(), "N\u00FAmero o monto no v\u00E1lido: " + numero + " " + monto, Toast.LENGTH_LONG).show();
        }
    }

    private void guardarPapelito() {
        if (numeros.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Debe Ingresar al menos un N\u00FAmero", Toast.LENGTH_LONG).show();
            return;
        }
        // Los detalles tienen llave (id,numero): las líneas de un mismo número se suman.
        Map<Integer, PendingSaleDetail> lineas = new LinkedHashMap<>();
        int monto = 0;
        for (SaleDetail numero : numeros) {
            PendingSaleDetail linea = lineas.containsKey(numero.getNumber()) ? lineas.get(numero.getNumber()) : new PendingSaleDetail();
            linea.setNumber(numero.getNumber());
            linea.setAmount(linea.getAmount() + numero.getAmount());
            linea.setRevenAmount(linea.getRevenAmount() + numero.getRevenAmount());
            lineas.put(numero.getNumber(), linea);
            // The header total also includes the reventado amounts; for the lines above it is
            // 2000.
            monto += numero.getAmount() + numero.getRevenAmount();
        }

        // The sale id is the stored consecutivo. The setting is raised before any insert, so a
        // save that fails has still used up that id.
        int id = Integer.parseInt(database.queryValue("Select parametros from configuracion where descripcion='consecutivo'"));
        database.getWritableDatabase().execSQL("update configuracion set parametros=? where descripcion='consecutivo'", new Object[]{id + 1});

        PendingSaleHeader encabezado = new PendingSaleHeader();
        encabezado.setSaleId(id);
        encabezado.setDrawTypeId(Integer.parseInt(sorteoId()));
        encabezado.setClient(clienteInput.getText().toString());
        encabezado.setState("G");
        encabezado.setDrawDate(fechaInput.getText().toString());
        encabezado.setUser("usuario1");
        encabezado.setAmount(monto);
        encabezado.setCondition("contado");
        boolean exito = database.insertPendingHeader(encabezado);
        for (PendingSaleDetail linea : lineas.values()) {
            linea.setSaleDetailId(id);
            // insertPendingDetail comes first in the && so every detail is still attempted after
            // an earlier failure. exito ends true only when every insert succeeded.
            exito = database.insertPendingDetail(linea) && exito;
        }
        // On failure the list is left as it was and nothing is sent.
        if (!exito) {
            Toast.makeText(getApplicationContext(), "Hubo un error en la insercion de la factura", Toast.LENGTH_LONG).show();
            return;
        }
        numeros.clear();
        adapter.refreshItems(numeros);
        Toast.makeText(getApplicationContext(), "Papelito " + id + " Guardado.", Toast.LENGTH_LONG).show();

        if (database.queryValue("Select parametros from configuracion where descripcion='en_linea'").equals("si")) {
            // SendFactTask runs on a throwaway PendingFactsAdapter with an empty list. It receives
            // the sale id, the draw id, the draw date, the full 'id-descripcion' label and the
            // client.
            new PendingFactsAdapter(this, new ArrayList<>()).new SendFactTask().execute(String.valueOf(id), sorteoId(),
                    encabezado.getDrawDate(), tipoSorteoSpinner.getSelectedItem().toString(), encabezado.getClient());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_crear_papelito, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.M_facturas) {
            startActivity(new Intent(this, ReporteFacturas.class));
        }
        if (item.getItemId() == R.id.M_ganadores) {
            startActivity(new Intent(this, ReporteGanadores.class));
        }
        if (item.getItemId() == R.id.M_ventasxsorteo) {
            startActivity(new Intent(this, ReporteVentasXSorteo.class));
        }
        if (item.getItemId() == R.id.M_estadisticas) {
            startActivity(new Intent(this, Estadisticas.class));
        }
        if (item.getItemId() == R.id.M_tipossorteos) {
            startActivity(new Intent(this, TiposSorteos.class));
        }
        if (item.getItemId() == R.id.M_webservices) {
            startActivity(new Intent(this, WebServices.class));
        }
        if (item.getItemId() == R.id.M_respaldo) {
            startActivity(new Intent(this, rdba.class));
        }
        return super.onOptionsItemSelected(item);
    }
}

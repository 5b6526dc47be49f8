/*
 * Shows the winning tickets for one draw type and date, fetched from a remote web service, and
 * prints them on a Bluetooth printer. onCreate fills the draw spinner from the local tipossorteo
 * table, puts today's date in the date field and wires the listeners. Changing the draw or the
 * date calls loadNumbers, which reads the stored winning number for that pair from
 * numeros_ganadores. Search runs FetchWinnersTask, which turns the JSON reply into ProfitRecord
 * rows in the shared winners list shown by the RecyclerView and rewrites the local winning number.
 * Print runs PrintReportTask, which formats that same list plus a local sales total, so the
 * printout shows whatever the last search loaded.
 */
package com.lorradex.numberpos;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.ProfitRecord;
import app.db.SalesDatabase;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.printer.BluetoothPrinter;

import adapter.WinnersAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorradex.tiemposajonline.R;

import reports.ClientCertificates;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReporteGanadores extends AppCompatActivity {
    EditText dateEditText, numberOne, numberTwo, numberThree;
    FloatingActionButton searchButton, printButton;
    ImageButton dateButton;
    RecyclerView winnersList;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;
    Spinner drawSpinner;
    /**
     * One printer object is kept for the activity's life and reused by every print;
     * PrintReportTask connects and disconnects it on each run.
     */
    BluetoothPrinter printer = new BluetoothPrinter();
    /**
     * Read once when the activity is created: it gives the initial date text and the date picker's
     * starting date, and dateSetListener never changes it.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Shared list: the adapter displays it, FetchWinnersTask.onPostExecute fills it and
     * PrintReportTask reads it in the background to build the ticket, so a print reflects the last
     * completed search.
     */
    List<ProfitRecord> winners = new ArrayList<>();
    /**
     * Written by PrintReportTask when printing throws, and read later by showResultMessage for the
     * "error_ef" toast.
     */
    String errorMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_ganadores);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        );


        //Inicializando Componentes
        dateEditText = findViewById(R.id.txtfecha_RG);
        numberOne = findViewById(R.id.txtnumero_RG);
        numberTwo = findViewById(R.id.txtnumerodos_RG);
        numberThree = findViewById(R.id.txtnumerotres_RG);
        searchButton = findViewById(R.id.btnbuscar_RG);
        printButton =  findViewById(R.id.btnimprimir_RG);
        winnersList = findViewById(R.id.RVjugadas_RG);
        drawSpinner = findViewById(R.id.sprntipossorteo_RG);
        dateButton = findViewById(R.id.btncambiafecha_RG);

        // Only the first number field is shown, although loadNumbers still fills all three.
        numberTwo.setVisibility(View.GONE);
        numberThree.setVisibility(View.GONE);

        // The field can only be changed through the date picker, which keeps its text in
        // dd-MM-yyyy; loadNumbers matches that exact text against strftime('%d-%m-%Y',fecha).
        dateEditText.setEnabled(false);
        SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String Fecha = formato.format(this.calendar.getTime());
        dateEditText.setText(Fecha);

        layoutManager = new LinearLayoutManager(this);
        winnersList.setLayoutManager(layoutManager);
        adapter = new WinnersAdapter(this, winners);
        winnersList.setAdapter(adapter);


        //Cargando Combobox
        SalesDatabase dbHelper = SalesDatabase.getInstance(getApplicationContext());
        // Each row becomes "id-description(Retorno:n)", for example "3-Tarde(Retorno:90)". Every
        // later handler splits this text on "-" and takes element 0 as the draw id, so the id must
        // stay first.
        Cursor tipossorteo = dbHelper.query("select id,descripcion||'(Retorno:'||retorno||')' from tipossorteo where estado_sorteo='A'");
        ArrayList<String> arraytipossorteo = new ArrayList<String>();
        // With no active draw types no adapter is set and the spinner count stays 0, which is why
        // every handler checks getCount() before using getSelectedItem().
        if (tipossorteo.moveToFirst()) {
            do {
                arraytipossorteo.add(tipossorteo.getInt(0) + "-" + tipossorteo.getString(1));
            } while (tipossorteo.moveToNext());
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arraytipossorteo);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            drawSpinner.setAdapter(spinnerAdapter);
        }
        tipossorteo.close();

        // The date text was set before the TextWatcher was attached, so the watcher did not fire
        // for it; this call loads the stored number for the starting date and draw.
        loadNumbers();


        //Cuando Presiona Buscar
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without draw types getSelectedItem() would be null and the split below would
                // throw.
                if (drawSpinner.getCount() == 0) {
                    Toast.makeText(getApplicationContext(), "No ha Configurado Ningún Tipo de Sorteo", Toast.LENGTH_LONG).show();
                } else {
                    //Agregando Ganadores a la Lista
                    winners.clear();
                    // Clearing the list and the view before the request means that, if the request
                    // fails, the screen and any later printout carry no rows from an earlier
                    // search.
                    adapter.notifyDataSetChanged();
                    String tiposorteoid = drawSpinner.getSelectedItem().toString().split("-")[0];
                    // The field shows dd-MM-yyyy. The web service call uses dd/MM/yyyy instead, so
                    // the dashes are swapped for slashes here.
                    String fecha = dateEditText.getText().toString().replace("-", "/");
                    // The three empty arguments are not read; the draw id and date travel through
                    // the constructor instead.
                    new FetchWinnersTask(tiposorteoid, fecha).execute("", "", "");
                }
            }
        });

        //Cuando Presiona Para Cambiar la Fecha
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1111 must match the case in onCreateDialog, which builds the date picker for
                // this id.
                showDialog(1111);
            }
        });

        //Cuando selecciona Otro Tipo de Sorteo
        drawSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Loads the stored winning number for the newly selected draw and the current
                // date.
                loadNumbers();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        //Cuando Cambia la Fecha
        dateEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Fires on every change of the date text, including the one made by dateSetListener,
            // so picking a date reloads the winning number.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                loadNumbers();
            }
        });

        //Cuando Presiona Imprimir
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawSpinner.getCount() == 0){
                    Toast.makeText(getApplicationContext(),"No ha Configurado Ningún Tipo de Sorteo",Toast.LENGTH_LONG).show();
                }else if (numberOne.getText().toString().trim().equals("")){
                    Toast.makeText(getApplicationContext(),"Ingrese El Número Ganador",Toast.LENGTH_LONG).show();
                }else{
                    // Passes the full spinner text (id and description), the date as dd-MM-yyyy
                    // and the number; doInBackground reads them in that order.
                    new PrintReportTask().execute(drawSpinner.getSelectedItem().toString(),dateEditText.getText().toString(),numberOne.getText().toString());
                }
            }
        });

    }

    /**
     * Runs three separate lookups in numeros_ganadores for the selected draw id and the date text.
     * A lookup that throws leaves its value null, and setting a null text empties that field.
     */
    private void loadNumbers() {
        // Guard for an empty spinner, where getSelectedItem() would be null.
        if (drawSpinner.getCount() == 0) return;
        SalesDatabase helper = SalesDatabase.getInstance(getApplicationContext());
        String[] tiposorteoid = drawSpinner.getSelectedItem().toString().split("-");
        String num_ganador = null;
        try {
            num_ganador = helper.queryValue("select numero from numeros_ganadores where strftime('%d-%m-%Y',fecha)='" + dateEditText.getText().toString() + "'  and sorteo=" + tiposorteoid[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String num_ganadordos = null;
        try {
            num_ganadordos = helper.queryValue("select numerodos from numeros_ganadores where strftime('%d-%m-%Y',fecha)='" + dateEditText.getText().toString() + "'  and sorteo=" + tiposorteoid[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String num_ganadortres = null;
        try {
            num_ganadortres = helper.queryValue("select numerotres from numeros_ganadores where strftime('%d-%m-%Y',fecha)='" + dateEditText.getText().toString() + "'  and sorteo=" + tiposorteoid[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        numberOne.setText(num_ganador);
        numberTwo.setText(num_ganadordos);
        numberThree.setText(num_ganadortres);
    }

    /**
     * Parses an integer string and inserts group separators from the default locale, so "150000"
     * becomes "150,000" where the separator is a comma. Text that is not an integer throws
     * NumberFormatException. Callers here only pass String.valueOf of int values.
     */
    private String formatMoney(String monto){
        DecimalFormat formateador = new DecimalFormat("###,###");
        return  formateador.format(Integer.parseInt(monto));
    }

    //Listener of the calendar.
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        // Builds dd-MM-yyyy with zero-padded day and month, for example month index 2 and day 5
        // give "05-03-" followed by the year. Setting the text triggers the TextWatcher, which
        // reloads the winning number.
        public void onDateSet(DatePicker view, int anioseleccionado, int messeleccionado, int diaseleccionado) {
            String AnioInsertar = "";
            String MesInsertar = "";
            String DiaInsertar = "";
            ++messeleccionado; //Se le suma 1 al mes debido a que los meses empiezan enumerarse de 0 a 11.

            AnioInsertar = String.valueOf(anioseleccionado);

            if (String.valueOf(messeleccionado).length() == 1) {
                MesInsertar = "0" + String.valueOf(messeleccionado);
            } else {
                MesInsertar = String.valueOf(messeleccionado);
            }

            if (String.valueOf(diaseleccionado).length() == 1) {
                DiaInsertar = "0" + String.valueOf(diaseleccionado);
            } else {
                DiaInsertar = String.valueOf(diaseleccionado);
            }
            String fecha = DiaInsertar + "-" + MesInsertar + "-" + AnioInsertar;
            dateEditText.setText(fecha);
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1111:
                int anio = calendar.get(Calendar.YEAR);
                int dia = calendar.get(Calendar.DAY_OF_MONTH);
                int mes = calendar.get(Calendar.MONTH);
                return new DatePickerDialog(this, dateSetListener, anio, mes, dia);
        }
        return null;
    }

    /**
     * Downloads the winning invoices for one draw and date, replaces the winners list with them
     * and stores the winning number locally. The progress dialog is created with the task, so the
     * task must be constructed on the UI thread.
     */
    class FetchWinnersTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog = new ProgressDialog(ReporteGanadores.this);
        String drawId, date;
        SalesDatabase dbHelper = SalesDatabase.getInstance(getApplicationContext());

        /**
         * sorteo is the draw id taken from the spinner and fecha is the date as dd/MM/yyyy.
         */
        public FetchWinnersTask(String sorteo, String fecha) {
            this.drawId = sorteo;
            this.date = fecha;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setTitle("         Consultando Web. ");
            progressDialog.setMessage("Favor Espere....");
            progressDialog.setIcon(R.mipmap.imprimir);
            progressDialog.setIndeterminate(false);
            // A non-cancelable dialog blocks the screen until onPostExecute dismisses it, whatever
            // the result.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The client, bank and branch ids and the ORDS name fall back to 'No Configurado'
                // when the setting is null, and that text then goes into the URL as it is.
                String idclientenp = dbHelper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='idclientenp'");
                String idbancanp = dbHelper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='idbancanp'");
                String idpuestonp = dbHelper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='idpuestonp'");
                String ords_nombre = dbHelper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='ords_nombre'");
                String URL_webservice = dbHelper.queryValue("Select parametros from configuracion where descripcion='webservices'");

                // Query string: id_sorteo, fecha (with slashes), id_cliente, id_banca, id_sucursal
                // and limit=500, so at most 500 invoices come back per search.
                String URL_connect = URL_webservice + "/ords/" + ords_nombre + "/api/facturasganadoras?id_sorteo=" + drawId +"&fecha=" + date + "&id_cliente=" + idclientenp + "&id_banca=" + idbancanp + "&id_sucursal=" + idpuestonp + "&limit=500";

                // 60-second connect, read and write timeouts, an SSL socket factory from
                // ClientCertificates, and no automatic retry after a failed connection.
                OkHttpClient client = new OkHttpClient()
                        .newBuilder()
                        .connectTimeout(60L, TimeUnit.SECONDS).
                        readTimeout(60L, TimeUnit.SECONDS).
                        writeTimeout(60L, TimeUnit.SECONDS).
                        sslSocketFactory(ClientCertificates.createSocketFactory(getApplicationContext())).
                        retryOnConnectionFailure(false).
                        build();

                Request request = new Request.Builder()
                        .url(URL_connect)
                        .get()
                        .build();

                Response response = client.newCall(request).execute();
                String respuesta_server = "";

                // Any status from 200 to 299 counts as success; only then is the body read.
                if (String.valueOf(response.code()).startsWith("2")) {//2xx significa que se comunicó bien el servicio web!
                    respuesta_server = response.body().string();
                } else {
                    respuesta_server = "Error a: " + String.valueOf(response.code()) + "-"+ response.message();
                    // On a non-2xx status the response is closed here, before returning the error
                    // text.
                    response.close();
                    return "Error " + URL_connect + respuesta_server;
                }

                return respuesta_server;
            } catch (Exception e) {
                e.printStackTrace();
                // The exception message goes back as the result, so the cause is shown in the
                // alert from onPostExecute.
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            //DATA VENIENTE EN UN JSONARRAY
            try {
                // The reply must be an object holding an "items" array. A missing key or a
                // non-JSON result throws, and the catch blocks show an alert.
                JSONObject respuestaJSON = new JSONObject(result);
                JSONArray itemsArray = respuestaJSON.getJSONArray("items");

                if (itemsArray.length() > 0) {
                    winners.clear();
                    for (int i = 0; i < itemsArray.length(); ++i) {
                        Integer id_factura = 0;
                        String nombre_cliente = "";
                        String numero01 = "";
                        String ind_reventado = "";
                        String ind_triplex = "";
                        Integer monto01 = 0;//jugada normal
                        Integer monto02 = 0;//Monto Reventado/Tripleta

                        Integer premio_normal = 0;//normal
                        Integer premio_reve = 0;//Reventado/Gris
                        Integer premio_x = 0;//Tripleta

                        JSONObject item = itemsArray.getJSONObject(i);
                        // Read only so that a missing "descripcion" key makes getString throw and
                        // stops the parsing.
                        item.getString("descripcion");
                        id_factura = item.getInt("id_factura");
                        nombre_cliente = item.getString("nombre_cliente");
                        numero01 = item.getString("numero01");
                        ind_reventado = item.getString("ind_reventado");
                        ind_triplex = item.getString("ind_triplex");
                        monto01 = item.getInt("monto01");
                        monto02 = item.getInt("monto02");
                        //Se leen para exigir que vengan en la respuesta
                        item.getInt("retorno01");
                        item.getInt("retorno02");
                        item.getInt("retorno04");
                        item.getInt("retorno03");
                        item.getInt("retorno05");
                        item.getInt("retorno07");

                        premio_normal = item.getInt("premio_normal");
                        premio_reve = item.getInt("premio_reve");
                        premio_x = item.getInt("premio_x");
                        // Every item sets the visible number, so the last item's numero01 is the
                        // one left on screen.
                        numberOne.setText(numero01);

                        // Non-numeric text throws NumberFormatException, caught by the generic
                        // handler. As a long, "07" is stored as 7.
                        long numeroGanador = Long.parseLong(numero01.trim());
                        // The delete compares in dd/MM/yyyy because date already uses slashes. The
                        // insert rewrites it as yyyy-MM-dd with the regex (dd/MM/yyyy becomes
                        // yyyy-MM-dd). This runs for every item, so one row per date and draw
                        // remains, with numerodos and numerotres null.
                        dbHelper.execute("delete from numeros_ganadores where strftime('%d/%m/%Y',fecha)='" + date + "'  and sorteo=" + drawId);
                        dbHelper.execute("insert into numeros_ganadores(fecha,sorteo,numero,numerodos,numerotres) values('" + date.replaceAll("(..)/(..)/(.*)", "$3-$2-$1") + "'," + drawId + "," + numeroGanador + ",null,null)");

                        //OBJETO PARA LA RECYCLER VIEW
                        ProfitRecord gan = new ProfitRecord();
                        gan.setInvoice(String.valueOf(id_factura));
                        gan.setPaid("si");
                        gan.setClient("-"+nombre_cliente);
                        gan.setAmount("Monto(1ero): ₡" +formatMoney(String.valueOf(monto01)));
                        gan.setProfit(formatMoney(String.valueOf(premio_normal)));
                        winners.add(gan);

                        // "S" adds a red-ball row, priced with monto02 and premio_reve, only when
                        // that prize is positive.
                        if (ind_reventado.equals("S")){
                            ProfitRecord gan2 = new ProfitRecord();

                            gan2.setInvoice(String.valueOf(id_factura));
                            gan2.setPaid("si");
                            gan2.setClient("-"+nombre_cliente);
                            gan2.setAmount("Monto(Bola Roja): ₡" +formatMoney(String.valueOf(monto02)));
                            gan2.setProfit(formatMoney(String.valueOf(premio_reve)));
                            if (premio_reve>0){ winners.add(gan2);}

                        }

                        // "G" adds the grey/green-ball row under the same positive-prize
                        // condition.
                        if (ind_reventado.equals("G")){
                            ProfitRecord gan3 = new ProfitRecord();

                            gan3.setInvoice(String.valueOf(id_factura));
                            gan3.setPaid("si");
                            gan3.setClient("-"+nombre_cliente);
                            gan3.setAmount("Monto(Bola Gris/Verde): ₡" +formatMoney(String.valueOf(monto02)));
                            gan3.setProfit(formatMoney(String.valueOf(premio_reve)));
                            if (premio_reve>0){ winners.add(gan3);}

                        }

                        // Any value other than "N" enters the switch, but only "2", "3" and "5"
                        // add a row (again only when premio_x is positive); any other value adds
                        // nothing.
                        if (!ind_triplex.equals("N")){
                            ProfitRecord gan4 = new ProfitRecord();
                            switch (ind_triplex) {
                                case "2":
                                    gan4.setInvoice(String.valueOf(id_factura));
                                    gan4.setPaid("si");
                                    gan4.setClient("-" + nombre_cliente);
                                    gan4.setAmount("Monto(Tripleta X2): ₡" + formatMoney(String.valueOf(monto02)));
                                    gan4.setProfit(formatMoney(String.valueOf(premio_x)));
                                    if (premio_x > 0) {
                                        winners.add(gan4);
                                    }
                                break;
                                case "3":
                                    gan4 = new ProfitRecord();

                                    gan4.setInvoice(String.valueOf(id_factura));
                                    gan4.setPaid("si");
                                    gan4.setClient("-" + nombre_cliente);
                                    gan4.setAmount("Monto(Tripleta X3): ₡" + formatMoney(String.valueOf(monto02)));
                                    gan4.setProfit(formatMoney(String.valueOf(premio_x)));
                                    if (premio_x > 0) {
                                        winners.add(gan4);
                                    }
                                break;
                                case "5":
                                    gan4 = new ProfitRecord();

                                    gan4.setInvoice(String.valueOf(id_factura));
                                    gan4.setPaid("si");
                                    gan4.setClient("-" + nombre_cliente);
                                    gan4.setAmount("Monto(Tripleta X5): ₡" + formatMoney(String.valueOf(monto02)));
                                    gan4.setProfit(formatMoney(String.valueOf(premio_x)));
                                    if (premio_x > 0) {
                                        winners.add(gan4);
                                    }
                                break;
                            }
                        }
                    }
                    // One refresh after the loop shows all the rows added for this reply.
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty array leaves the list empty, since the search button already
                    // cleared it.
                    showAlert("No hay ventas o no se ha ingresado el número ganador.");
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                showAlert("Error JSONException" + e.getMessage());
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                showAlert("Error " + e.getMessage());
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Modal alert whose only button closes it.
         */
        private void showAlert(String msj) {
            new AlertDialog.Builder(ReporteGanadores.this)
                    .setMessage(msj)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .show();

        }

    }


        /**
         * Builds the winners ticket as one text and sends it to the Bluetooth printer, returning a
         * code that showResultMessage turns into a toast.
         */
        class PrintReportTask extends AsyncTask<String, String, String> {
            ProgressDialog progressDialog = new ProgressDialog(ReporteGanadores.this);
            String drawId;
            String date;
            String number;
            @Override
            protected void onPreExecute() {
                progressDialog.setTitle("         Imprimiendo");
                progressDialog.setMessage("Enviando datos a Impresora....");
                progressDialog.setIcon(R.mipmap.imprimir);
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                // Parameters arrive in the order used by the print button: spinner text, date as
                // dd-MM-yyyy, winning number.
                drawId = params[0];
                date = params[1];
                number = params[2];
                try {
                    // No selected paired device gives "error_ba"; a failed connect gives
                    // "error_ei".
                    if (printer.selectPairedDevice(ReporteGanadores.this)) {
                        if (printer.connect(ReporteGanadores.this)) {
                            SalesDatabase helper = SalesDatabase.getInstance(getApplicationContext());
                            String[] tiposorteoid = drawId.split("-");
                            String negocio = helper.queryValue("Select  parametros  from configuracion where descripcion='negocio'");
                            int ventas = 0;
                            try {
                                // Sums det.monto of sales with estado 'G' for this draw whose
                                // fechadesorteo equals the dd-MM-yyyy text. If the query fails or
                                // the result is not an integer, ventas stays 0 and printing goes
                                // on.
                                ventas = Integer.parseInt(helper.queryValue("SELECT ifnull(sum(det.monto),0) monto  FROM ventatiemposenc enc,ventatiemposdet det,tipossorteo tipo where enc.id=det.id and enc.tiposorteo=tipo.id and estado='G' and fechadesorteo='" + date + "' and enc.tiposorteo =" + tiposorteoid[0]));

                            } catch (Exception e) {

                            }

                            String Nuevalinea = helper.queryValue("Select  parametros  from configuracion where descripcion='nuevalinea'");
                            // Line ending is "\r" unless the nuevalinea setting is exactly
                            // "nueva", which switches it to "\n".
                            String NV = "\r";

                            if (Nuevalinea.equals("nueva")) {
                                NV = "\n";
                            }

                            //tipo de impresora
                            String tipo_impresora = helper.queryValue("Select  parametros  from configuracion where descripcion='tipo_impresora'");
                            String linea_encabezado = "------------------------------------------------";
                            String linea_detalle = "================================================";
                            int espacios_centrar = 47;//Para  Centrar el Encabezado!
                            // For "58mm" a narrower pair of rules and a centring width of 31
                            // replace the default rules and width of 47.
                            if (tipo_impresora.equals("58mm")) {
                                linea_encabezado = "--------------------------------";
                                linea_detalle = "================================";
                                espacios_centrar = 31;//Para  Centrar el Encabezado!
                            }
                            String DatosAEnviarBT = "";
                            DatosAEnviarBT += linea_encabezado + NV;
                            DatosAEnviarBT += centerText(negocio, espacios_centrar) + NV;
                            DatosAEnviarBT += linea_encabezado + NV;
                            DatosAEnviarBT += "REPORTE DE GANADORES" + NV;
                            DatosAEnviarBT += "SORTEO: " + drawId + NV;
                            DatosAEnviarBT += "FECHA: " + date + NV;
                            String numeroganador = number;
                            // Pads a single digit to two, so "7" prints as "07".
                            if (numeroganador.length() == 1){ numeroganador = "0" + numeroganador;}
                            DatosAEnviarBT += "NUMERO: " + numeroganador + NV;
                            DatosAEnviarBT += linea_detalle + NV;

                            int total_Montos_num_Acertados = 0;

                            if (!winners.isEmpty()) {
                                for (ProfitRecord ganador : winners) {
                                    DatosAEnviarBT += "Factura: " + ganador.getInvoice() + NV;
                                    DatosAEnviarBT += "Cliente: " + ganador.getClient() + NV;
                                    DatosAEnviarBT += "Monto: " + ganador.getAmount() + NV;
                                    DatosAEnviarBT += "Ganancia: " + ganador.getProfit() + NV;
                                    // Profits are stored already formatted with group separators,
                                    // so every non-digit is removed before summing: "1,500" adds
                                    // 1500.
                                    total_Montos_num_Acertados += Integer.parseInt(ganador.getProfit().replaceAll("\\D", ""));
                                }
                            }

                            // An empty list prints "No hay Ganadores." between blank lines in
                            // place of the detail rows.
                            if (winners.isEmpty()) {
                                DatosAEnviarBT += NV;
                                DatosAEnviarBT += "No hay Ganadores." + NV;
                                DatosAEnviarBT += NV;
                            }


                            DatosAEnviarBT += linea_detalle + NV;

                            DatosAEnviarBT += "TOTAL DE VENTAS: " + formatMoney(String.valueOf(ventas)) + " " + NV;
                            DatosAEnviarBT += "TOTAL A PAGAR: " + formatMoney(String.valueOf(total_Montos_num_Acertados)) + " " + NV;

                            DatosAEnviarBT += NV;
                            DatosAEnviarBT += NV;
                            DatosAEnviarBT += NV;
                            DatosAEnviarBT += NV;

                            // The text is printed, then disconnect is called.
                            printer.printTextAndClose(DatosAEnviarBT, ReporteGanadores.this);
                            printer.disconnect();
                            return "ok";
                        } else {
                            return "error_ei";
                        }
                    } else {
                        return "error_ba";
                    }
                } catch (Exception ex) {
                    // Any exception saves its message for the "error_ef" toast and tries to
                    // disconnect; a failure while disconnecting is only logged.
                    errorMessage = ex.getMessage();
                    try { printer.disconnect(); } catch (Exception e) { e.printStackTrace(); }
                    return "error_ef";
                }

            }

            /**
             * Pads with (espacios - length) / 2 + 1 spaces, because the loop includes its upper
             * bound. For width 31 and a 10-character name: (31 - 10) / 2 = 10, so 11 spaces. A
             * name two or more characters longer than the width gets no padding.
             */
            private String centerText(String texto, int espacios) {
                int tamanio_palabra = texto.length();
                int espacios_centrar = (espacios - tamanio_palabra) / 2;
                //Agregando Espacios
                String resultado = "";
                for (int i = 0; i <= espacios_centrar; i++) {
                    resultado += " ";
                }
                return resultado + texto;
            }

            @Override
            protected void onPostExecute(String result) {
                // Dismisses the progress dialog on every result before showing the message.
                progressDialog.dismiss();
                Log.e("onPostExecute=", "" + result);
                showResultMessage(result);
            }

            /**
             * Each known code shows its own long toast; an unknown code shows nothing.
             */
            private void showResultMessage(String Resultado) {
                if (Resultado.equals("ok")) {
                    Toast.makeText(getApplicationContext(), "Impresion Realizada Exitosamente.", Toast.LENGTH_LONG).show();
                }
                if (Resultado.equals("error_db")) {
                    Toast.makeText(getApplicationContext(), "Error al Insertar en Base de Datos.", Toast.LENGTH_LONG).show();
                }
                if (Resultado.equals("error_ei")) {
                    Toast.makeText(getApplicationContext(), "No se Encuentra la Impresora.", Toast.LENGTH_LONG).show();
                }
                if (Resultado.equals("error_ba")) {
                    Toast.makeText(getApplicationContext(), "Debe de Encender el Bluetooth y/o configurar una Impresora Disponible", Toast.LENGTH_LONG).show();
                }

                if (Resultado.equals("error_ef")) {
                    Toast.makeText(getApplicationContext(), "Error en Facturacion: " + errorMessage, Toast.LENGTH_LONG).show();
                }

            }

        }
}

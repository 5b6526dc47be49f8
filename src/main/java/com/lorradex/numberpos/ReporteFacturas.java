/*
 * Shows an invoice report screen: the user picks a date range, a draw type, a client name filter
 * and a cash/credit switch, then a search fetches invoice headers from a web service whose address
 * is built from the local configuration table. FetchInvoicesTask filters the JSON rows locally and
 * fills the shared invoices list that the RecyclerView adapter displays. PrintInvoicesTask later
 * reads that same list, formats it as a plain-text ticket and sends it to a paired Bluetooth
 * printer. Printing uses whatever the last search loaded, so printing before any search gives an
 * empty report with only the header and total.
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
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.Receipt;
import app.db.SalesDatabase;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import app.printer.BluetoothPrinter;

import adapter.InvoiceAdapter;

import reports.ClientCertificates;
import reports.ExcelReportWriter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorradex.tiemposajonline.R;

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

/**
 * Activity that owns the view references, the invoices list shared by the adapter and both tasks,
 * and one printer instance reused by every print.
 */
public class ReporteFacturas extends AppCompatActivity {

    ImageButton pickFromDateButton, pickToDateButton;
    Button searchButton;
    FloatingActionButton printButton;
    EditText dateFromInput, dateToInput, clientInput;
    Spinner contestSpinner;
    Switch creditSwitch;
    /**
     * Captured when the activity is created and never moved, so both date pickers always open at
     * that moment's date.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * The same list instance is handed to InvoiceAdapter, so tasks mutate it in place and then
     * notify the adapter instead of replacing it.
     */
    List<Receipt> invoices = new ArrayList<>();
    RecyclerView invoiceList;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    BluetoothPrinter printer = new BluetoothPrinter();
    /**
     * Written by PrintInvoicesTask when printing throws, and read by showResultToast to show the
     * message for the "error_ef" result.
     */
    String errorMessage="";

    public ReporteFacturas(){
        new ExcelReportWriter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_facturas);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        dateFromInput = findViewById(R.id.txtfecha_RF);
        dateToInput = findViewById(R.id.txtfechahasta_RF);
        clientInput = findViewById(R.id.txtcliente_RF);
        invoiceList = findViewById(R.id.RVjugadas_RF);
        contestSpinner = findViewById(R.id.sprntipossorteo_RF);
        pickFromDateButton = findViewById(R.id.btncambiafecha_RF);
        pickToDateButton = findViewById(R.id.btncambiafechahasta_RF);
        creditSwitch = findViewById(R.id.swtch_cred);
        printButton = findViewById(R.id.btnimprimir_RG);
        searchButton = findViewById(R.id.btn_busqueda_RF);

        // The date fields are set only by the date pickers, which keeps the dd-MM-yyyy shape that
        // searchInvoices turns into dd/MM/yyyy.
        dateFromInput.setEnabled(false);
        dateToInput.setEnabled(false);
        //fecha actual
        SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String Fecha = formato.format(calendar.getTime());
        dateFromInput.setText(Fecha);
        dateToInput.setText(Fecha);

        //facturas RecyclerView
        layoutManager = new LinearLayoutManager(this);
        invoiceList.setLayoutManager(layoutManager);
        adapter = new InvoiceAdapter(this,invoices);
        invoiceList.setAdapter(adapter);

        //tipossorteo
        Cursor tipossorteo = SalesDatabase.getInstance(getApplicationContext()).query("select id,descripcion||'(Retorno:'||retorno||')' from tipossorteo where estado_sorteo='A'");
        ArrayList<String> arraytipossorteo = new ArrayList<>();
        arraytipossorteo.add("0-todos");
        // The adapter is attached only when at least one active draw type exists; otherwise the
        // spinner has no adapter, getCount() is 0, and both search and print show a toast instead
        // of running.
        if(tipossorteo.moveToFirst()){
            // Each entry reads like "3-X(Retorno:90)"; later code splits on "-" and uses only the
            // part before the first dash as the id.
            do{arraytipossorteo.add(tipossorteo.getInt(0)+"-"+tipossorteo.getString(1));}while(tipossorteo.moveToNext());
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arraytipossorteo);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            contestSpinner.setAdapter(spinnerAdapter);

        }
        tipossorteo.close();

        pickFromDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1111 and 9999 are the dialog ids that onCreateDialog maps to the from and to
                // pickers.
                showDialog(1111);}});

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInvoices();}});

        pickToDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {showDialog(9999);}});

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){if(contestSpinner.getCount()==0){
                Toast.makeText(getApplicationContext(),"No ha Configurado Ningún Tipo de Sorteo",Toast.LENGTH_LONG).show();
            }else{new PrintInvoicesTask().execute(contestSpinner.getSelectedItem().toString(),dateFromInput.getText().toString(),"");}}});
    }

    /**
     * Parses the text as an int and groups thousands, so "1500000" becomes "1,500,000", with the
     * separator taken from the default locale.
     */
    private String formatMoney(String monto){
        DecimalFormat formateador= new DecimalFormat("###,###");
        return formateador.format(Integer.parseInt(monto));
    }

    /**
     * Collects the filter values from the widgets and starts FetchInvoicesTask with them in a
     * fixed order: seller, state, client, draw id, from date, to date.
     */
    private void searchInvoices() {

        if(contestSpinner.getCount()==0){
            Toast.makeText(getApplicationContext(),"No ha Configurado Ningún Tipo de Sorteo",Toast.LENGTH_LONG).show();
        }else {

            // Empties the list right away so old rows disappear while the request runs.
            invoices.clear();
            adapter.notifyDataSetChanged();

            String vendedor ,estado,cliente,fecha_desde,fecha_hasta;
            String[] id_combo; //id-descripcion

            SalesDatabase.getInstance(getApplicationContext());
            // The device's ANDROID_ID is sent as the seller value.
            vendedor = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            estado = "contado";
            // The switch picks "credito"; otherwise the state stays "contado".
            if(creditSwitch.isChecked()){estado = "credito";}
            cliente = clientInput.getText().toString();
            id_combo = contestSpinner.getSelectedItem().toString().split("-");
            fecha_desde = dateFromInput.getText().toString().replaceAll("-", "/");
            fecha_hasta = dateToInput.getText().toString().replaceAll("-", "/");

            // The parameter order here must match the params[] indexes read in doInBackground.
            new FetchInvoicesTask().execute(vendedor,estado,cliente,id_combo[0],fecha_desde,fecha_hasta);
        }
    }

    /**
     * Writes the picked date into the from field as dd-MM-yyyy.
     */
    private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int anioseleccionado,
                              int messeleccionado, int diaseleccionado) {
            // Mostramos la fecha con el formato deseado
            String MesInsertar="",DiaInsertar="";
            // DatePicker months are zero-based, so 0 becomes month 1.
            int mes = messeleccionado + 1;
            String AnioInsertar = String.valueOf(anioseleccionado);
            // Zero-pads to two digits: month 3 becomes "03" and day 5 becomes "05", while 12 stays
            // "12".
            if (String.valueOf(mes).length()==1){
                MesInsertar = "0"+String.valueOf(mes);
            }else{
                MesInsertar = String.valueOf(mes);
            }
            if (String.valueOf(diaseleccionado).length()==1){
                DiaInsertar = "0"+String.valueOf(diaseleccionado);
            }else{
                DiaInsertar = String.valueOf(diaseleccionado);
            }
            // Uses the same day-month-year order as the default text set in onCreate.
            String fecha = DiaInsertar+"-"+MesInsertar+"-"+AnioInsertar;
            dateFromInput.setText(fecha);
        }};

    /**
     * Same padding and format as fromDateListener, but it fills the to field.
     */
    private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int anioseleccionado, int messeleccionado, int diaseleccionado) {
            String MesInsertar="",DiaInsertar="";
            int mes = messeleccionado + 1;
            String AnioInsertar = String.valueOf(anioseleccionado);
            if (String.valueOf(mes).length()==1){
                MesInsertar = "0"+String.valueOf(mes);
            }else{
                MesInsertar = String.valueOf(mes);
            }
            if (String.valueOf(diaseleccionado).length()==1){
                DiaInsertar = "0"+String.valueOf(diaseleccionado);
            }else{
                DiaInsertar = String.valueOf(diaseleccionado);
            }
            String fecha = DiaInsertar+"-"+MesInsertar+"-"+AnioInsertar;
            dateToInput.setText(fecha);
        }};

    /**
     * Called by the Activity through showDialog only the first time each id is shown; the dialog
     * is then reused, so a reopened picker keeps the date last chosen in it.
     */
    @Override
    protected Dialog onCreateDialog(int id){
        switch (id) {
            case 1111:
                int anio = calendar.get(Calendar.YEAR);
                int dia = calendar.get(Calendar.DAY_OF_MONTH);
                int mes = calendar.get(Calendar.MONTH);
                return new DatePickerDialog(this, fromDateListener, anio, mes, dia);
            case 9999:
                int aniohasta = calendar.get(Calendar.YEAR);
                int diahasta = calendar.get(Calendar.DAY_OF_MONTH);
                int meshasta = calendar.get(Calendar.MONTH);
                return new DatePickerDialog(this, toDateListener, aniohasta, meshasta, diahasta);
            default:
                return null;}}

    /**
     * Fetches invoice headers over HTTP in the background and, back on the UI thread, filters them
     * into the invoices list.
     */
    class FetchInvoicesTask extends AsyncTask<String,String,String> {

        /**
         * Built when the task object is created, so the task must be created on the UI thread
         * while the activity is alive.
         */
        ProgressDialog progressDialog = new ProgressDialog(ReporteFacturas.this);
        /**
         * contestId and cliente are set in doInBackground and read again in onPostExecute for the
         * local filters.
         */
        String contestId,dateFrom,dateTo,clientId,bankId,puestoId,cliente;

        @Override
        protected void onPreExecute(){
            progressDialog.setTitle("         Consultando Web. ");
            progressDialog.setMessage("Favor Espere....");
            progressDialog.setIcon(R.mipmap.imprimir);
            progressDialog.setIndeterminate(false);
            // The dialog cannot be dismissed by the user; only onPostExecute closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected String doInBackground(String... params) {

            // Any exception is turned into its message string as the result, which then fails JSON
            // parsing in onPostExecute and shows up in the error dialog.
            try{
                String vendedor,estado,URL_connect,respuesta_server,ords_nombre;
                vendedor = params[0];
                estado = params[1];
                cliente = params[2];
                contestId = params[3];
                dateFrom = params[4]; dateTo = params[5];
                SalesDatabase database = SalesDatabase.getInstance(getApplicationContext());

                // ifnull makes a null setting come back as the literal text 'No Configurado',
                // which then goes into the URL unchanged.
                clientId = database.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='idclientenp'");
                database.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='idusuarionp'");
                bankId = database.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='idbancanp'");
                puestoId = database.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='idpuestonp'");
                ords_nombre = database.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='ords_nombre'");
                // The dates go into the query string in dd/MM/yyyy form, and the server is asked
                // for at most 5000 rows.
                URL_connect = database.queryValue("Select parametros from configuracion where descripcion='webservices'") + "/ords/" + ords_nombre + "/api/consventasenc?id_cliente=" + clientId + "&id_banca=" + bankId + "&id_puesto=" + puestoId + "&desde_fecha=" + dateFrom + "&hasta_fecha=" + dateTo + "&limit=5000";
                // 60-second connect, write and read timeouts, no automatic retry, and TLS through
                // the socket factory from ClientCertificates.
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(false)
                        .sslSocketFactory(ClientCertificates.createSocketFactory(getApplicationContext()))
                        .build();
                Request request = new Request.Builder()
                        .url(URL_connect)
                        .get()
                        .build();
                Response response = client.newCall(request).execute();

                // Any status from 200 to 299 counts as success and returns the raw body text.
                if(String.valueOf(response.code()).startsWith("2")){
                    return response.body().string();
                }else{
                    respuesta_server = "Error a: " + String.valueOf(response.code()) + "-" + response.message();
                    response.close();
                    // The returned error text is not JSON, so it reaches the user through the
                    // JSONException dialog in onPostExecute.
                    return "Error "+URL_connect+respuesta_server;
                }

            }catch (Exception ex){ex.printStackTrace();return ex.getMessage();}
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismisses the progress dialog before parsing, so it closes even when parsing fails.
            progressDialog.dismiss();
            SalesDatabase db = SalesDatabase.getInstance(getApplicationContext());
            // A JSON error shows a dialog; any other exception shows a dialog and is then rethrown
            // as an unchecked exception on the UI thread.
            try {
                JSONArray jsonArray;
                String id, nombre,tipo,condicion,monto,sorteoid;
                invoices.clear();
                // String.valueOf makes a null result the text "null", which the JSONObject
                // constructor rejects.
                JSONObject respuestaJSON = new JSONObject(String.valueOf(result));
                // The response must be an object with an "items" array; if it is missing, a
                // JSONException is thrown.
                jsonArray = respuestaJSON.getJSONArray("items");// Acceso al arreglo
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jugadadelJson = jsonArray.getJSONObject(i);
                        id = jugadadelJson.getString("id_factura");
                        nombre = jugadadelJson.getString("nombre_cliente");
                        tipo = jugadadelJson.getString("estado");
                        // The condition is always set to "contado" whatever the row says.
                        condicion = "contado";
                        monto = jugadadelJson.getString("total_venta");
                        String fecha = jugadadelJson.getString("fecha");
                        sorteoid = jugadadelJson.getString("id_sorteo");
                        // Case-insensitive substring match on the client name; an empty or blank
                        // filter keeps every row.
                        if (!nombre.toUpperCase().contains(cliente.trim().toUpperCase())) continue;
                        String nombresorteo = "";
                        try{
                            // Looks up the draw description locally; a non-numeric id or a failed
                            // query falls back to "no configurado:" plus the raw id.
                            nombresorteo = db.queryValue("Select  ifnull(descripcion,'No Configurado')  from tipossorteo where id="+Long.parseLong(sorteoid.trim()));
                        }catch (Exception ex){
                            nombresorteo="no configurado:"+sorteoid;
                        }
                            Receipt fac = new Receipt();
                            // The client label is the invoice id and name joined, for example
                            // "15-Ana".
                            fac.setInvoiceClient(id + "-" + nombre);
                            fac.setDrawName(nombresorteo);
                            fac.setInvoiceId(id);
                            fac.setState(tipo);
                            fac.setCondition(condicion);
                            fac.setAmount(monto);
                            fac.setDate(fecha);
                            fac.setDrawId(sorteoid);
                            // Draw id "0" keeps every row; any other id keeps only rows whose
                            // id_sorteo text is exactly equal to it.
                            if (contestId.equals("0")) {
                                invoices.add(fac);
                            } else {
                                if (sorteoid.equals(contestId)) {
                                invoices.add(fac);
                                }
                            }
                        }
                    }
                // Notifies only after the loop, so the list is redrawn once with the filtered
                // rows.
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {showError("Error JSONException" + e.getMessage());
            }catch (Exception e){showError("Error " + e.getMessage()); throw new RuntimeException(e);}
        }

        /**
         * Shows a modal dialog whose only button just closes it.
         */
        private void showError(String msj){
            new AlertDialog.Builder(ReporteFacturas.this)
                    .setMessage(msj)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {}})
                    .show();
        }
    }

    /**
     * Connects to a paired Bluetooth printer and prints the loaded invoices, returning a short
     * result code that onPostExecute turns into a toast.
     */
    class PrintInvoicesTask extends AsyncTask<String,String,String>{

        ProgressDialog progressDialog = new ProgressDialog(ReporteFacturas.this);
        String contest,date;
        @Override
        protected void onPreExecute(){
            progressDialog.setTitle("         Imprimiendo");
            progressDialog.setMessage("Enviando datos a Impresora....");
            progressDialog.setIcon(R.mipmap.imprimir);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        protected String doInBackground(String... params){
            // params[0] is the full spinner text and params[1] is the from date only, exactly as
            // set up by the print button.
            contest = params[0];
            date = params[1];
            String extra = params[2];
            String linea_encabezado,linea_detalle;
            int espacios_centrar;

            try {
                // A false result gives "error_ba", meaning Bluetooth is off or no printer is
                // available; a failed connect gives "error_ei".
                if (printer.selectPairedDevice(ReporteFacturas.this)) {
                    if (printer.connect(ReporteFacturas.this)){
                        SalesDatabase db;
                        db = SalesDatabase.getInstance(getApplicationContext());
                        contest.split("-");
                        String negocio = db.queryValue("Select  parametros  from configuracion where descripcion='negocio'");
                        String Nuevalinea = db.queryValue("Select  parametros  from configuracion where descripcion='nuevalinea'");
                        String NV="\r";
                        // The setting "nueva" selects "\n" as the line ending; any other value
                        // keeps "\r".
                        if (Nuevalinea.equals("nueva")){
                            NV = "\n";
                        }

                        String tipo_impresora = db.queryValue("Select  parametros  from configuracion where descripcion='tipo_impresora'");
                        linea_encabezado="------------------------------------------------";
                        linea_detalle = "================================================";
                        // Rules are 48 characters wide with a centering width of 47, or 32 and 31
                        // when the printer type is "58mm".
                        espacios_centrar = 47;
                        if (tipo_impresora.equals("58mm")){
                            linea_encabezado = "--------------------------------";
                            linea_detalle = "================================";
                            espacios_centrar = 31;
                        }

                        String DatosAEnviarBT = "";
                        DatosAEnviarBT+=linea_encabezado + NV;
                        DatosAEnviarBT += centerText(negocio, espacios_centrar) + NV;
                        DatosAEnviarBT+=linea_encabezado + NV;
                        DatosAEnviarBT += "REPORTE DE FACTURAS" + NV;
                        DatosAEnviarBT += "SORTEO: " + contest + NV;
                        // Only the from date is printed, even when the search used a wider range.
                        DatosAEnviarBT += "FECHA: " + date + NV;
                        DatosAEnviarBT += linea_detalle + NV;
                        int total_ventas=0;
                        if (!invoices.isEmpty()){
                            // Reads the shared list on the background thread, so it prints
                            // whatever rows the last search left in it.
                            for (Receipt fact :invoices){
                                DatosAEnviarBT += "Factura: " + fact.getInvoiceId() + NV;
                                DatosAEnviarBT += "Cliente: " + fact.getInvoiceClient()+ NV;
                                DatosAEnviarBT += "Monto: " + fact.getAmount() + NV;
                                DatosAEnviarBT += "Condicion: " + fact.getCondition() + NV;
                                // Amounts must be integer text; a value like "12.50" throws
                                // NumberFormatException and ends as "error_ef". A total above
                                // Integer.MAX_VALUE wraps around.
                                total_ventas += Integer.parseInt(fact.getAmount());
                            }
                        }

                        DatosAEnviarBT += linea_detalle + NV;
                        DatosAEnviarBT += ("TOTAL VENTAS: " + formatMoney(String.valueOf(total_ventas)) + " " + NV);

                        // Four blank lines feed the paper past the tear bar.
                        DatosAEnviarBT += NV;
                        DatosAEnviarBT += NV;
                        DatosAEnviarBT += NV;
                        DatosAEnviarBT += NV;

                        // The full ticket is sent in one call, and disconnect is then called again
                        // as well.
                        printer.printTextAndClose(DatosAEnviarBT,ReporteFacturas.this);
                        printer.disconnect();
                        return "ok";
                    }else{return "error_ei";}//error impresora
                }else{return "error_ba";}//Bluetooth Desactivado
            } catch (Exception ex) {
                // Keeps the message for the "error_ef" toast and tries to disconnect, logging any
                // failure there instead of letting it escape.
                errorMessage = ex.getMessage();
                try{printer.disconnect();}catch (Exception e){e.printStackTrace();}
                return "error_ef";//error facturacion
            }
        }

        /**
         * Padding is (espacios - length)/2 plus one space, because the loop runs espacios_centrar + 1
         * times. For example, with espacios 31 and an 11-character name it adds 11 spaces. A name
         * two or more characters longer than espacios gets no padding, and the text is never
         * truncated.
         */
        private String centerText(String texto,int espacios){
            int tamanio_palabra = texto.length();
            int espacios_centrar = (espacios - tamanio_palabra)/2;
            String resultado="";
            for (int i=0;i<=espacios_centrar;i++){
                resultado +=" ";
            }
            resultado = resultado+texto;
            return resultado;
        }

        /**
         * Runs on the UI thread; it logs the result code at error level before showing the toast.
         */
        @Override
        protected void onPostExecute(String result){
            progressDialog.dismiss();
            Log.e("onPostExecute=","" + result);
            showResultToast(result);
        }

        /**
         * Maps each known result code to a toast; an unknown code shows nothing.
         */
        private void showResultToast(String Resultado){
            if (Resultado.equals("ok")){
                Toast.makeText(getApplicationContext(),"Impresion Realizada Exitosamente.",Toast.LENGTH_LONG).show();
            }
            if (Resultado.equals("error_db")){
                Toast.makeText(getApplicationContext(),"Error al Insertar en Base de Datos.",Toast.LENGTH_LONG).show();
            }
            if (Resultado.equals("error_ei")){
                Toast.makeText(getApplicationContext(),"No se Encuentra la Impresora.",Toast.LENGTH_LONG).show();
            }
            if (Resultado.equals("error_ba")){
                Toast.makeText(getApplicationContext(),"Debe de Encender el Bluetooth y/o configurar una Impresora Disponible",Toast.LENGTH_LONG).show();
            }
            if (Resultado.equals("error_ef")){
                Toast.makeText(getApplicationContext(),"Error en Facturacion: "+errorMessage,Toast.LENGTH_LONG).show();
            }
        }
    }

}

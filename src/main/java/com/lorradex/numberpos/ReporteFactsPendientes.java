/*
 * Lists receipt headers from the ventatiemposenc_Pend table joined to their draw type, filtered by
 * a from/to date range, a draw type, a client text and an optional credit-only switch, and prints
 * that list to a Bluetooth printer. onCreate wires every filter input so that any change calls
 * reloadFacturas, which refills the shared facturas list that the RecyclerView adapter displays.
 * The two date fields are read-only and change only through the DatePickerDialogs that
 * onCreateDialog builds for the ids passed to showDialog. The print button runs
 * ImprimirReporteTask, which builds a text ticket from the same facturas list off the main thread
 * and turns its result code into a toast.
 */
package com.lorradex.numberpos;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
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
import app.printer.BluetoothPrinter;
import adapter.PendingFactsAdapter;
import reports.ExcelReportWriter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorradex.tiemposajonline.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ReporteFactsPendientes  extends AppCompatActivity {

    EditText fechaDesdeInput,fechaHastaInput,clienteInput;
    RecyclerView facturasList;
    Spinner tipoSorteoSpinner;
    ImageButton btnCambiaFechaDesde,btnCambiaFechaHasta;
    FloatingActionButton btnImprimir;
    Switch creditoSwitch;
    /**
     * One printer object for the whole activity; each print task selects a paired device,
     * connects, prints and disconnects through it.
     */
    BluetoothPrinter printer = new BluetoothPrinter();

    {
        new ExcelReportWriter(this);
    }

    Calendar calendar = Calendar.getInstance();
    /**
     * Shared by the adapter, reloadFacturas and ImprimirReporteTask; it is cleared and refilled in
     * place, never replaced, so the adapter created in onCreate keeps showing the current rows.
     */
    List<Receipt> facturas =new ArrayList();

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;
    /**
     * Written by the print task when it catches an exception, then read by mostrarResultado to
     * build the error toast.
     */
    String errorMessage="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_facturas);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        fechaDesdeInput = findViewById(R.id.txtfecha_RF);
        fechaHastaInput = findViewById(R.id.txtfechahasta_RF);
        clienteInput= findViewById(R.id.txtcliente_RF);
        facturasList= findViewById(R.id.RVjugadas_RF);
        tipoSorteoSpinner =findViewById(R.id.sprntipossorteo_RF);
        btnCambiaFechaDesde =findViewById(R.id.btncambiafecha_RF);
        btnCambiaFechaHasta =findViewById(R.id.btncambiafechahasta_RF);
        creditoSwitch =findViewById(R.id.swtch_cred);
        btnImprimir = findViewById(R.id.btnimprimir_RG);

        // The dates cannot be typed; only the picker listeners change them, so the text always has
        // the dd-MM-yyyy shape that reloadFacturas rewrites.
        fechaDesdeInput.setEnabled(false);
        fechaHastaInput.setEnabled(false);

        SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String Fecha =formato.format(calendar.getTime());
        // Both fields start at today's date, and they are set before the text watchers are
        // attached, so these calls do not start a reload.
        fechaDesdeInput.setText(Fecha);
        fechaHastaInput.setText(Fecha);

        layoutManager =new LinearLayoutManager(this);
        facturasList.setLayoutManager(layoutManager);


        adapter=new PendingFactsAdapter(this,facturas);

        facturasList.setAdapter(adapter);

        SalesDatabase database =SalesDatabase.getInstance(getApplicationContext());
        // Only draw types whose estado_sorteo is 'A' are offered; each label joins descripcion
        // with its retorno in parentheses.
        Cursor tipossorteo =database.query("select id,descripcion||'(Retorno:'||retorno||')' from tipossorteo where estado_sorteo='A'");

        // Spinner Drop down elements
        ArrayList<String> arraytipossorteo = new ArrayList<String>();
        // Id 0 is the value the report query treats as every draw type.
        arraytipossorteo.add("0-todos");

        if (tipossorteo.moveToFirst()) {
            do {
                // Each entry is "id-label"; reloadFacturas splits on '-' and keeps only the part
                // before the first dash.
                arraytipossorteo.add(tipossorteo.getInt(0) +"-"+tipossorteo.getString(1));
            } while (tipossorteo.moveToNext());

            // Creating adapter for spinner
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, arraytipossorteo);
            // Drop down layout style - list view with radio button
            spinnerAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            tipoSorteoSpinner.setAdapter(spinnerAdapter);
        }
        tipossorteo.close();

        btnCambiaFechaDesde.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1111 and 9999 are the ids that onCreateDialog maps to the from and to pickers.
                showDialog(1111);
            }
        });
        btnCambiaFechaHasta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(9999);
            }
        });


        btnImprimir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tipoSorteoSpinner.getCount() == 0) {
                    Toast.makeText(getApplicationContext(), "No ha Configurado Ning\u00FAn Tipo de Sorteo", Toast.LENGTH_LONG).show();
                } else {
                    // The selected spinner label and the from date become the SORTEO and FECHA
                    // header lines; the third argument is not read. The ticket lists whatever
                    // facturas holds from the last reload.
                    new ImprimirReporteTask().execute(tipoSorteoSpinner.getSelectedItem().toString(),fechaDesdeInput.getText().toString(),"");
                }

            }
        });

        fechaDesdeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each text change queries the database synchronously on the main thread and then
                // refreshes the list.
                reloadFacturas();
                adapter.notifyDataSetChanged();
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        fechaHastaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                reloadFacturas();
                adapter.notifyDataSetChanged();
            }
            @Override
            public void afterTextChanged(Editable editable) { }
        });

        clienteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                reloadFacturas();
                adapter.notifyDataSetChanged();
            }
            @Override
            public void afterTextChanged(Editable editable) { }
        });

        tipoSorteoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                reloadFacturas();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        // Toggling the switch reruns the query, choosing between all rows and only credit rows.
        creditoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                reloadFacturas();
                adapter.notifyDataSetChanged();

            }
        });
    }

    private void reloadFacturas() {
        // An empty spinner means no adapter was set, so there is no selected item to split; the
        // method stops after the toast.
        if (tipoSorteoSpinner.getCount() == 0) {
            Toast.makeText(getApplicationContext(), "No ha Configurado Ning\u00FAn Tipo de Sorteo", Toast.LENGTH_LONG).show();
        } else {
            // Cleared before querying, so a query that returns no rows leaves the screen list
            // empty rather than showing old rows.
            facturas.clear();
            SalesDatabase helper =SalesDatabase.getInstance(getApplicationContext());
            String[] tiposorteoid = tipoSorteoSpinner.getSelectedItem().toString().split("-");
            // The picked dd-MM-yyyy dates as yyyy-MM-dd, to compare with the stored date turned the same way
            String desde = fechaDesdeInput.getText().toString().replaceAll("(..)-(..)-(.*)", "$3-$2-$1");
            // For example "05-03-YYYY" becomes "YYYY-03-05", so plain string comparison of the two
            // bounds follows date order.
            String hasta = fechaHastaInput.getText().toString().replaceAll("(..)-(..)-(.*)", "$3-$2-$1");
            // substr takes the stored value from position 7 (year), positions 3 to 6 ("-MM-") and
            // positions 1 to 2 (day), turning dd-MM-yyyy into yyyy-MM-dd so BETWEEN includes both
            // end dates. The CASE makes id 0 match every type. The client filter is a
            // case-insensitive substring match with single quotes doubled, and the newest ids come
            // first.
            Cursor facturas_cursor = helper.query("SELECT enc.cliente ,tipo.descripcion,enc.monto,enc.id,enc.estado,enc.condicion,tipo.id,fechadesorteo " +
                    " FROM ventatiemposenc_Pend enc,tipossorteo tipo where enc.tiposorteo=tipo.id  " +
                    "and substr(enc.fechadesorteo,7)||substr(enc.fechadesorteo,3,4)||substr(enc.fechadesorteo,1,2) between '" + desde + "' and '" + hasta + "' " +
                    "and enc.tiposorteo = case when " + tiposorteoid[0] + "=0 then  enc.tiposorteo else " + tiposorteoid[0] + " end " +
                    "and upper(cliente) like'%" + clienteInput.getText().toString().trim().toUpperCase().replace("'", "''") + "%' order by enc.id desc");

            // The credit query differs only by enc.condicion='credito'; the first cursor is closed
            // before the variable is reassigned so it is not left open.
            if (creditoSwitch.isChecked()) {
                facturas_cursor.close();
                facturas_cursor = helper.query("SELECT enc.cliente ,tipo.descripcion,enc.monto," +
                        "enc.id,enc.estado,enc.condicion,tipo.id,fechadesorteo " +
                        " FROM ventatiemposenc_Pend enc," +
                        "tipossorteo tipo where enc.condicion='credito' and enc.tiposorteo=tipo.id  " +
                        "and substr(enc.fechadesorteo,7)||substr(enc.fechadesorteo,3,4)||substr(enc.fechadesorteo,1,2) between '" + desde + "' and '" + hasta + "' " +
                        "and enc.tiposorteo =case when " + tiposorteoid[0] + "=0 then  enc.tiposorteo else " + tiposorteoid[0] + " end " +
                        "and upper(cliente) like'%" + clienteInput.getText().toString().trim().toUpperCase().replace("'", "''") + "%' order by enc.id desc");
            }
            if (facturas_cursor.moveToFirst()) {
                do {
                    // Both queries return the same column order, so indexes 0 to 7 map to these
                    // setters in turn; the draw name is wrapped in parentheses for display.
                    Receipt fac = new Receipt();

                    fac.setInvoiceClient(facturas_cursor.getString(0));
                    fac.setDrawName("(" + facturas_cursor.getString(1) + ")" );
                    fac.setAmount(facturas_cursor.getString(2));
                    fac.setInvoiceId(facturas_cursor.getString(3));
                    fac.setState(facturas_cursor.getString(4));
                    fac.setCondition(facturas_cursor.getString(5));
                    fac.setDrawId(facturas_cursor.getString(6));
                    fac.setDate(facturas_cursor.getString(7));
                    facturas.add(fac);
                } while (facturas_cursor.moveToNext());
            }
            // Runs even when nothing was added, so a cleared list is redrawn empty.
            adapter.notifyDataSetChanged();
            // An empty result leaves the list cleared and also shows this short toast.
            if (facturas_cursor.getCount() == 0) {
                Toast.makeText(this, "Sin Facturas Pendientes",Toast.LENGTH_SHORT).show();
            }
            facturas_cursor.close();
        }
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        // Any other id gets no dialog.
        switch (id) {
            case 1111:
                // create a new DatePickerDialog with values you want to show
                int anio = calendar.get(Calendar.YEAR);
                int dia = calendar.get(Calendar.DAY_OF_MONTH);
                int mes = calendar.get(Calendar.MONTH);
                return new DatePickerDialog(this,fechaDesdeListener,anio,mes,dia);
            case 9999:
                // create a new DatePickerDialog with values you want to show
                int aniohasta = calendar.get(Calendar.YEAR);
                int diahasta = calendar.get(Calendar.DAY_OF_MONTH);
                int meshasta = calendar.get(Calendar.MONTH);
                return new DatePickerDialog(this,fechaHastaListener,aniohasta,meshasta,diahasta);
            default:
                return null;
        }
    }

    //Listeners para Obtener la fecha desde el Date Picker Desde
    private DatePickerDialog.OnDateSetListener fechaDesdeListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int anioseleccionado, int messeleccionado, int diaseleccionado) {
            // DatePicker months are 0-based. Month index 2 becomes 3 and is padded to "03", and
            // day 7 becomes "07", so the text is "07-03-YYYY". setText then fires the watcher,
            // which reloads the list.
            int mes = messeleccionado+1;
            String MesInsertar,DiaInsertar,fecha;
            String AnioInsertar = String.valueOf(anioseleccionado);
            if (String.valueOf(mes).length() == 1) {
                MesInsertar = "0" + String.valueOf(mes);
            } else {
                MesInsertar = String.valueOf(mes);
            }
            if (String.valueOf(diaseleccionado).length() == 1) {
                DiaInsertar = "0" + String.valueOf(diaseleccionado);
            } else {
                DiaInsertar = String.valueOf(diaseleccionado);
            }
            fecha = DiaInsertar + "-" + MesInsertar + "-" + AnioInsertar;
            fechaDesdeInput.setText(fecha);
        }
    };

    //Listeners para Obtener la fecha desde el Date Picker Hasta
    private DatePickerDialog.OnDateSetListener fechaHastaListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int anioseleccionado, int messeleccionado, int diaseleccionado) {
            // Same padding as the from listener, written to the to-date field, which also reloads
            // through its watcher.
            int mes = messeleccionado+1;
            String MesInsertar,DiaInsertar,fecha;
            String AnioInsertar = String.valueOf(anioseleccionado);
            if (String.valueOf(mes).length() == 1) {
                MesInsertar = "0" + String.valueOf(mes);
            } else {
                MesInsertar = String.valueOf(mes);
            }
            if (String.valueOf(diaseleccionado).length() == 1) {
                DiaInsertar = "0" + String.valueOf(diaseleccionado);
            } else {
                DiaInsertar = String.valueOf(diaseleccionado);
            }
            fecha = DiaInsertar + "-" + MesInsertar + "-" + AnioInsertar;
            fechaHastaInput.setText(fecha);
        }
    };

    //Clase Para imprimir por Bluetooth
    class ImprimirReporteTask extends AsyncTask<String, String, String> {
        /**
         * Created with the task, shown in onPreExecute and dismissed in onPostExecute whatever the
         * result; it cannot be cancelled by the user.
         */
        ProgressDialog progressDialog= new ProgressDialog(ReporteFactsPendientes.this);
        String sorteo, fecha;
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
        protected String doInBackground(String... param) {
            sorteo = param[0];
            fecha = param[1];

            String DatosAEnviarBT = "";

            // Steps run in order: select a paired device, connect, then build and send the ticket.
            // A false from the first step returns error_ba, and a false from the second returns
            // error_ei.
            try {
                /*Verificamos si se ha seleccionado un dispositivo, y que pueda imprimir*/
                if (printer.selectPairedDevice(ReporteFactsPendientes.this)) {
                    //Creamos la Conexion por BLUETOOTH
                    if (printer.connect(ReporteFactsPendientes.this)) {
                        SalesDatabase database = SalesDatabase.getInstance(getApplicationContext());
                        sorteo.split("-");
                        String negocio = database.queryValue("Select  parametros  from configuracion where descripcion='negocio'");
                        String Nuevalinea = database.queryValue("Select  parametros  from configuracion where descripcion='nuevalinea'");
                        // Lines end with a carriage return unless the nuevalinea setting is
                        // "nueva".
                        String NV = "\r";
                        if(Nuevalinea.equals("nueva")){
                            NV="\n";
                        }
                        String tipo_impresora = database.queryValue("Select  parametros  from configuracion where descripcion='tipo_impresora'");
                        String linea_encabezado = "------------------------------------------------";
                        String linea_detalle = "================================================";
                        int espacios_centrar = 47;

                        // Any tipo_impresora other than "58mm" keeps the wider rules and a
                        // centring width of 47; 58mm switches to shorter rules and width 31.
                        if (tipo_impresora.equals("58mm")) {
                            linea_encabezado = "--------------------------------";
                            linea_detalle = "================================";
                            espacios_centrar = 31;
                        }

                        DatosAEnviarBT += linea_encabezado +NV;
                        DatosAEnviarBT+=centrarTexto(negocio,espacios_centrar)+NV;
                        DatosAEnviarBT += linea_encabezado +NV;

                        DatosAEnviarBT+="REPORTE DE FACTURAS" +NV;
                        DatosAEnviarBT+="SORTEO: "+ sorteo +NV;
                        DatosAEnviarBT+="FECHA: "+ fecha +NV;
                        DatosAEnviarBT += linea_detalle +NV;

                        // Amounts are parsed as int. A non-integer amount throws
                        // NumberFormatException before anything is sent, and the catch below
                        // reports it as error_ef.
                        int total_ventas=0;
                        if(!facturas.isEmpty()) {
                            for (Receipt fact : facturas) {
                                DatosAEnviarBT += "Factura: " + fact.getInvoiceId() +NV;
                                DatosAEnviarBT += "Cliente: " + fact.getInvoiceClient() +NV;
                                DatosAEnviarBT += "Monto: " + fact.getAmount() +NV;
                                DatosAEnviarBT += "Condicion: " + fact.getCondition() +NV;
                                total_ventas += Integer.parseInt(fact.getAmount());
                            }
                        }

                        DatosAEnviarBT += linea_detalle +NV;
                        //Totales
                        DatosAEnviarBT += "TOTAL VENTAS: " + formatMonto(String.valueOf(total_ventas)) + " " +NV;
                        // Four empty lines end the ticket after the total.
                        DatosAEnviarBT += ""+NV;
                        DatosAEnviarBT += ""+NV;
                        DatosAEnviarBT += ""+NV;
                        DatosAEnviarBT += ""+NV;

                        // The ticket is sent in a single call, then the connection is closed
                        // before "ok" is returned.
                        printer.printTextAndClose(DatosAEnviarBT,ReporteFactsPendientes.this);

                        printer.disconnect();
                        return "ok";
                    } else {
                        return "error_ei";
                    }
                } else {
                    return "error_ba";
                }
            } catch (Exception ex) {
                // Catches failures from connecting, reading settings, parsing or printing. The
                // message is kept for the toast, and a failing disconnect is only logged so the
                // task still returns error_ef.
                errorMessage = ex.getMessage();
                try { printer.disconnect(); } catch (Exception e) { e.printStackTrace(); }
                return "error_ef";
            }
        }

        private String centrarTexto(String texto, int espacios) {
            int tamanio_palabra = texto.length();
            // Integer division, and the loop below runs espacios_centrar + 1 times: width 31 with a
            // 3-letter name gives (31-3)/2 = 14, so 15 spaces. Text longer than the width gives a
            // negative count and no padding.
            int espacios_centrar = (espacios - tamanio_palabra) / 2;
            String resultado = "";
            for (int i = 0; i <= espacios_centrar; i++) {
                resultado += " ";
            }
            resultado += texto;
            return resultado;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed first, so the dialog closes for every result code.
            progressDialog.dismiss();
            Log.e("onPostExecute=","" + result);
            mostrarResultado(result);
        }
        private void mostrarResultado(String Resultado) {
            // Each result code maps to one toast; a code with no matching branch shows nothing.
            if (Resultado.equals("ok"))
                Toast.makeText(getApplicationContext(), "Impresion Realizada Exitosamente.", Toast.LENGTH_LONG).show();
            if (Resultado.equals("error_db"))
                Toast.makeText(getApplicationContext(), "Error al Insertar en Base de Datos.", Toast.LENGTH_LONG).show();
            if (Resultado.equals("error_ei"))
                Toast.makeText(getApplicationContext(), "No se Encuentra la Impresora.", Toast.LENGTH_LONG).show();
            if (Resultado.equals("error_ba"))
                Toast.makeText(getApplicationContext(), "Debe de Encender el Bluetooth y/o configurar una Impresora Disponible", Toast.LENGTH_LONG).show();
            if (Resultado.equals("error_ef"))
                Toast.makeText(getApplicationContext(), "Error en Facturacion: "+errorMessage, Toast.LENGTH_LONG).show();

        }
    }

    //Metodo para formatear los montos
    private String formatMonto(String monto) {
        // "###,###" groups digits, so 1234567 becomes "1,234,567" with US symbols; the separator
        // comes from the default locale, and monto must parse as an int.
        DecimalFormat formateador = new DecimalFormat("###,###");
        return formateador.format(Integer.parseInt(monto));
    }
}

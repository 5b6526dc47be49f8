/*
 * Shows sales totals grouped by draw date and draw type for a user-chosen date range, and can
 * export them to an Excel file or print them on a Bluetooth printer. onCreate fills both date
 * fields with today's date and wires the listeners. Each later text change in either field reruns
 * loadSales, which refills the shared ventas list that the adapter displays. The Excel export and
 * the print task both read that same list, so they reflect the last range loaded. Before
 * showDialog, each date button sets tipoFecha, which tells the shared date listener which field to
 * write.
 */
package com.lorradex.numberpos;

import app.db.Sale;
import app.db.SalesDatabase;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.printer.BluetoothPrinter;

import adapter.SalesAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorradex.tiemposajonline.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import reports.SalesExcelReportWriter;
import reports.TextReportWriter;

import jxl.write.WriteException;

public class ReporteVentasXSorteo extends AppCompatActivity {
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    FloatingActionButton btnImprimir, btnExcel;
    ImageButton btnCambiarFecha;
    EditText txtFecha, txtFechaHasta;
    ImageButton btnCambiarFechaHasta;
    TextView txtTotalVentas;
    TextView lblRegistros;
    RecyclerView rvJugadas;
    /**
     * Shared by the adapter, the Excel export and the print task; loadSales clears and refills
     * this same object so the adapter's reference stays valid.
     */
    List<Sale> ventas = new ArrayList<Sale>();
    String sorteo = "";
    /**
     * 1 means the picked date goes to txtFecha and 2 means it goes to txtFechaHasta; any other
     * value makes onDateSet change neither field.
     */
    int tipoFecha = 0;
    BluetoothPrinter printer = new BluetoothPrinter();
    SalesExcelReportWriter excelWriter = new SalesExcelReportWriter(this);
    /**
     * Appended to the "error_ef" toast in showPrintResult.
     */
    String detalleError = "";

    public ReporteVentasXSorteo() {
        new TextReportWriter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte__ventasxsorteo);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        btnImprimir = findViewById(R.id.btnimprimir_RV);
        btnExcel = findViewById(R.id.btn_Excel_RV);
        txtFecha = findViewById(R.id.txtfecha_RV);
        btnCambiarFecha = findViewById(R.id.btncambiafecha_RV);
        txtFechaHasta = findViewById(R.id.txtfechahasta_RV);
        btnCambiarFechaHasta = findViewById(R.id.btncambiafechahasta_RV);
        rvJugadas = findViewById(R.id.RVjugadas_RV);
        txtTotalVentas = findViewById(R.id.txttotalventas_RV);
        lblRegistros = findViewById(R.id.lbl_registros);

        // With the fields disabled, text can only come from onCreate or the date picker, and both
        // produce the same dd-MM-yyyy shape used in the query.
        txtFecha.setEnabled(false);
        txtFechaHasta.setEnabled(false);

        SimpleDateFormat formato;
        formato = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // calendario is a field initialised at construction, so it is ready here; for day 5 of
        // month 3 this gives "05-03-" followed by the four-digit year.
        String Fecha = formato.format(calendario.getTime());
        // These setText calls run before the TextWatchers are attached further down, so they
        // trigger no load; the list stays empty and lblRegistros unset until a date is picked.
        txtFecha.setText(Fecha);
        txtFechaHasta.setText(Fecha);

        layoutManager = new LinearLayoutManager(this);
        rvJugadas.setLayoutManager(layoutManager);

        // The adapter keeps the ventas reference, so loadSales only needs notifyDataSetChanged
        // afterwards.
        adapter = new SalesAdapter(this, ventas);
        rvJugadas.setAdapter(adapter);
        SalesDatabase.getInstance(getApplicationContext());

        btnImprimir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The print task reads these as params[0], params[1] and params[2].
                new PrintReportTask().execute(txtFecha.getText().toString(), txtFechaHasta.getText().toString(), "");
            }
        });

        btnExcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<HashMap<String, String>> array_conjunto_datos = new ArrayList<HashMap<String, String>>();

                for (Sale venta : ventas) {
                    HashMap<String, String> conjunto_datos = new HashMap<String, String>();
                    conjunto_datos.put("numero", venta.getNumero());
                    conjunto_datos.put("monto", venta.getMonto());
                    array_conjunto_datos.add(conjunto_datos);
                }
                // Exports whatever ventas currently holds, i.e. the rows from the last reload, not
                // a fresh query.
                exportExcel(ventas);
            }
        });

        txtFecha.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // onTextChanged fires on every setText, so each date chosen in the picker causes
                // exactly one reload.
                loadSales();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        txtFechaHasta.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                loadSales();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btnCambiarFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipoFecha = 1;
                // The id selects a case in onCreateDialog; managed dialogs from showDialog are
                // created once per id and reused on later calls.
                showDialog(1111);
            }
        });

        btnCambiarFechaHasta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipoFecha = 2;
                showDialog(2222);
            }
        });
    }

    /**
     * Set once when the activity is built and never moved by picking, so both pickers first open
     * on the construction-time date.
     */
    Calendar calendario = Calendar.getInstance();

    @Override
    protected Dialog onCreateDialog(int id) {

        // Both cases build the same picker with the shared fechaListener; the field written is
        // chosen by tipoFecha, not by which dialog was shown.
        switch (id) {

            case 1111:
                int anio = calendario.get(Calendar.YEAR);
                int dia = calendario.get(Calendar.DAY_OF_MONTH);
                int mes = calendario.get(Calendar.MONTH);

                return new DatePickerDialog(this, fechaListener, anio, mes, dia);
            case 2222:
                int aniohasta = calendario.get(Calendar.YEAR);
                int diahasta = calendario.get(Calendar.DAY_OF_MONTH);
                int meshasta = calendario.get(Calendar.MONTH);

                return new DatePickerDialog(this, fechaListener, aniohasta, meshasta, diahasta);

        }
        // Any other id yields no dialog.
        return null;
    }

    private DatePickerDialog.OnDateSetListener fechaListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, int anioseleccionado, int messeleccionado, int diaseleccionado) {
            // DatePicker months are zero-based: messeleccionado 2 becomes mes 3, padded to "03"; a
            // day of 9 becomes "09" while 25 stays "25".
            int mes = messeleccionado + 1;
            String AnioInsertar, MesInsertar, DiaInsertar, Fecha;
            AnioInsertar = String.valueOf(anioseleccionado);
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
            // Both branches build dd-MM-yyyy, matching the format onCreate uses.
            switch (tipoFecha) {
                case 1:
                    Fecha = DiaInsertar + "-" + MesInsertar + "-" + AnioInsertar;
                    txtFecha.setText(Fecha);
                    break;
                case 2:
                    Fecha = DiaInsertar + "-" + MesInsertar + "-" + AnioInsertar;
                    txtFechaHasta.setText(Fecha);
                    break;
            }
        }
    };

    /**
     * Rebuilds ventas from one aggregate query over rows with estado 'G' whose fechadesorteo lies
     * between the two field texts, then refreshes the count label, the total and the list.
     */
    private void loadSales() {
        ventas.clear();
        SalesDatabase helper = SalesDatabase.getInstance(getApplicationContext());
        // Columns by index: 0 draw date, 1 draw type description, 2 sum of monto, 3 sum of
        // montoreven; one row per date and type pair.
        Cursor facturas = helper.query("SELECT fechadesorteo fechadesorteo,tipo.descripcion,sum(det.monto) monto,sum(det.montoreven) montoreven  FROM ventatiemposenc enc,ventatiemposdet det,tipossorteo tipo where enc.id=det.id and enc.tiposorteo=tipo.id and estado='G' and enc.fechadesorteo between '" + txtFecha.getText().toString() + "' and '" + txtFechaHasta.getText().toString() + "' group by fechadesorteo,descripcion order by fechadesorteo,tiposorteo,numero asc");

        String monto, montoreven, fechaysorteo, total_ventas;

        int total_Montos = 0;

        String[] from = new String[]{"encabezado", "detalle"};
        int[] to = new int[]{android.R.id.text1, android.R.id.text2};
        if (facturas.moveToFirst()) {//recorremos el cursor hasta que no haya más registros
            do {
                //obtenemos los valores
                monto = facturas.getString(2);
                montoreven = facturas.getString(3);
                // The row's date and draw type are joined on two lines and stored as the "numero"
                // that the adapter shows and the print task prints.
                fechaysorteo = facturas.getString(0) + "\n" + facturas.getString(1);
                Sale venta = new Sale();
                venta.setNumero(fechaysorteo);
                venta.setMonto(monto);
                venta.setMontoReven(montoreven);
                ventas.add(venta);
                // The on-screen total adds both sums of every row, e.g. rows 1000/200 and 500/0
                // give 1700; Integer.parseInt needs both to be whole numbers.
                total_Montos = total_Montos + Integer.parseInt(monto) + Integer.parseInt(montoreven);
            } while (facturas.moveToNext());
        }
        // The count is the number of grouped rows, not the number of individual sales.
        if (facturas.getCount() == 0) {
            lblRegistros.setText("sin Datos");
        } else {
            String registros = String.valueOf(facturas.getCount()) + " registros";
            lblRegistros.setText(registros);
        }
        facturas.close();
        total_ventas = "Total de Ventas: ₡" + String.valueOf(total_Montos);
        txtTotalVentas.setText(total_ventas);
        // Called after the loop because the list was mutated in place.
        adapter.notifyDataSetChanged();

    }

    /**
     * Writes the current list through excelWriter, then offers to open or share the .xls under
     * dataDir/Reportes named after both dates.
     */
    private void exportExcel(List<Sale> lista_ventas) {

        SalesDatabase helper = SalesDatabase.getInstance(getApplicationContext());
        // The business name comes from the configuracion row whose descripcion is 'negocio' and is
        // passed to the writer as a header value.
        String negocio = helper.queryValue("Select  parametros  from configuracion where descripcion='negocio'");

        try {
            excelWriter.writeSalesReport(
                    lista_ventas,
                    txtFecha.getText().toString(),
                    txtFechaHasta.getText().toString(),
                    negocio
            );

            Toast.makeText(getApplicationContext(), "Se ha creado el Reporte en Excel", Toast.LENGTH_LONG).show();
            String carpeta = getApplicationInfo().dataDir + "/Reportes";
            String archivo = "Ventas desde " + txtFecha.getText().toString() + " hasta " + txtFechaHasta.getText().toString() + ".xls";

            final File directorio = new File(carpeta);
            final File archivo_excel = new File(carpeta + "/" + archivo);

            // mkdir creates only the last folder; a failure is logged to the stack trace and the
            // dialog is still shown.
            if (!directorio.exists()) {
                boolean seCreo = false;
                try {
                    seCreo = directorio.mkdir();
                } catch (SecurityException se) {
                    se.printStackTrace();
                }

                if (seCreo == true) {
                    Toast.makeText(getApplicationContext(), "Se creó el directorio Reporte Tiempos", Toast.LENGTH_LONG).show();
                }
            }
            // Cancelable dialog: "Abrir" views the file and "Compartir" sends it through
            // ACTION_SEND.
            new AlertDialog.Builder(this)
                    .setMessage("Reporte Generado, Que Desea hacer?")
                    .setCancelable(true)
                    .setPositiveButton("Abrir", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            try {
                                // The content Uri from the FileProvider plus the read grant flag
                                // let another app open a file kept in this app's private data
                                // directory.
                                Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.lorradex.tiemposajonline", archivo_excel);
                                Intent intento = new Intent();
                                intento.setAction(Intent.ACTION_VIEW);
                                intento.setDataAndType(uri, "application/vnd.ms-excel");
                                intento.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intento);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(),
                                        "No existe ninguna aplicacion que pueda abrir el archivo", Toast.LENGTH_LONG).show();
                            }

                        }
                    })
                    .setNegativeButton("Compartir", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Intent email = new Intent(Intent.ACTION_SEND);
                            Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.lorradex.tiemposajonline", archivo_excel);
                            email.putExtra(Intent.EXTRA_STREAM, uri);
                            email.setType("application/vnd.ms-excel");
                            startActivity(email);

                        }
                    })
                    .show();
        } catch (IOException | WriteException e) {
            Toast.makeText(getApplicationContext(), "Error al crear el reporte: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Maps the task's result code to a toast; a code not listed here shows nothing.
     */
    private void showPrintResult(String Resultado) {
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
            Toast.makeText(getApplicationContext(), "Error en Facturacion." + detalleError, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The progress dialog is shown in onPreExecute on the UI thread, doInBackground builds and
     * sends the ticket, and onPostExecute dismisses the dialog and reports the code.
     */
    class PrintReportTask extends AsyncTask<String, String, String> {
        // Progress Dialog
        ProgressDialog progressDialog = new ProgressDialog(ReporteVentasXSorteo.this);

        String desde, hasta;

        protected void onPreExecute() {
            progressDialog.setTitle("         Imprimiendo");
            progressDialog.setMessage("Enviando datos a Impresora....");
            progressDialog.setIcon(R.mipmap.imprimir);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected String doInBackground(String... params) {

            // Order fixed by the execute call: start date, end date, then a third value kept as
            // factura.
            desde = params[0];
            hasta = params[1];
            String factura = params[2];

            try {


                // selectPairedDevice false gives "error_ba" and connect false gives "error_ei".
                // Any exception while building or sending gives "error_ef".
                if (printer.selectPairedDevice(ReporteVentasXSorteo.this)) {

                    if (printer.connect(ReporteVentasXSorteo.this)) {

                        SalesDatabase helper = SalesDatabase.getInstance(getApplicationContext());
                        String negocio = helper.queryValue("Select  parametros  from configuracion where descripcion='negocio'");
                        String Nuevalinea = helper.queryValue("Select  parametros  from configuracion where descripcion='nuevalinea'");
                        // Lines end in a carriage return unless the 'nuevalinea' setting is
                        // exactly "nueva".
                        String NV = "\r";
                        if (Nuevalinea.equals("nueva")) {
                            NV = "\n";
                        }
                        // A "58mm" printer gets 32-character rules and 12 padding spaces; any
                        // other value keeps 48-character rules and 18.
                        String tipo_impresora = helper.queryValue("Select  parametros  from configuracion where descripcion='tipo_impresora'");
                        String linea_encabezado = "------------------------------------------------";
                        String linea_detalle = "================================================";
                        int espacios_centrar_nums = 18;
                        if (tipo_impresora.equals("58mm")) {
                            linea_encabezado = "--------------------------------";
                            linea_detalle = "================================";
                            espacios_centrar_nums = 12;
                        }
                        String DatosAEnviarBT = "";
                        int totallineas = 0;
                        int totalVentas = 0;

                        DatosAEnviarBT = DatosAEnviarBT + linea_encabezado;
                        DatosAEnviarBT = DatosAEnviarBT + negocio + NV;
                        DatosAEnviarBT = DatosAEnviarBT + linea_encabezado + NV;
                        DatosAEnviarBT = DatosAEnviarBT + "REPORTE DE VENTAS" + NV;
                        DatosAEnviarBT = DatosAEnviarBT + "SORTEO: " + sorteo + NV;
                        DatosAEnviarBT = DatosAEnviarBT + "DESDE: " + desde + NV;
                        DatosAEnviarBT = DatosAEnviarBT + "HASTA: " + hasta + NV;
                        SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a", Locale.US);
                        Date date = new Date();
                        DatosAEnviarBT = DatosAEnviarBT + "HORA DE CORTE: " + dateFormat.format(date) + NV;
                        DatosAEnviarBT = DatosAEnviarBT + linea_detalle + NV;
                        if (!ventas.isEmpty()) {
                            for (Sale venta : ventas) {
                                // Each line is the grouped amount, a space, the date and draw
                                // text, then padText's trailing spaces; unlike the on-screen
                                // total, only monto is summed here.
                                DatosAEnviarBT = DatosAEnviarBT + padText(formatAmount(venta.getMonto()) + " " + venta.getNumero(), espacios_centrar_nums) + NV;
                                totalVentas = totalVentas + Integer.parseInt(venta.getMonto());
                                totallineas = totallineas + 1;
                            }
                        }
                        DatosAEnviarBT = DatosAEnviarBT + linea_detalle + NV;
                        DatosAEnviarBT = DatosAEnviarBT + "TOTAL DE LINEAS: " + formatAmount(String.valueOf(totallineas)) + NV;
                        DatosAEnviarBT = DatosAEnviarBT + "TOTAL DE VENTAS: " + formatAmount(String.valueOf(totalVentas)) + NV;
                        // Three lines of spaces close the ticket after the totals.
                        DatosAEnviarBT = DatosAEnviarBT + "             " + NV;
                        DatosAEnviarBT = DatosAEnviarBT + "             " + NV;
                        DatosAEnviarBT = DatosAEnviarBT + "             " + NV;
                        // The ticket is sent as one string once it is fully built, then the
                        // connection is closed.
                        printer.printTextAndClose(DatosAEnviarBT, ReporteVentasXSorteo.this);
                        printer.disconnect();
                        return "ok";
                    } else {
                        return "error_ei";
                    }
                } else {

                    return "error_ba";
                }


            } catch (Exception e) {
                // A disconnect attempt follows any failure so the link is not left open; its own
                // IOException is only logged.
                try { printer.disconnect(); } catch (IOException e2) { e2.printStackTrace(); }
                return "error_ef";
            }
        }

        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // Logs the result code at error level whatever its value.
            Log.e("onPostExecute=", "" + result);
            showPrintResult(result);
        }
    }

    /**
     * Parses the text as a double and groups thousands with the default locale's separator and no
     * decimals, e.g. "1234567" becomes "1,234,567" in an English locale; non-numeric text throws
     * NumberFormatException.
     */
    private String formatAmount(String monto) {
        DecimalFormat formateador = new DecimalFormat("###,###");
        double cantidad = Double.parseDouble(monto);
        return formateador.format(cantidad);
    }

    /**
     * The loop is inclusive, so espacios + 1 spaces are appended: 12 gives 13 and 18 gives 19.
     */
    private String padText(String texto, int espacios) {
        String resultado = "";
        resultado = resultado + texto;
        for (int i = 0; i <= espacios; i++) {
            resultado = resultado + " ";
        }
        return resultado;
    }

}

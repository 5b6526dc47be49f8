/*
 * Shows the sales of one draw type on one date as per-number totals and turns that list into
 * several outputs: Bluetooth printouts, text and Excel files, a rendered image and QR payloads.
 * Choosing a draw, picking a date or changing the banker amount always reloads the list from the
 * remote web service first. The user can fall back to the local tables when that load fails. Every
 * output reads the shared `ventas` list, so it reflects whichever load finished last. Draw types
 * marked with es_reventado 'S' first ask whether the output should use the normal amount, the
 * "reventado" amount or, for some actions, both.
 */
package com.lorradex.numberpos;

import app.db.Sale;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.SalesDatabase;

import app.printer.BluetoothPrinter;

import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import adapter.SalesAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorradex.tiemposajonline.R;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reports.ClientCertificates;
import reports.ExcelReportWriter;
import reports.TextReportWriter;

import jxl.write.WriteException;

/**
 * The activity owns every view, the sales list and the printer helper. The two background tasks
 * that load data and the two that print all read or write its fields directly, so any change to a
 * field's meaning affects all of them.
 */
public class ReporteVentas extends AppCompatActivity {
    TextView totalSalesText, recordCountText;
    RecyclerView ventasRecyclerView;
    Spinner sorteoSpinner;
    EditText dateField, montoBanqueroInput;
    CheckBox retornoCheckBox;
    /**
     * `envioButton` is hidden as soon as it is bound in onCreate. Its listener, which uploads the
     * list, runs only if something makes the button visible again.
     */
    FloatingActionButton imprimirButton,excelButton,txtButton,imagenButton,envioButton,dosColsButton,qrButton,qrBeliButton,qrTextButton;
    ImageButton changeDateButton;
    /**
     * Holds a reference to the same list object as `ventas`. Loaders therefore mutate the list in
     * place and then call notifyDataSetChanged instead of handing the adapter a new list.
     */
    private RecyclerView.Adapter ventasAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Never reassigned, only cleared and refilled, because the adapter and every report method
     * share this one instance. Each Sale carries numero, monto and montoreven as strings that the
     * report code feeds to Integer.parseInt, so they must hold whole numbers.
     */
    List<Sale> ventas = new ArrayList<>();
    /**
     * `sorteo` stores the spinner text ("id-descripcion") captured at the last button press or QR
     * build. `negocio` is overwritten only by the two QR methods; the other report methods read
     * the business name into local variables.
     */
    String negocio = "",sorteo="";
    /**
     * Both print tasks share this single helper. Each task selects a paired device, connects,
     * prints and disconnects within one run, so two overlapping print runs would use the same
     * connection.
     */
    BluetoothPrinter printerHelper = new BluetoothPrinter();
    ExcelReportWriter excelWriter = new ExcelReportWriter(this);
    /**
     * A print task writes the exception message here on its background thread. showPrintResult
     * reads it on the UI thread when the task returns "error_ef".
     */
    String errorMessage="";
    TextReportWriter txtWriter = new TextReportWriter(this);
    /**
     * Captured once when the activity is created and never updated. It supplies the initial date
     * text and the date that the picker in onCreateDialog starts on.
     */
    Calendar calendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, because every view field is
        // bound from it.
        setContentView(R.layout.activity_reporte__ventas);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // mapeo de FABs
        excelButton = findViewById(R.id.btn_Excel_RV);
        envioButton = findViewById(R.id.btnEnvio_RV);
        // Hidden at start, so the upload action is not reachable from the screen as laid out here.
        envioButton.setVisibility(View.GONE);
        qrButton = findViewById(R.id.btnQR_RV);
        qrBeliButton = findViewById(R.id.btnQR_RV_Beli);
        imprimirButton = findViewById(R.id.btnimprimir_RV);
        imagenButton = findViewById(R.id.btnImagen_RV);
        txtButton = findViewById(R.id.btnTxt_RV);
        dosColsButton = findViewById(R.id.btndos_cols_RV);
        qrTextButton = findViewById(R.id.btn_qr_text);
        dateField = findViewById(R.id.txtfecha_RV);
        ventasRecyclerView = findViewById(R.id.RVjugadas_RV);
        sorteoSpinner = findViewById(R.id.spnrtiposorteo_RV);
        changeDateButton = findViewById(R.id.btncambiafecha_RV);
        totalSalesText = findViewById(R.id.txttotalventas_RV);
        recordCountText = findViewById(R.id.lbl_registros);
        // This field holds the banker amount used as the divisor in the adjusted local query. It
        // is visible only while `retornoCheckBox` is checked.
        montoBanqueroInput = findViewById(R.id.txt_fecha);
        retornoCheckBox = findViewById(R.id.chckbox_cambia_retorno);


        // The date field is filled with the current date and is not editable
        dateField.setEnabled(false);
        //Obtener la fecha actual y formatearla para el campo fecha
        final SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String Fecha = formato.format(calendar.getTime());
        // The text is set before the TextWatcher is attached further down, so this first value
        // does not start a remote load by itself.
        dateField.setText(Fecha);

        //RecyclerView
        layoutManager = new LinearLayoutManager(this);
        ventasRecyclerView.setLayoutManager(layoutManager);
        // The adapter receives the live `ventas` list, which is why later code mutates that list
        // rather than replacing it.
        ventasAdapter= new SalesAdapter(this, ventas);
        ventasRecyclerView.setAdapter(ventasAdapter);

        SalesDatabase helper=SalesDatabase.getInstance(getApplicationContext());

        // Trae todos las los tipos de sorteos disponibles
        Cursor tipossorteo = helper.query("select id,descripcion from tipossorteo where estado_sorteo='A'");
        ArrayList<String> arraytipossorteo = new ArrayList<String>();

        // The adapter is attached only when at least one active type exists. With none, the
        // spinner has no adapter and getCount() returns 0. That is the condition every action and
        // loader checks before calling getSelectedItem.
        if (tipossorteo.moveToFirst()) {
            do {
                arraytipossorteo.add(tipossorteo.getInt(0)+"-"+tipossorteo.getString(1));
            } while (tipossorteo.moveToNext());

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arraytipossorteo);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sorteoSpinner.setAdapter(adapter);
        }
        tipossorteo.close();

        //Trae todos los datos tabla de facturas
        Cursor facturas = helper.query("SELECT enc.cliente ,tipo.descripcion,enc.monto,enc.id,enc.estado,enc.condicion,tipo.id,fechadesorteo  FROM ventatiemposenc_Pend enc,tipossorteo tipo where enc.tiposorteo=tipo.id");
        if (facturas.getCount() > 0){
            // Primero creamos el objeto AlertDialog.Builder
            new AlertDialog.Builder(this)
                    .setMessage("ALERTA: Existen Facturas Pendientes De Envío")
                    .setCancelable(true)
                    .setPositiveButton("Ir a Facturas Pendientes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent i = new Intent(ReporteVentas.this,ReporteFactsPendientes.class);
                            // NEW_TASK with CLEAR_TOP starts the pending-invoices screen and
                            // clears activities above an existing instance of it. NO_ANIMATION
                            // suppresses the transition.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(i);
                        }
                    })
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //Simplemente lo cerramos
                        }
                    })
                    .show();
        }
        facturas.close();

        // Builds the image QR screen from the current list. Draw types with reventados first ask
        // which amount column to encode.
        qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sorteoSpinner.getCount()==0){
                    Toast.makeText(getApplicationContext(), "No ha Configurado Ningún Tipo de Sorteo", Toast.LENGTH_LONG).show();
                }else{
                    SalesDatabase helper=SalesDatabase.getInstance(getApplicationContext());
                    sorteo=sorteoSpinner.getSelectedItem().toString();

                    // queryValue returns the draw type's es_reventado flag. Only an exact "S"
                    // opens the choice dialog; any other value goes straight to the normal amount.
                    if (helper.queryValue("Select  es_reventado  from tipossorteo where id="+sorteo.split("-")[0]).equals("S")){
                        //si hay reventados se le pregunta cual desea crear
                        // Construimos nuestro AlertDialog
                        new AlertDialog.Builder(ReporteVentas.this)
                                .setMessage("Que Reporte Desea Crear?")
                                .setCancelable(true)
                                .setPositiveButton("Crear QR Ventas", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        openQrImageResult("monto");
                                    }
                                }).setNegativeButton("Crear QR Reventados", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                openQrImageResult("montoreven");
                            }
                        }).show();
                    }else{
                        openQrImageResult("monto");
                    }
                }
            }
        });

        // Same choice as the image QR, but the result is the concatenated QR text shown in an
        // editable dialog with a copy button.
        qrTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sorteoSpinner.getCount()==0){
                    Toast.makeText(getApplicationContext(), "No ha Configurado Ningún Tipo de Sorteo", Toast.LENGTH_LONG).show();
                }else{
                    SalesDatabase helper=SalesDatabase.getInstance(getApplicationContext());
                    sorteo=sorteoSpinner.getSelectedItem().toString();
                    if (helper.queryValue("Select  es_reventado  from tipossorteo where id="+sorteo.split("-")[0]).equals("S")){
                        //si hay reventados se le pregunta cual desea crear
                        // Construimos nuestro AlertDialog
                        new AlertDialog.Builder(ReporteVentas.this)
                                .setMessage("Que Reporte Desea Crear?")
                                .setCancelable(true)
                                .setPositiveButton("Crear QR Ventas", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        showQrTextDialog("monto");
                                    }
                                }).setNegativeButton("Crear QR Reventados", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                showQrTextDialog("montoreven");
                            }
                        }).show();
                    }else {
                        showQrTextDialog("monto");
                    }
                }
            }
        });

        // Builds the fixed 104-entry hex payload for CrearQRBelisario, again letting reventado
        // draw types pick the amount column.
        qrBeliButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sorteoSpinner.getCount()==0){
                    Toast.makeText(getApplicationContext(), "No ha Configurado Ningún Tipo de Sorteo", Toast.LENGTH_LONG).show();
                }else {
                    SalesDatabase helper = SalesDatabase.getInstance(getApplicationContext());
                    sorteo=sorteoSpinner.getSelectedItem().toString();
                    if (helper.queryValue("Select  es_reventado  from tipossorteo where id="+sorteo.split("-")[0]).equals("S")){
                        //si hay reventados se le pregunta cual desea crear
                        // Construimos nuestro AlertDialog
                        new AlertDialog.Builder(ReporteVentas.this)
                                .setMessage("Que Reporte Desea Crear?")
                                .setCancelable(true)
                                .setPositiveButton("Crear QR Ventas", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        createQrBelisario("monto");
                                    }
                                }).setNegativeButton("Crear QR Reventados", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                createQrBelisario("montoreven");
                            }
                        }).show();
                    }else{
                        createQrBelisario("monto");
                    }
                }
            }
        });

        // Prints the compact summary, which lists only the numbers that have sales. The task
        // arguments are the spinner text, the date text and the amount kind, read in that order in
        // ImprimirResumenTask.doInBackground.
        imprimirButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sorteoSpinner.getCount()==0){
                    Toast.makeText(getApplicationContext(), "No ha Configurado Ningún Tipo de Sorteo", Toast.LENGTH_LONG).show();
                }else{
                    SalesDatabase helper=SalesDatabase.getInstance(getApplicationContext());
                    sorteo=sorteoSpinner.getSelectedItem().toString();

                    // Reventado draw types get a third choice, "Ambos", which prints the normal
                    // and reventado amounts side by side in two columns.
                    if (helper.queryValue("Select  es_reventado  from tipossorteo where id="+sorteo.split("-")[0]).equals("S")){
                        //si hay reventados se le pregunta cual desea imprimir
                        // Construimos nuestro AlertDialog
                        new AlertDialog.Builder(ReporteVentas.this)
                                .setMessage("Que Desea Imprimir?")
                                .setCancelable(true)
                                .setPositiveButton("Ventas", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        new ImprimirResumenTask().execute(sorteoSpinner.getSelectedItem().toString(),dateField.getText().toString(),"monto");
                                    }
                                })
                                .setNegativeButton("Reventados", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        new ImprimirResumenTask().execute(sorteoSpinner.getSelectedItem().toString(),dateField.getText().toString(),"montoreven");
                                    }
                                }).setNeutralButton("Ambos", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                new ImprimirResumenTask().execute(sorteoSpinner.getSelectedItem().toString(),dateField.getText().toString(),"ambos");
                            }
                        }).show();
                    }else{
                        new ImprimirResumenTask().execute(sorteoSpinner.getSelectedItem().toString(),dateField.getText().toString(),"monto");
                    }
                }
            }
        });

        // Prints the full 00–99 grid through ImprimirVentasTask. Numbers without sales appear with
        // 0, unlike the summary printout.
        dosColsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sorteoSpinner.getCount() == 0) {
                    Toast.makeText(getApplicationContext(), "No ha Configurado Ningún Tipo de Sorteo", Toast.LENGTH_LONG).show();
                } else {
                    SalesDatabase helper = SalesDatabase.getInstance(getApplicationContext());
                    sorteo = sorteoSpinner.getSelectedItem().toString();

                    if (helper.queryValue("Select  es_reventado  from tipossorteo where id=" + sorteo.split("-")[0]).equals("S")) {
                        //si hay reventados se le pregunta cual desea imprimir
                        // Construimos nuestro AlertDialog
                        new AlertDialog.Builder(ReporteVentas.this)
                                .setMessage("Que Desea Imprimir?")
                                .setCancelable(true)
                                .setPositiveButton("Ventas", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        new ImprimirVentasTask().execute(sorteoSpinner.getSelectedItem().toString(), dateField.getText().toString(), "monto");
                                    }
                                })
                                .setNegativeButton("Reventados", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        new ImprimirVentasTask().execute(sorteoSpinner.getSelectedItem().toString(), dateField.getText().toString(), "montoreven");
                                    }
                                }).setNeutralButton("Ambos", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                new ImprimirVentasTask().execute(sorteoSpinner.getSelectedItem().toString(), dateField.getText().toString(), "ambos");
                            }
                        }).show();
                    } else {
                        new ImprimirVentasTask().execute(sorteoSpinner.getSelectedItem().toString(), dateField.getText().toString(), "monto");
                    }
                }
            }
        });

        // Unlike the QR handlers, this one returns early when no draw type exists, so the code
        // after the check can assume a selected item.
        excelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sorteoSpinner.getCount()==0){
                    Toast.makeText(getApplicationContext(), "No ha Configurado Ningún Tipo de Sorteo", Toast.LENGTH_LONG).show();
                    return;
                }

                SalesDatabase helper=SalesDatabase.getInstance(getApplicationContext());
                sorteo=sorteoSpinner.getSelectedItem().toString();
                if(helper.queryValue("Select  es_reventado  from tipossorteo where id="+sorteo.split("-")[0]).equals("S")) {
                    //si hay reventados se le pregunta cual desea crear
                    // Construimos nuestro AlertDialog
                    new AlertDialog.Builder(ReporteVentas.this)
                            .setMessage("Que Reporte Desea Crear?")
                            .setCancelable(true)
                            .setPositiveButton("Crear Excel Ventas", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    createExcelReport("monto");
                                }
                            }).setNegativeButton("Crear Excel Reventados", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            createExcelReport("montoreven");
                        }
                    }).show();
                }else{
                    createExcelReport("monto");
                }
            }
        });

        // Writes a text report of the current list. Reventado draw types choose between the two
        // amount columns; there is no "both" option here.
        txtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sorteoSpinner.getCount()==0){
                    Toast.makeText(getApplicationContext(), "No ha Configurado Ningún Tipo de Sorteo", Toast.LENGTH_LONG).show();
                    return;
                }

                SalesDatabase helper=SalesDatabase.getInstance(getApplicationContext());
                sorteo=sorteoSpinner.getSelectedItem().toString();

                if(helper.queryValue("Select  es_reventado  from tipossorteo where id="+sorteo.split("-")[0]).equals("S")) {
                    //si hay reventados se le pregunta cual desea crear
                    // Construimos nuestro AlertDialog
                    new AlertDialog.Builder(ReporteVentas.this)
                            .setMessage("Que Reporte Desea Crear?")
                            .setCancelable(true)
                            .setPositiveButton("Crear TXT Ventas", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    createTxtReport("monto");
                                }
                            }).setNegativeButton("Crear TXT Reventados", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            createTxtReport("montoreven");
                        }
                    }).show();
                }else{
                    createTxtReport("monto");
                }
            }
        });

        // The image report is the only file-style output that offers "Ambos". That choice produces
        // a combined amount string per number, and the footer then omits the sales total.
        imagenButton.setOnClickListener(new View.OnClickListener()   {
            @Override
            public void onClick(View v) {
                if (sorteoSpinner.getCount()==0){
                    Toast.makeText(getApplicationContext(), "No ha Configurado Ningún Tipo de Sorteo", Toast.LENGTH_LONG).show();
                    return;
                }

                SalesDatabase helper=SalesDatabase.getInstance(getApplicationContext());
                sorteo=sorteoSpinner.getSelectedItem().toString();


                if(helper.queryValue("Select  es_reventado  from tipossorteo where id="+sorteo.split("-")[0]).equals("S")) {
                    //si hay reventados se le pregunta cual desea crear
                    // Construimos nuestro AlertDialog
                    new AlertDialog.Builder(ReporteVentas.this)
                            .setMessage("Que Reporte Desea Crear?")
                            .setCancelable(true)
                            .setPositiveButton("Crear Imagen Ventas", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    createImageReport("monto");
                                }
                            }).setNegativeButton("Crear Imagen Reventados", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            createImageReport("montoreven");
                        }
                    }).setNeutralButton("Ambos", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            createImageReport("ambos");
                        }
                    }).show();
                }else{
                    createImageReport("monto");
                }
            }

        });

        envioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sorteoSpinner.getCount()==0){
                    Toast.makeText(getApplicationContext(), "No ha Configurado Ningún Tipo de Sorteo", Toast.LENGTH_LONG).show();
                }else{

                    // Spinner text "id-descripcion" is split: the id goes as the first task
                    // argument and the description part as the third. A description containing "-"
                    // would contribute only its first segment.
                    String[] tiposorteoid=sorteoSpinner.getSelectedItem().toString().split("-");
                    String fechasorteo=dateField.getText().toString();
                    // The date is passed as shown (dd-MM-yyyy). EnviarDatosTask reorders it to
                    // yyyy-MM-dd itself.
                    new EnviarDatosTask().execute(tiposorteoid[0],fechasorteo,tiposorteoid[1]);
                }
            }
        });

        sorteoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Any selection, including the initial one made when the spinner is first laid
                // out, starts a remote load. This is how the screen gets data on entry.
                loadRemoteVentas();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
        dateField.addTextChangedListener(new TextWatcher() { // Listener que escucha cualquier cambio en el EditText
            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every text change, which happens only through the date picker because
                // the field is disabled. Each change clears the list and starts a fresh remote
                // query.
                loadRemoteVentas();
            }
        });

        changeDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1111 must match the case in onCreateDialog. Any other id makes that method
                // return null and no dialog appears.
                showDialog(1111);
            }
        });

        retornoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checking the box shows the amount field and fills it from configuracion
                // 'monto_banquero'. The SQL ifnull default applies only when that row exists with
                // a null value.
                if (isChecked) {
                    montoBanqueroInput.setVisibility(View.VISIBLE);
                    SalesDatabase helper=SalesDatabase.getInstance(getApplicationContext());
                    String monto_banquero=helper.queryValue("Select  ifnull(parametros,'75')  from configuracion where descripcion='monto_banquero'");
                    // This setText triggers the amount field's TextWatcher, which reloads once
                    // more in addition to the load at the end of this method.
                    montoBanqueroInput.setText(monto_banquero);
                }
                if (!isChecked){
                    // The field is made INVISIBLE rather than GONE, so it keeps its layout space.
                    // loadLocalVentas also stops applying the adjustment because the box is
                    // unchecked.
                    montoBanqueroInput.setVisibility(View.INVISIBLE);
                }
                // The remote query ignores the checkbox and the banker amount. They only change
                // the result when the user later falls back to the local list.
                loadRemoteVentas();
            }
        });

        montoBanqueroInput.addTextChangedListener(new TextWatcher() { // Listener que escucha cualquier cambio en el EditText
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke starts a new remote task. Typing a three-digit amount runs three
                // queries, and each clears the list first.
                loadRemoteVentas();
            }
        });
    }

    /**
     * The payload holds one six-hex-digit amount for every number 00–99, followed by the total,
     * the terminal id, the draw id and the date. The 100 slots make the position of an entry its
     * number, so numbers without sales still occupy a "000000" slot.
     */
    private void createQrBelisario(String monto_a_enviar) {
        sorteo=sorteoSpinner.getSelectedItem().toString();
        ArrayList<String> numeros =new ArrayList<String>();
        double totalmonto=0;
        // formatMonto scans the whole list for each of the 100 numbers, so the list is read 100
        // times. The last sale with a matching number decides the slot.
        for (int i = 0; i <= 99; i++) {
            String monto;
            if (monto_a_enviar.equals("montoreven")){
                monto= formatMonto(i,"montoreven");
            }else{
                monto= formatMonto(i,"monto");
            }
            numeros.add(monto);
        }

        for (Sale venta : ventas) {
            String monto;
            if (monto_a_enviar.equals("montoreven")){
                monto= venta.getMontoReven();
            }else{
                monto= venta.getMonto();
            }
            // Each amount goes through Double.parseDouble. An empty or non-numeric amount throws
            // here, and this method does not catch it.
            totalmonto=totalmonto+Double.parseDouble(monto);
        }

        SalesDatabase helper=SalesDatabase.getInstance(getApplicationContext());
        String negocio=helper.queryValue("Select  parametros  from configuracion where descripcion='negocio'");
        // `mi_id` must be a decimal integer string, because Integer.parseInt below throws on
        // anything else.
        String mi_id=helper.queryValue("Select  parametros  from configuracion where descripcion='mi_id'");
        String retorno=helper.queryValue("Select  retorno  from tipossorteo where id="+sorteo.split("-")[0]);

        // The fields are fixed-width lowercase hex: id in 4 digits, total in 8, draw id in 2. For
        // example, id 26 gives "001a" and a total of 15000 gives "00003a98". The double total is
        // truncated by the int cast before formatting.
        mi_id=String.format("%04x",Integer.parseInt(mi_id));
        String totalmonto_s=String.format("%08x", (int)totalmonto);
        String sorteo_num=sorteo.split("-")[0];
        sorteo_num=String.format("%02x", Integer.parseInt(sorteo_num));
        // dd-MM-yyyy is rearranged to yyyyMMdd by joining the split parts in reverse order,
        // without separators.
        String fecha=dateField.getText().toString().split("-")[2]+dateField.getText().toString().split("-")[1]+dateField.getText().toString().split("-")[0];
        // The order of these four entries after the 100 amounts is the layout the QR screen
        // receives, giving 104 entries in total.
        numeros.add(totalmonto_s);
        numeros.add(mi_id);
        numeros.add(sorteo_num);
        numeros.add(fecha);

        Intent i = new Intent(this, CrearQRBelisario.class);
        i.putStringArrayListExtra("numeros",numeros);
        i.putExtra("negocio", negocio);
        if (monto_a_enviar.equals("montoreven")){
            // The reventado variant is marked only in the displayed draw title. The payload itself
            // carries no flag, so the same number layout serves both amount kinds.
            i.putExtra("sorteo", sorteo+"(Reventados)");
        }else{
            i.putExtra("sorteo", sorteo);
        }
        i.putExtra("fecha", dateField.getText().toString());
        i.putExtra("retorno", retorno);
        i.putExtra("total", totalmonto);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Builds the same 104 entries as createQrBelisario and flattens them into one string after the
     * business name and the spinner text. The user sees it in an editable dialog and can copy it
     * to the clipboard.
     */
    private void showQrTextDialog(String monto_a_enviar) {

        sorteo=sorteoSpinner.getSelectedItem().toString();
        ArrayList<String> numeros =new ArrayList<String>();
        double totalmonto=0;
        for (int i = 0; i <= 99; i++) {
            String monto;
            if (monto_a_enviar.equals("montoreven")){
                monto= formatMonto(i,"montoreven");
            }else{
                monto= formatMonto(i,"monto");
            }
            numeros.add(monto);
        }

        for (Sale venta : ventas) {
            String monto;
            if (monto_a_enviar.equals("montoreven")){
                monto= venta.getMontoReven();
            }else{
                monto= venta.getMonto();
            }
            totalmonto=totalmonto+Double.parseDouble(monto);
        }

        SalesDatabase helper=SalesDatabase.getInstance(getApplicationContext());
        this.negocio=helper.queryValue("Select  parametros  from configuracion where descripcion='negocio'");
        String mi_id=helper.queryValue("Select  parametros  from configuracion where descripcion='mi_id'");
        helper.queryValue("Select  retorno  from tipossorteo where id="+sorteo.split("-")[0]);

        mi_id=String.format("%04x",Integer.parseInt(mi_id));
        String totalmonto_s=String.format("%08x", (int)totalmonto);
        String sorteo_num=sorteo.split("-")[0];
        sorteo_num=String.format("%02x", Integer.parseInt(sorteo_num));
        String fecha=dateField.getText().toString().split("-")[2]+dateField.getText().toString().split("-")[1]+dateField.getText().toString().split("-")[0];
        numeros.add(totalmonto_s);
        numeros.add(mi_id);
        numeros.add(sorteo_num);
        numeros.add(fecha);
        // The prefix is the business name immediately followed by the full "id-descripcion"
        // spinner text, with no separator between them or before the hex fields.
        String resultado_nums=this.negocio+sorteo;

        // Commas are stripped from every entry before appending. With the hex entries built above,
        // nothing is removed, and each entry keeps its fixed width.
        for (String n : numeros) {
            resultado_nums=resultado_nums+ n.replace(",","");
        }

        // vista del dialogo con el texto del QR
        LayoutInflater li = LayoutInflater.from(this);
        View vistadialogoentrada = li.inflate(R.layout.dialogotextoqr, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(vistadialogoentrada);
        EditText userInput = vistadialogoentrada.findViewById(R.id.editTextDialogUserInput);
        userInput.setText(resultado_nums);
        // The click listener is an anonymous class, so it needs an effectively final copy of the
        // text it puts on the clipboard.
        final String finalResultado_nums = resultado_nums;
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Copiar Texto",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The clipboard receives the text built here, not the contents of
                                // `userInput`. Edits the user makes in the dialog are therefore
                                // not copied.
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("Texto Copiado", finalResultado_nums);
                                clipboard.setPrimaryClip(clip);
                            }
                        })
                .setNegativeButton("Cancelar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Unlike the hex builders, this lists only the numbers present in `ventas`, as "amountXnumber"
     * entries. For example, a sale of 500 on number 07 becomes "500X07". The total is sent as the
     * string form of a double, such as "1500.0".
     */
    private void openQrImageResult(String monto_a_enviar) {
        ArrayList<String> numeros =new ArrayList<String>();
        String numero,monto;
        double totalmonto=0;
        for (Sale venta : ventas) {
            numero= venta.getNumero();
            if (monto_a_enviar.equals("montoreven")){
                monto= venta.getMontoReven();
            }else{
                monto= venta.getMonto();
            }
            numeros.add(monto+"X"+numero);
            totalmonto=totalmonto+Double.parseDouble(monto);
        }
        this.negocio=SalesDatabase.getInstance(getApplicationContext()).queryValue("Select  parametros  from configuracion where descripcion='negocio'");
        sorteo=sorteoSpinner.getSelectedItem().toString();
        Intent i = new Intent(this, ResultadoimagenQR.class);
        i.putStringArrayListExtra("numeros",numeros);
        i.putExtra("cliente", this.negocio);
        if (monto_a_enviar.equals("montoreven")){
            i.putExtra("sorteo", sorteo+"(Reventados)");
        }else{
            i.putExtra("sorteo", sorteo);
        }
        // The receiving screen gets the literal "no" for "encriptar", so this path always requests
        // the unencrypted form.
        i.putExtra("encriptar", "no");
        i.putExtra("fecha", dateField.getText().toString());
        i.putExtra("totalmonto", String.valueOf(totalmonto));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Returns the six-digit lowercase hex amount for one number, or "000000" when no sale matches.
     * Numbers are compared as integers, so "07" matches 7. For example, an amount of 1000 gives
     * "0003e8". A sale amount that is not an integer string makes parseInt throw.
     */
    private String formatMonto(int numero, String monto_a_enviar) {
        String monto="000000";
        if(!ventas.isEmpty()) {
            for (Sale item : ventas) {
                if(Integer.parseInt(item.getNumero())==numero) {
                    if (monto_a_enviar.equals("montoreven")){
                        monto=String.format("%06x", Integer.parseInt(item.getMontoReven()));
                    }else{
                        monto=String.format("%06x", Integer.parseInt(item.getMonto()));
                    }
                }
            }
        }
        return monto;
    }

    /**
     * The writer creates the file first. This method then rebuilds the same path for sharing, so
     * the name built below must stay identical to the one TextReportWriter uses for the same
     * spinner text, date and amount kind.
     */
    private void createTxtReport(String monto_a_enviar) {

        SalesDatabase helper=SalesDatabase.getInstance(getApplicationContext());
        String[] tiposorteoid=sorteoSpinner.getSelectedItem().toString().split("-");
        String negocio=helper.queryValue("Select  parametros  from configuracion where descripcion='negocio'");
        String retorno=helper.queryValue("Select  retorno  from tipossorteo where id="+tiposorteoid[0]);
        try{
            // An IOException from the writer skips everything after it and ends in the generic
            // error toast, so no open or share dialog appears.
            txtWriter.writeTextReport(ventas,sorteoSpinner.getSelectedItem().toString(),dateField.getText().toString(),negocio,retorno,monto_a_enviar);
            Toast.makeText(getApplicationContext(), "Se ha creado el Archivo", Toast.LENGTH_LONG).show();
            String carpeta = getApplicationInfo().dataDir + "/Reportes";
            String archivo;
            if (monto_a_enviar.equals("montoreven")){
                // Reventado reports get "(Reventados)" between the spinner text and the date,
                // which keeps them from overwriting the normal report for the same draw and day.
                archivo = sorteoSpinner.getSelectedItem().toString() + "(Reventados)-" + dateField.getText().toString() + ".txt";
            }else{
                archivo = sorteoSpinner.getSelectedItem().toString() + "-" + dateField.getText().toString() + ".txt";
            }
            File directorio = new File(carpeta);
            final File archivo_txt = new File(carpeta + "/" + archivo);
            // The directory check runs after the writer has already been called, so it only
            // creates Reportes when the writer did not.
            if (!directorio.exists()) {
                boolean result = false;
                try{
                    result = directorio.mkdir();
                } catch(SecurityException se){
                    se.printStackTrace();
                }
                if(result) {
                    Toast.makeText(getApplicationContext(), "Se creó el directorio Reporte Tiempos", Toast.LENGTH_LONG).show();
                }
            }
            // Primero creamos el objeto AlertDialog.Builder
            new AlertDialog.Builder(this)
                    .setMessage("Reporte Generado, Que Desea hacer?")
                    .setCancelable(true)
                    .setPositiveButton("Ver el\n Archivo", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try{
                                // The authority string must match the FileProvider declared for
                                // the app. The file must also lie in a path that provider exposes,
                                // or getUriForFile throws.
                                Uri uri = FileProvider.getUriForFile (getApplicationContext(),
                                        "com.lorradex.tiemposajonline", archivo_txt);
                                Intent intento = new Intent();
                                intento.setAction(Intent.ACTION_VIEW);
                                intento.setDataAndType(uri, "text/plain");
                                // The read grant lets the viewing app open the content URI without
                                // access to the app's private data directory.
                                intento.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intento);
                            } catch (ActivityNotFoundException ex){
                                Toast.makeText(getApplicationContext(),"No existe ninguna aplicacion que pueda abrir el archivo", Toast.LENGTH_LONG).show();
                            }

                        }
                    }).setNegativeButton("Enviar por \n Email", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //enviar por email
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.putExtra(Intent.EXTRA_SUBJECT, "Reporte de Ventas " +dateField.getText());
                    email.putExtra(Intent.EXTRA_TEXT, "Se adjunta reporte de ventas del sorteo "+sorteoSpinner.getSelectedItem().toString()+" del día " + dateField.getText());
                    Uri uri = FileProvider.getUriForFile (getApplicationContext(),  "com.lorradex.tiemposajonline", archivo_txt);
                    email.putExtra (Intent.EXTRA_STREAM, uri);
                    //need this to prompts email client only
                    email.setType("message/rfc822");
                    startActivity(email);
                }
            }).show();

        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "Error al crear el reporte", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Converts the list into maps with the keys "numero" and "monto", which ExcelReportWriter
     * reads. Only the chosen amount column is copied, so the sheet never contains both kinds.
     */
    private void createExcelReport(String monto_a_enviar) {
        ArrayList<HashMap<String, String>> array_conjunto_datos=new ArrayList<HashMap<String, String>>();
        String numero,monto;
        for (Sale registro : ventas) {
            HashMap<String, String> conjunto_datos = new HashMap<>();
            numero= registro.getNumero();
            conjunto_datos.put("numero",numero);
            if (monto_a_enviar.equals("montoreven")){
                monto= registro.getMontoReven();
                conjunto_datos.put("monto",monto);
            }else{
                monto= registro.getMonto();
                conjunto_datos.put("monto",monto);
            }
            array_conjunto_datos.add(conjunto_datos);
        }

        SalesDatabase helper=SalesDatabase.getInstance(getApplicationContext());
        String[] tiposorteoid=sorteoSpinner.getSelectedItem().toString().split("-");
        String negocio=helper.queryValue("Select  parametros  from configuracion where descripcion='negocio'");
        String retorno=helper.queryValue("Select  retorno  from tipossorteo where id="+tiposorteoid[0]);

        try {
            //Parameters order : datos,tipo de sorteo,fecha del sorteo,Nombre del Cliente,Retorno,monto a enviar
            excelWriter.writeExcelReport(array_conjunto_datos,sorteoSpinner.getSelectedItem().toString(),dateField.getText().toString(),negocio,retorno,monto_a_enviar);
            Toast.makeText(getApplicationContext(), "Se ha creado el Reporte en Excel", Toast.LENGTH_LONG).show();
            String carpeta = getApplicationInfo().dataDir + "/Reportes";
            String archivo;
            if (monto_a_enviar.equals("montoreven")){
                // The file name must match what ExcelReportWriter produced. The same spinner text,
                // "(Reventados)" marker and date are combined here to locate it.
                archivo = sorteoSpinner.getSelectedItem().toString() + "(Reventados)-" + dateField.getText().toString() + ".xls";
            }else{
                archivo = sorteoSpinner.getSelectedItem().toString() + "-" + dateField.getText().toString() + ".xls";
            }
            File directorio = new File(carpeta);
            final File archivo_excel = new File(carpeta + "/" + archivo);

            if (!directorio.exists()) {
                boolean result = false;
                try{
                    result = directorio.mkdir();
                } catch(SecurityException se){
                    se.printStackTrace();
                }
                if(result) {
                   Toast.makeText(getApplicationContext(), "Se creó el directorio Reporte Tiempos", Toast.LENGTH_LONG).show();
                }
            }
            // Primero creamos el objeto AlertDialog.Builder
            new AlertDialog.Builder(this)
                    .setMessage("Reporte Generado, Que Desea hacer?")
                    .setCancelable(true)
                    .setPositiveButton("Abrir", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            try{
                                Uri uri = FileProvider.getUriForFile (getApplicationContext(),
                                        "com.lorradex.tiemposajonline", archivo_excel);

                                Intent intento = new Intent();
                                intento.setAction(Intent.ACTION_VIEW);
                                // "application/vnd.ms-excel" is the type matching the .xls
                                // extension, so the viewer chooser offers spreadsheet apps.
                                intento.setDataAndType(uri, "application/vnd.ms-excel");
                                intento.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intento);
                            } catch (ActivityNotFoundException ex){
                                Toast.makeText(getApplicationContext(),"No existe ninguna aplicacion que pueda abrir el archivo", Toast.LENGTH_LONG).show();
                            }
                        }
                    }).setNegativeButton("Compartir", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //compartir el archivo
                    Intent email = new Intent(Intent.ACTION_SEND);
                    Uri uri = FileProvider.getUriForFile (getApplicationContext(),  "com.lorradex.tiemposajonline", archivo_excel);
                    email.putExtra (Intent.EXTRA_STREAM, uri);
                    email.setType("application/vnd.ms-excel");
                    startActivity(email);
                }
            }).show();

        } catch (IOException | WriteException e) {
            Toast.makeText(getApplicationContext(), "Error al crear el reporte: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Produces the text blocks for the image screen opened at the end. The header, three number
     * columns and the footer are passed as separate extras. Any NumberFormatException from the
     * amount parsing below is caught once for the whole method and shown as a toast.
     */
    private void createImageReport(String monto_a_enviar) {

        try{
            ArrayList<HashMap<String, String>> array_conjunto_datos=new ArrayList<HashMap<String, String>>();
            HashMap<String, String> conjunto_datos ;
            String numero,monto;
            // llenado de la lista de numeros para crear la imagen
            for (Sale registro : ventas) {
                //Se vacian en la lista de mapeo con claves para que puedan ser leídas desde el reporte

                conjunto_datos = new HashMap<>();

                if (monto_a_enviar.equals("montoreven")){

                    // In reventado mode, numbers whose reventado amount is 0 are left out, so the
                    // image lists only numbers with reventado sales.
                    if(Integer.parseInt(registro.getMontoReven()) > 0 ) {
                        numero = registro.getNumero();
                        conjunto_datos.put("numero", numero);
                        monto = formatWhole(registro.getMontoReven());
                        conjunto_datos.put("monto", monto);
                        array_conjunto_datos.add(conjunto_datos);
                    }
                }else if(monto_a_enviar.equals("monto")){
                    numero= registro.getNumero();
                    conjunto_datos.put("numero",numero);

                    monto= formatWhole(registro.getMonto());
                    conjunto_datos.put("monto",monto);
                    array_conjunto_datos.add(conjunto_datos);
                }else if(monto_a_enviar.equals("ambos")){

                    numero= registro.getNumero();
                    conjunto_datos.put("numero",numero);

                    // For "ambos" the amount becomes the normal amount, then padding from both
                    // padLeft calls, then the reventado amount. For example, 500 and 20 give "500"
                    // + 3 spaces + 4 spaces + "20", that is "500       20".
                    monto= formatWhole(registro.getMonto())+padLeft(formatWhole(registro.getMonto()),5)+padLeft(formatWhole(registro.getMontoReven()),5)+formatWhole(registro.getMontoReven());

                    conjunto_datos.put("monto",monto);
                    array_conjunto_datos.add(conjunto_datos);
                }

            }

            SalesDatabase helper=SalesDatabase.getInstance(getApplicationContext());
            String negocio=helper.queryValue("Select  parametros  from configuracion where descripcion='negocio'");
            //Encabezado de la imagen o factura
            String NV="\n";
            String linea_encabezado="=====================================================";
            String linea_detalle="_____________________________________________________________";
            // Passed to padRight, which appends this count plus one spaces. Each column line
            // therefore gets 19 trailing spaces whatever its length.
            int espacios_centrar_nums=18;
            String DatosAEnviarBT_inicio = "";
            String DatosAEnviarBT2_numeros1="";
            String DatosAEnviarBT2_numeros2="";
            String DatosAEnviarBT2_numeros3="";
            String DatosAEnviarBT_fin = "";
            DatosAEnviarBT_inicio+=negocio+NV;
            //linea de separacion
            DatosAEnviarBT_inicio +=linea_encabezado+NV;
            //titulo de la factura
            DatosAEnviarBT_inicio +="REPORTE DE VENTAS"+NV;
            if (monto_a_enviar.equals("montoreven")){
                DatosAEnviarBT_inicio +="SORTEO: "+sorteoSpinner.getSelectedItem().toString()+"(Reventados)"+NV;
            }else{
                DatosAEnviarBT_inicio +="SORTEO: "+sorteoSpinner.getSelectedItem().toString()+NV;
            }

            DatosAEnviarBT_inicio +="FECHA: "+dateField.getText().toString()+NV;
            // The cut time uses the device clock at the moment the report is built, in 12-hour
            // format with AM/PM.
            DateFormat dateFormat = new SimpleDateFormat("h:mm a", Locale.US);

            Date date = new Date();
            DatosAEnviarBT_inicio +="HORA DE CORTE: "+dateFormat.format(date)+NV;
            DatosAEnviarBT_inicio +=linea_detalle+NV;
            //imprimiendo cada numero de la lista, repartidos en tres columnas de 33 lineas
            double totallineas=0;
            double totalVentas=0;
            for (HashMap<String, String> registro : array_conjunto_datos) {
                totallineas++;
                if (totallineas<=33){
                    DatosAEnviarBT2_numeros1 += padRight(registro.get("monto")+" X "+registro.get("numero"), espacios_centrar_nums)+ NV ;
                }
                if (totallineas>=34 && totallineas<=66){
                    DatosAEnviarBT2_numeros2 += padRight(registro.get("monto")+" X "+registro.get("numero"), espacios_centrar_nums)+ NV;
                }
                if (totallineas>=67){
                    DatosAEnviarBT2_numeros3 +=  padRight(registro.get("monto")+" X "+registro.get("numero"), espacios_centrar_nums)+ NV;
                }
                if (!monto_a_enviar.equals("ambos")){
                    // The total strips every non-digit from the formatted amount before parsing.
                    // It is skipped for "ambos", because that combined string holds two amounts.
                    totalVentas=totalVentas+Integer.parseInt(registro.get("monto").replaceAll("[^0-9]", ""));
                }
            }
            //Pie de la factura
            DatosAEnviarBT_fin +=linea_detalle+NV;
            // totallineas is a double, so String.valueOf yields text such as "12.0". formatWhole
            // turns it back into "12".
            DatosAEnviarBT_fin +="TOTAL DE LINEAS: "+formatWhole(String.valueOf(totallineas))+NV;
            if (!monto_a_enviar.equals("ambos")) {
                DatosAEnviarBT_fin += "TOTAL DE VENTAS: " + formatWhole(String.valueOf(totalVentas)) + NV;
            }
            DatosAEnviarBT_fin +="             "+NV;
            DatosAEnviarBT_fin +="             "+NV;
            DatosAEnviarBT_fin +="             "+NV;

            // The image screen receives the prebuilt text plus the draw and date. How it lays out
            // nums1–nums3 is up to that activity.
            Intent i = new Intent(this, cia.class);
            i.putExtra("encabezado", DatosAEnviarBT_inicio);
            i.putExtra("nums1", DatosAEnviarBT2_numeros1);
            i.putExtra("nums2", DatosAEnviarBT2_numeros2);
            i.putExtra("nums3", DatosAEnviarBT2_numeros3);
            i.putExtra("detalle", DatosAEnviarBT_fin);
            i.putExtra("tipo_sorteo", sorteoSpinner.getSelectedItem().toString());
            i.putExtra("fecha_sorteo", dateField.getText().toString());
            startActivity(i);
        } catch (NumberFormatException e) {
            Toast.makeText(getApplicationContext(), "Error en crear_imagen: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Resets the list, the count label and the total to empty before the network call. A failed or
     * empty query therefore leaves a cleared screen rather than stale data.
     */
    private void loadRemoteVentas() {
        if (sorteoSpinner.getCount()==0){
            Toast.makeText(getApplicationContext(), "No ha Configurado Ningún Tipo de Sorteo", Toast.LENGTH_LONG).show();
            return;
        }
        //get the database
        SalesDatabase sqLiteOpenHelper = SalesDatabase.getInstance(getApplicationContext());
        //clear the ventas list
        ventas.clear();
        ventasAdapter.notifyDataSetChanged();
        recordCountText.setText("sin Datos");
        totalSalesText.setText("Total de Ventas: ₡0");
        String tiposorteoid=sorteoSpinner.getSelectedItem().toString().split("-")[0];
        // The service receives the date as dd/MM/yyyy. The local query, by contrast, compares the
        // dd-MM-yyyy text directly.
        String fecha=dateField.getText().toString().replace("-","/");
        // The draw id and date travel through the constructor. The three empty strings passed to
        // execute are ignored by doInBackground.
        new ConsultarVentasTask(tiposorteoid,fecha).execute("","","");
    }

    /**
     * Rebuilds the list from the local tables for the selected draw and date. It counts only rows
     * of ventatiemposenc with estado 'G' and sums the detail amounts per number. It is reached
     * only from the "Ver lista Local" button of the remote error dialog.
     */
    private void loadLocalVentas() {
        if (sorteoSpinner.getCount()==0){
            Toast.makeText(getApplicationContext(), "No ha Configurado Ningún Tipo de Sorteo", Toast.LENGTH_LONG).show();
        }else {
            //Borrar la lista de datos
            ventas.clear();
            SalesDatabase helper = SalesDatabase.getInstance(getApplicationContext());
            helper.queryValue("Select  ifnull(parametros,'si')  from configuracion where descripcion='redonventas'");
            String[] tiposorteoid = sorteoSpinner.getSelectedItem().toString().split("-");
            Cursor facturas;
            // The adjusted query is used only when the box is checked and the amount field is not
            // blank. It scales each number's summed amount by the draw's retorno divided by the
            // banker amount, then rounds to an integer. For example, a sum of 1000 with retorno 80
            // and banker amount 100 gives 800. Reventado amounts are never scaled.
            if(retornoCheckBox.isChecked() && !montoBanqueroInput.getText().toString().trim().equals("")){
                //Trae todas las ventas totalizadas por tipo de sorteo y día especifico, ajustadas al retorno del banquero
                facturas = helper.query("SELECT fechadesorteo,tipo.descripcion,numero,CAST(round((sum(det.monto)*(tipo.retorno/CAST(" + montoBanqueroInput.getText() + " AS FLOAT))),0) AS INTEGER)  monto,sum(det.montoreven) montoreven FROM ventatiemposenc enc,ventatiemposdet det,tipossorteo tipo where enc.id=det.id and enc.tiposorteo=tipo.id and estado='G' and enc.fechadesorteo='" + dateField.getText().toString() + "' and enc.tiposorteo=" + tiposorteoid[0] + " group by fechadesorteo,descripcion,det.numero order by fechadesorteo,tiposorteo,numero asc");
            }else {
                //Trae todas las ventas totalizadas por tipo de sorteo y día especifico
                facturas = helper.query("SELECT fechadesorteo,tipo.descripcion,numero,sum(det.monto) monto,sum(det.montoreven) montoreven  FROM ventatiemposenc enc,ventatiemposdet det,tipossorteo tipo where enc.id=det.id and enc.tiposorteo=tipo.id and estado='G' and enc.fechadesorteo='" + dateField.getText().toString() + "' and enc.tiposorteo =" + tiposorteoid[0] + " group by fechadesorteo,descripcion,det.numero order by fechadesorteo,tiposorteo,numero asc");
            }
            Double total_Montos = 0.0;
            //Los campos a los que se van a apuntar los datos
            String monto = "";

            String numero = "";
            String montoreven = "";

            int[] destino = {android.R.id.text1, android.R.id.text2};
            if (facturas.moveToFirst()) {
                //En caso de encontrar resultados
                do {
                    // Columns are read by position from the SELECT: 2 is numero, 3 is monto and 4
                    // is montoreven. Reordering the select list would shift these indexes.
                    monto = facturas.getString(3);
                    numero = facturas.getString(2);
                    montoreven = facturas.getString(4);
                    // Single-digit numbers are padded to two digits ("7" becomes "07") so the list
                    // shows them like the other numbers. The remote loader does not pad.
                    if (numero.length() == 1) {
                        numero = "0" + numero;
                    }
                    Sale sale = new Sale();
                    sale.setNumero(numero);
                    sale.setMonto(monto);
                    sale.setMontoReven(montoreven);
                    ventas.add(sale);
                    // The displayed total adds both amount kinds. The amounts must be integer
                    // strings, which the adjusted query guarantees through its INTEGER cast.
                    total_Montos = total_Montos + Integer.parseInt(monto) + Integer.parseInt(montoreven);

                } while (facturas.moveToNext());
            }

            // The label shows the number of grouped numbers returned, not the count of individual
            // sales.
            if (facturas.getCount() == 0) {
                recordCountText.setText("sin Datos");
            } else {
                String registros = String.valueOf(facturas.getCount()) + " registros";
                recordCountText.setText(registros);
            }
            facturas.close();
            String total_ventas = "Total de Ventas: ₡" + total_Montos;

            totalSalesText.setText(total_ventas);
            ventasAdapter.notifyDataSetChanged();
        }

    }

    //Abre el cuadro de diálogo con correspondiente a la posición
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 1111 produces a dialog. The picker always starts from `calendar`, which holds
        // the moment the activity was created.
        switch (id){
            case 1111:
                // create a new DatePickerDialog with values you want to show
                int anio = calendar.get(Calendar.YEAR);
                int dia = calendar.get(Calendar.DAY_OF_MONTH);
                int mes = calendar.get(Calendar.MONTH);
                // Calendar.MONTH is zero-based, and DatePickerDialog expects the same zero-based
                // month, so no adjustment is needed here.
                return new DatePickerDialog(this, dateSetListener, anio, mes, dia);

        }
        return null;
    }

    //Listener para los cuales el usuario guarde una fecha en el Date Picker
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int anioseleccionado, int messeleccionado, int diaseleccionado) {
            //Rutina cuando se hace clic en el botón DONE del Date Picker
            //Pondremos la fecha como una cadena en el EditText txtFecha
            int mes= messeleccionado+1;
            String fecha;
            String AnioInsertar=String.valueOf(anioseleccionado);
            String MesInsertar,DiaInsertar;
            if ( String.valueOf(mes).length()==1){
                MesInsertar="0"+String.valueOf(mes);
            }else{
                MesInsertar=String.valueOf(mes);
            }
            if (String.valueOf(diaseleccionado).length()==1){
                DiaInsertar="0"+String.valueOf(diaseleccionado);
            }else{
                DiaInsertar=String.valueOf(diaseleccionado);
            }
            fecha=DiaInsertar+"-"+MesInsertar+"-"+AnioInsertar;
            dateField.setText(fecha);
        }
    };

    /**
     * Returns the amount sold on one number for the kind "monto" or "montoreven", or 0 when no
     * sale matches. Any other kind, such as "ambos", also yields 0. If several sales carry the
     * same number, the last one in the list wins.
     */
    private Integer getMontoVendido(int numero, String monto_a_enviar) {
        Integer monto = 0;
        if(!ventas.isEmpty()) {
            for (Sale item : ventas) {
                if(Integer.parseInt(item.getNumero()) == numero){
                    if (monto_a_enviar.equals("montoreven")){
                        monto=Integer.parseInt( item.getMontoReven());
                    }else if (monto_a_enviar.equals("monto")){
                        monto=Integer.parseInt( item.getMonto());
                    }
                }
            }
        }
        return monto;
    }

    /**
     * Maps the print tasks' result codes to toasts. "error_ba" means no paired device was
     * selected, "error_ei" means the connection failed, and "error_ef" means an exception whose
     * message sits in `errorMessage`. An unknown code shows nothing.
     */
    private void showPrintResult(String Resultado) {

        if(Resultado.equals("ok")){
            Toast.makeText(getApplicationContext(), "Impresion Realizada Exitosamente.", Toast.LENGTH_LONG).show();
        }
        if(Resultado.equals("error_db")){
            Toast.makeText(getApplicationContext(), "Error al Insertar en Base de Datos.", Toast.LENGTH_LONG).show();
        }
        if(Resultado.equals("error_ei")){
            Toast.makeText(getApplicationContext(), "No se Encuentra la Impresora.", Toast.LENGTH_LONG).show();
        }
        if(Resultado.equals("error_ba")){
            Toast.makeText(getApplicationContext(), "Debe de Encender el Bluetooth y/o configurar una Impresora Disponible", Toast.LENGTH_LONG).show();
        }
        if(Resultado.equals("error_ef")){
            Toast.makeText(getApplicationContext(), "Error en Facturacion."+errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Parses the text as a double and formats it with no decimals and no grouping. For example,
     * "1250.0" becomes "1250". Text that does not parse throws NumberFormatException.
     */
    private String formatWhole(String monto) {

        DecimalFormat formateador = new DecimalFormat("######");
        return formateador.format(Double.parseDouble(monto));
    }

    /**
     * Fetches per-number sales from the web service off the UI thread and replaces `ventas` with
     * the result on the UI thread. Server errors, exceptions and malformed JSON all end in the
     * error dialog, which offers the local list instead.
     */
    class ConsultarVentasTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog = new ProgressDialog(ReporteVentas.this);
        String sorteo, fecha;
        /**
         * The database helper is obtained when the task object is created on the UI thread, then
         * used from doInBackground.
         */
        SalesDatabase helper=SalesDatabase.getInstance(getApplicationContext());

        public ConsultarVentasTask(String sorteo, String fecha){
            this.sorteo = sorteo;
            this.fecha = fecha;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setTitle("         Consultando Web. ");
            progressDialog.setMessage("Favor Espere....");
            progressDialog.setIcon(R.mipmap.imprimir);
            progressDialog.setIndeterminate(false);
            // The progress dialog cannot be dismissed by the user. It stays up until onPostExecute
            // runs, which blocks repeated taps during the request.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                //Consulta en el servidor las ventas por número del sorteo y fecha

                String idclientenp=helper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='idclientenp'");
                String idbancanp=helper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='idbancanp'");
                String idpuestonp=helper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='idpuestonp'");

                String ords_nombre=helper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='ords_nombre'");


                // The endpoint is the configured 'webservices' base plus an ORDS path named by
                // 'ords_nombre'. The query parameters are the draw id, the slash-separated date
                // and the three configured ids. A missing id row is sent as the literal "No
                // Configurado", and results are capped at 500 rows.
                String URL_connect=helper.queryValue("Select parametros from configuracion where descripcion='webservices'")+"/ords/"+ords_nombre+"/api/ventaspornum?id_sorteo="+sorteo+"&fecha="+fecha+"&id_cliente="+idclientenp+"&id_banca="+idbancanp+"&id_sucursal="+idpuestonp+"&limit=500";
                Log.e ("URL_connect", URL_connect);
                // All three timeouts are 60 seconds, and TLS uses the socket factory from
                // ClientCertificates. Automatic retry is off, so one connection failure ends the
                // request.
                OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(60L, TimeUnit.SECONDS).writeTimeout(60L, TimeUnit.SECONDS).readTimeout(60L, TimeUnit.SECONDS).sslSocketFactory(ClientCertificates.createSocketFactory(getApplicationContext())).retryOnConnectionFailure(false).build();
                Request request = new Request.Builder().url(URL_connect).get().build();
                Response response = client.newCall(request).execute();
                String respuesta_server;
                // Any 2xx status returns the raw body for JSON parsing. Other statuses return a
                // text that begins with "Error", which fails JSON parsing and reaches the error
                // dialog.
                if (String.valueOf(response.code()).startsWith("2")) {
                    respuesta_server = response.body().string();
                    return respuesta_server;
                }
                respuesta_server = "Error a: " + String.valueOf(response.code()) + "-" + response.message();
                return "Error " + URL_connect + respuesta_server;
            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions return only their message. That text is not JSON either, so it also
                // ends in the error dialog.
                return e.getMessage();
            }

        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            
            try {
                // Any non-JSON result, including the error strings above, throws JSONException
                // here and goes straight to showErrorDialog.
                JSONObject jsonObject = new JSONObject(result);
                JSONArray itemsArray = jsonObject.getJSONArray("items");
                
                // The list is cleared only when the response has items. loadRemoteVentas already
                // cleared it before the request, so an empty response also leaves it empty.
                if (itemsArray.length() > 0) {
                    ventas.clear();
                    Double total_Montos = 0.0;
                    
                    for (int i = 0; i < itemsArray.length(); i++) {
                        JSONObject item = itemsArray.getJSONObject(i);
                        String s_numero01 = "";
                        String s_numero02 = "";
                        String s_numero03 = "";

                        // Los números que no vienen se dejan vacíos; sin numero01 la línea no se guarda
                        try {
                            s_numero01 = String.valueOf(item.getInt("numero01"));
                        } catch (JSONException e) {
                            s_numero01 = "";
                        }
                        // Items without a readable integer numero01 are skipped entirely and add
                        // nothing to the list or the total.
                        if (s_numero01.equals("")) continue;

                        try {
                            s_numero02 = String.valueOf(item.getInt("numero02"));
                        } catch (JSONException e) {
                            s_numero02 = "";
                        }

                        try {
                            s_numero03 = String.valueOf(item.getInt("numero03"));
                        } catch (JSONException e) {
                            s_numero03 = "";
                        }

                        // Si falta algún monto se corta la carga con error
                        Integer monto01 = item.getInt("monto01");
                        Integer monto02 = item.getInt("monto02");
                        Integer monto03 = item.getInt("monto03");
                        Integer monto04 = item.getInt("monto04");
                        Integer monto05 = item.getInt("monto05");

                        Sale sale = new Sale();
                        // numero01 becomes the sale number, monto01 the normal amount and monto02
                        // the reventado amount. numero02, numero03 and monto03–05 are read but not
                        // stored.
                        sale.setNumero(s_numero01);
                        sale.setMonto(String.valueOf(monto01));
                        sale.setMontoReven(String.valueOf(monto02));
                        ventas.add(sale);

                        // The total adds both kinds, matching the local loader. A total of 1500 is
                        // shown as "1500.0" because it is a Double.
                        total_Montos += monto01 + monto02;
                        recordCountText.setText("sin Datos");
                    }

                    // The count is the number of stored sales, which excludes items skipped for
                    // lacking numero01.
                    String registros = String.valueOf(ventas.stream().count()) + " registros";
                    recordCountText.setText(registros);
                    
                    String total_ventas = "Total de Ventas: ₡" + total_Montos;
                    totalSalesText.setText(total_ventas);
                    // refresca el adapter
                    ventasAdapter.notifyDataSetChanged();
                    
                } else {
                    // showErrorDialog reacts only to text containing "Error", and this message has
                    // none. An empty result therefore shows no dialog and leaves the cleared list
                    // and labels.
                    showErrorDialog("No hay ventas o no se ha ingresado el número ganador.");
                    // Actualizar el adaptador con lista vacía
                    ventasAdapter.notifyDataSetChanged();
                    return;
                }
                
            } catch (JSONException e) {
                // Si hay error en el JSON, mostrar mensaje de error
                showErrorDialog("Error JSONException" + e.getMessage());
                return;
            } catch (Exception e) {
                // Si hay cualquier otro error, mostrar mensaje de error
               showErrorDialog("Error "+e.getMessage());
                return;
            }
        }
        
        // Solo muestra el diálogo cuando el mensaje es de error
        private void showErrorDialog(String msj) {
            // Whatever detail is passed in, the dialog shows a fixed message. The argument only
            // decides whether the dialog appears at all.
            if (msj.contains("Error")){
                new AlertDialog.Builder(ReporteVentas.this)
                        .setMessage("Error al traer la lista.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cerrar el diálogo, no hacer nada más
                            }
                        })
                        .setNegativeButton("Ver lista Local", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // This is the only path to loadLocalVentas. The local list then
                                // uses the checkbox and the banker amount that the remote query
                                // ignores.
                                loadLocalVentas();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Uploads the current list as one multi-row INSERT text plus summary fields in a form POST.
     * The server's reply or an error text is then shown in a dialog.
     */
    class EnviarDatosTask extends AsyncTask<String,String,String> {

        ProgressDialog progressDialog = new ProgressDialog(ReporteVentas.this);
        String tipoSorteo,fecha;

        @Override
        protected void onPreExecute() {
            progressDialog.setTitle("         Enviando Datos al Servidor");
            progressDialog.setMessage("Favor Espere....");
            progressDialog.setIcon(R.mipmap.webservices);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // Arguments are the draw id, the date as dd-MM-yyyy and a third value stored in
            // `s_triples`. The date is reordered to yyyy-MM-dd by reversing its split parts.
            tipoSorteo=params[0];
            String s_triples=params[2];
            String[] fechasplit=params[1].split("-");
            fecha=fechasplit[2]+"-"+fechasplit[1]+"-"+fechasplit[0];

            String result_final="";
            String IMEI;
            // The value sent as "imei" is the device's Settings.Secure.ANDROID_ID, not a hardware
            // identifier.
            IMEI= Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);

            SalesDatabase helper=SalesDatabase.getInstance(getApplicationContext());
            String URL_connect=helper.queryValue("Select parametros from configuracion where descripcion='webservices'")+"/tiempos/envio_numeros_rapidoV2.php";
            // The statement text is built on the device and sent as the "sql" form field. Each
            // sale adds one VALUES tuple, and the timestamp expression is left for the server to
            // evaluate.
            String sql="INSERT INTO `ventastiempos` (fecha,imei,tipo,nombre,numero,monto,montoreven,tstamp) VALUES";
            int i = 0,total=0;


            if ((!ventas.isEmpty())){
                for (Sale registro : ventas){

                    try{

                        // A comma goes before every tuple except the first. Because `i` also
                        // counts rows that threw, the separators follow position in the list.
                        if (i!= 0){
                            sql+=",";
                        }
                        String SorteoB=tipoSorteo;
                        String numero=registro.getNumero();
                        String monto=registro.getMonto();
                        String montoreven=registro.getMontoReven();
                        // The "total" field sums only the normal amounts. Reventado amounts appear
                        // in the tuples but not in this total.
                        total = total + Integer.parseInt(monto);

                        // Both the "tipo" and "nombre" columns receive the draw id. The amounts
                        // are inserted as quoted text exactly as they are stored in the Sale
                        // objects.
                        sql+="('"+fecha+"','"+IMEI+"','"+SorteoB+"','"+SorteoB+"','"+numero+"','"+monto+"','"+montoreven+"',"+"DATE_ADD(UTC_TIMESTAMP(), INTERVAL -6 HOUR))";

                    } catch (Exception e) {
                        e.printStackTrace();

                        result_final=result_final+"Error en el envio de datos! \n Intente nuevamente 01 "+ e.getMessage();
                    }


                    i++;


                }

                // The statement is terminated once after the loop, so a list of three sales yields
                // a single INSERT with three tuples.
                sql += ";";


                try {
                    OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(40L, TimeUnit.SECONDS).writeTimeout(40L, TimeUnit.SECONDS).readTimeout(40L, TimeUnit.SECONDS).retryOnConnectionFailure(false).build();
                    // The form carries tipo, imei, fecha (yyyy-MM-dd), the statement and the
                    // total. All timeouts are 40 seconds, and automatic retry is off.
                    RequestBody formBody = new FormBody.Builder().add("tipo", tipoSorteo).add("imei", IMEI).add("fecha", fecha).add("sql",sql).add("total",String.valueOf(total)).build();
                    Request request = new Request.Builder().url(URL_connect).post(formBody).build();
                    Response response = client.newCall(request).execute();

                    // A 2xx reply returns the server body verbatim, and that body becomes the
                    // dialog message. Other statuses return "Error a:" with the code and reason.
                    if (String.valueOf(response.code()).startsWith("2")){
                        result_final = response.body().string();
                    }else{
                        result_final = "Error a: "+String.valueOf(response.code())+"-"+response.message();
                    }
                    return result_final;

                } catch (Throwable t) {
                    result_final=result_final+"Error en el envio de datos! \n Intente nuevamente 03 "+ t.getMessage();
                    return result_final;
                }
            }else{
                // With an empty list, no request is made and only this text is shown.
                result_final=result_final+"No hay lineas para procesar";
            }

            return result_final;
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            Log.e("onPostExecute=",""+result);
            // Every outcome is shown the same way: the raw result string in a cancelable OK
            // dialog.
            new AlertDialog.Builder(ReporteVentas.this)
                    .setMessage(result)
                    .setCancelable(true)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {


                        }
                    }).show();
        }
    }

    /**
     * Prints a full 00–99 grid from the current list over Bluetooth. Numbers without sales print
     * as 0. The result codes it returns are interpreted by showPrintResult.
     */
    class ImprimirVentasTask extends AsyncTask<String, String, String>   {
        ProgressDialog progressDialog = new ProgressDialog(ReporteVentas.this);
        String sorteo, fecha;
        String monto;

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
        protected String doInBackground(String... strings) {

            sorteo = strings[0];
            fecha = strings[1];
            monto=strings[2];

            try {
                // selectPairedDevice must succeed before connect is attempted. Failing the first
                // returns "error_ba" and failing the second returns "error_ei", and both skip the
                // printing.
                if(printerHelper.selectPairedDevice(ReporteVentas.this)) {
                    if (printerHelper.connect(ReporteVentas.this)){
                        SalesDatabase helper=SalesDatabase.getInstance(getApplicationContext());
                        String negocio=helper.queryValue("Select  parametros  from configuracion where descripcion='negocio'");
                        //Encabezado de la factura
                        int totalVentas=0;
                        String Nuevalinea=helper.queryValue("Select  parametros  from configuracion where descripcion='nuevalinea'");
                        // The line separator is "\r" unless configuracion 'nuevalinea' is exactly
                        // "nueva", in which case "\n" is used.
                        String NV="\r";
                        if (Nuevalinea.equals("nueva")){
                            NV="\n";
                        }
                        String tipo_impresora=helper.queryValue("Select  parametros  from configuracion where descripcion='tipo_impresora'");
                        String linea_encabezado="------------------------------------------------";
                        String linea_detalle="================================================";
                        // Rules are 48 characters wide by default and 32 when 'tipo_impresora' is
                        // "58mm". The number columns below do not change with this setting.
                        if (tipo_impresora.equals("58mm")){
                            linea_encabezado="--------------------------------";
                            linea_detalle="================================";
                        }
                        String DatosAEnviarBT = "";
                        DatosAEnviarBT+=linea_encabezado;
                        DatosAEnviarBT+=negocio+NV;
                        DatosAEnviarBT+=linea_encabezado+NV;
                        //titulo de la factura
                        DatosAEnviarBT +="REPORTE DE VENTAS ";
                        DatosAEnviarBT +="SORTEO: "+sorteo+NV;
                        DatosAEnviarBT+="FECHA: "+fecha+" ";
                        DateFormat dateFormat = new SimpleDateFormat("h:mm a", Locale.US);

                        Date date = new Date();
                        DatosAEnviarBT +="HORA DE CORTE: "+dateFormat.format(date)+NV;
                        DatosAEnviarBT +=linea_detalle+NV;

                        if (monto.equals("ambos")){

                            String nu_montos="Nu   Monto    R Nu   Monto    R";
                            nu_montos+=NV;
                            // "Ambos" prints 50 rows with two numbers each: row i shows i and
                            // i+50, so row 0 shows 00 and 50 and row 49 shows 49 and 99. Each
                            // number shows its normal and reventado amounts.
                            int ultima_fila=49;
                            String linea_poner="";
                            for (int i = 0; i <= ultima_fila; i++) {
                                String Ventasnum = String.valueOf(getMontoVendido(i,"monto"));
                                String Ventasnumreven = String.valueOf(getMontoVendido(i,"montoreven"));
                                String Ventasnum50 = String.valueOf(getMontoVendido((i+50),"monto"));
                                String Ventasnum50reven = String.valueOf(getMontoVendido((i+50),"montoreven"));
                                // padLeft returns only the padding, so the value is appended after
                                // it. For example, "500" gets 3 spaces and prints as "   500".
                                linea_poner= String.format("%02d", i)+" "+
                                        padLeft(Ventasnum,5)+Ventasnum+padLeft(Ventasnumreven,5)+Ventasnumreven+"|";
                                nu_montos+=linea_poner +String.format("%02d", (i+50))+" "+
                                        padLeft(Ventasnum50,5)+Ventasnum50+padLeft(Ventasnum50reven,5)+Ventasnum50reven+"|";
                                nu_montos+=NV;
                                // In this mode the total adds both kinds for both numbers of the
                                // row, so it covers all of 00–99 once.
                                totalVentas=totalVentas+getMontoVendido(i,"montoreven")+getMontoVendido((i+50),"montoreven")+getMontoVendido(i,"monto")+getMontoVendido((i+50),"monto");
                            }

                            DatosAEnviarBT +=nu_montos;

                        }else{
                            String nu_montos="";
                            // The single-kind grid has 34 rows with columns i, i+34 and i+68. Row
                            // 0 shows 00, 34 and 68, and row 31 shows 31, 65 and 99. Rows 32 and
                            // 33 print only two columns.
                            int ultima_fila=33;
                            String linea_poner="";
                            for (int i = 0; i <= ultima_fila; i++) {
                                String Ventasnum = String.valueOf(getMontoVendido(i,monto));
                                String Ventasnum34 = String.valueOf(getMontoVendido((i+34),monto));
                                String Ventasnum68 = String.valueOf(getMontoVendido((i+68),monto));

                                // The "|" is counted when padding but printed after the value. For
                                // example, 500 gives "500|" of length 4, so 3 spaces are added,
                                // and the cell is "07    500|" for number 7.
                                linea_poner=String.format("%02d", i)+" "+
                                        padLeft(Ventasnum+"|",6)+Ventasnum+"|";
                                nu_montos+=linea_poner;
                                nu_montos+=String.format("%02d", (i+34))+" "+
                                        padLeft(Ventasnum34+"|",6)+Ventasnum34+"|";
                                // The third column is printed only up to 99. The total below still
                                // adds getMontoVendido for i+68 on rows 32 and 33, which
                                // contributes 0 unless a sale carries number 100 or 101.
                                if ((i+68)<=99){
                                    nu_montos+=String.format("%02d", (i+68))+" "+
                                            padLeft(Ventasnum68+"|",6)+Ventasnum68+"|";
                                }

                                nu_montos+=NV;
                                // getMontoVendido scans the list for each lookup. The whole grid
                                // costs about 100 scans per kind.
                                totalVentas=totalVentas+getMontoVendido(i,monto)+getMontoVendido((i+34),monto)+getMontoVendido((i+68),monto);


                            }

                            DatosAEnviarBT +=nu_montos;

                        }

                        //Pie de la factura
                        DatosAEnviarBT +=linea_detalle+NV;

                        DatosAEnviarBT +="TOTAL DE VENTAS: "+formatWhole(String.valueOf(totalVentas))+NV;
                        DatosAEnviarBT +="             "+NV;
                        DatosAEnviarBT +="             "+NV;
                        DatosAEnviarBT +="             "+NV;

                        printerHelper.printText(DatosAEnviarBT,ReporteVentas.this);
                        // printText runs, then the task waits three seconds before disconnecting,
                        // so the connection stays open for that interval after the text is handed
                        // over.
                        Thread.sleep(3000);
                        printerHelper.disconnect();
                        return "ok";
                    } else return "error_ei";
                } else return "error_ba";
            } catch (Exception ex) {

                // Any exception, including one thrown while printing, ends the run here. The
                // message is kept for the toast, and a disconnect is still attempted so the shared
                // helper is released.
                errorMessage=ex.getMessage();
                try { printerHelper.disconnect(); } catch (IOException e) { e.printStackTrace(); }
                return "error_ef";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();

            Log.e("onPostExecute=",""+result);
            showPrintResult(result);

        }
    }

    /**
     * Prints only the numbers present in `ventas`, spread column by column, with line and sales
     * totals. This differs from ImprimirVentasTask, which prints every number from 00 to 99.
     */
    class ImprimirResumenTask extends AsyncTask<String, String, String>   {
        ProgressDialog progressDialog = new ProgressDialog(ReporteVentas.this);
        String sorteo, fecha;
        String monto;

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
        protected String doInBackground(String... strings) {

            sorteo = strings[0];
            fecha = strings[1];
            monto=strings[2];

            try {
                if (printerHelper.selectPairedDevice(ReporteVentas.this)) {
                    if (printerHelper.connect(ReporteVentas.this)) {

                        SalesDatabase helper = SalesDatabase.getInstance(getApplicationContext());
                        String negocio = helper.queryValue("Select  parametros  from configuracion where descripcion='negocio'");
                        // The payout values for both amount kinds are read from the draw type and
                        // printed only in the "Ambos" footer.
                        String retorno = helper.queryValue("Select retorno from tipossorteo  where id=" + sorteo.split("-")[0]);
                        String retornoreven = helper.queryValue("Select retornoreven from tipossorteo  where id=" + sorteo.split("-")[0]);
                        //Encabezado de la factura
                        int totalVentas = 0;
                        String Nuevalinea = helper.queryValue("Select  parametros  from configuracion where descripcion='nuevalinea'");
                        String NV = "\r";
                        if (Nuevalinea.equals("nueva")) {
                            NV = "\n";
                        }
                        String tipo_impresora = helper.queryValue("Select  parametros  from configuracion where descripcion='tipo_impresora'");
                        String linea_encabezado = "------------------------------------------------";
                        String linea_detalle = "================================================";
                        if (tipo_impresora.equals("58mm")) {
                            linea_encabezado = "--------------------------------";
                            linea_detalle = "================================";
                        }
                        String DatosAEnviarBT = "";
                        DatosAEnviarBT += linea_encabezado;
                        DatosAEnviarBT += negocio + NV;
                        DatosAEnviarBT += linea_encabezado + NV;
                        //titulo de la factura
                        DatosAEnviarBT += "REPORTE DE VENTAS" + NV;

                        DatosAEnviarBT += "SORTEO: " + sorteo + NV;
                        DatosAEnviarBT += "FECHA: " + fecha + NV;
                        DateFormat dateFormat = new SimpleDateFormat("h:mm a", Locale.US);

                        Date date = new Date();
                        DatosAEnviarBT += "HORA DE CORTE: " + dateFormat.format(date) + NV;
                        DatosAEnviarBT += linea_detalle + NV;


                        if (monto.equals("ambos")) {

                            String nu_montos = "Nu   Monto   R  Nu   Monto   R";
                            nu_montos += NV;

                            // los números se reparten en dos columnas
                            int cant_nums_por_col;
                            // Two columns of ceil(n/2) rows. For example, 7 sales give 4 rows:
                            // sales 1–4 fill the first column and 5–7 the second, leaving the last
                            // row's second cell empty.
                            if ((ventas.size() % 2) == 0) {
                                cant_nums_por_col = (ventas.size() / 2);
                            } else {
                                cant_nums_por_col = ((ventas.size() / 2) + 1);
                            }

                            String[] colum1 = new String[cant_nums_por_col];
                            String[] colum2 = new String[cant_nums_por_col];
                            int totalVentasNormal = 0;
                            int totalVentasReven = 0;
                            int totallineas = 0;
                            int num_array = 0;
                            if ((!ventas.isEmpty())) {
                                for (Sale registro : ventas) {

                                    // The position in the list decides the column, so the numbers
                                    // run down the first column and continue at the top of the
                                    // second.
                                    if (num_array < cant_nums_por_col) {
                                        colum1[num_array] = String.format("%02d", Integer.parseInt(registro.getNumero())) + " " +
                                                padLeft(registro.getMonto(), 5) +
                                                registro.getMonto() +
                                                padLeft(registro.getMontoReven(), 5) +
                                                registro.getMontoReven() + "|";
                                    }
                                    if (num_array >= cant_nums_por_col && num_array < (cant_nums_por_col * 2)) {
                                        colum2[num_array - cant_nums_por_col] = String.format("%02d", Integer.parseInt(registro.getNumero())) + " " +
                                                                                padLeft(registro.getMonto(), 5) +
                                                                                registro.getMonto() +
                                                                                padLeft(registro.getMontoReven(), 5) +
                                                                                registro.getMontoReven() + "|";
                                    }

                                    // Each sale adds to the combined total and to the separate
                                    // normal and reventado totals printed as M and R in the
                                    // footer.
                                    totalVentas += Integer.parseInt(registro.getMontoReven()) + Integer.parseInt(registro.getMonto());
                                    totalVentasNormal += Integer.parseInt(registro.getMonto());
                                    totalVentasReven += Integer.parseInt(registro.getMontoReven());
                                    totallineas++;
                                    num_array++;
                                }

                                for (int i = 0; i <= (cant_nums_por_col - 1); i++) {
                                    String uno = "";

                                    String dos = "";

                                    if (colum1[i] != null) {
                                        uno = colum1[i];
                                    }
                                    if (colum2[i] != null) {
                                        dos = colum2[i];
                                    } else {
                                        // A missing second cell becomes 10 spaces, since
                                        // padLeft("", 9) loops ten times. Every row therefore ends
                                        // at a similar width.
                                        dos = padLeft(dos, 9);
                                    }

                                    nu_montos += uno + dos + NV;
                                }
                            }
                            DatosAEnviarBT += nu_montos;
                            DatosAEnviarBT += linea_detalle + NV;
                            DatosAEnviarBT += "TOTAL DE LINEAS: " + formatWhole(String.valueOf(totallineas)) + NV;
                            DatosAEnviarBT += "M: " + formatWhole(String.valueOf(totalVentasNormal)) + NV;
                            DatosAEnviarBT += "R: " + formatWhole(String.valueOf(totalVentasReven)) + NV;
                            DatosAEnviarBT += "TOTAL DE VENTAS: " + formatWhole(String.valueOf(totalVentas)) + NV;
                            // The footer prints the draw type's retorno after "M" and its
                            // retornoreven after "R", exactly as stored in tipossorteo.
                            DatosAEnviarBT += "Pagamos: M" + retorno + " R" + retornoreven + NV;
                            DatosAEnviarBT += "             " + NV;
                            DatosAEnviarBT += "             " + NV;
                            DatosAEnviarBT += "             " + NV;

                            // This branch prints with printTextAndClose and then disconnects.
                            // Unlike the grid task, there is no pause in between.
                            printerHelper.printTextAndClose(DatosAEnviarBT,ReporteVentas.this);
                            printerHelper.disconnect();

                        } else {
                            // los números se reparten en tres columnas
                            int cant_nums_por_col;

                            // Three columns of ceil(n/3) rows, computed from all sales. For
                            // example, 7 sales give 3 rows: three in the first column, three in
                            // the second and one in the third.
                            if ((ventas.size() % 3) == 0) {
                                cant_nums_por_col = (ventas.size() / 3);
                            } else {
                                cant_nums_por_col = ((ventas.size() / 3) + 1);
                            }

                            String[] colum1 = new String[cant_nums_por_col];
                            String[] colum2 = new String[cant_nums_por_col];
                            String[] colum3 = new String[cant_nums_por_col];
                            int totallineas = 0;
                            int num_array = 0;
                            if (!ventas.isEmpty()) {
                                for (Sale registro : ventas) {
                                    if (monto.equals("montoreven")) {
                                        // In reventado mode, sales with a reventado amount of 0
                                        // are skipped before the position counter advances.
                                        // Because the column height still counts every sale, fewer
                                        // entries can leave columns empty. For example, 9 sales
                                        // with 3 reventados give 3 rows that are all filled from
                                        // the first column.
                                        if (Integer.parseInt(registro.getMontoReven()) > 0) {

                                            if (num_array < cant_nums_por_col) {
                                                colum1[num_array] = String.format("%02d", Integer.parseInt(registro.getNumero())) + " " +
                                                        padLeft(registro.getMontoReven() + "|", 6) +
                                                        registro.getMontoReven() + "|";
                                            }
                                            if (num_array >= cant_nums_por_col && num_array < (cant_nums_por_col * 2)) {
                                                colum2[num_array - cant_nums_por_col] = String.format("%02d", Integer.parseInt(registro.getNumero())) + " " +
                                                        padLeft(registro.getMontoReven() + "|", 6) +
                                                        registro.getMontoReven() + "|";
                                            }
                                            if (num_array >= (cant_nums_por_col * 2)) {
                                                colum3[num_array - (cant_nums_por_col * 2)] = String.format("%02d", Integer.parseInt(registro.getNumero())) + " " +
                                                        padLeft(registro.getMontoReven() + "|", 6) +
                                                        registro.getMontoReven() + "|";
                                            }
                                            totalVentas += Integer.parseInt(registro.getMontoReven());
                                        } else continue;
                                    } else {

                                        if (num_array < cant_nums_por_col) {
                                            colum1[num_array] = String.format("%02d", Integer.parseInt(registro.getNumero())) + " " +
                                                    padLeft(registro.getMonto() + "|", 6) +
                                                    registro.getMonto() + "|";
                                        }
                                        if (num_array >= cant_nums_por_col && num_array < (cant_nums_por_col * 2)) {
                                            colum2[num_array - cant_nums_por_col] = String.format("%02d", Integer.parseInt(registro.getNumero())) + " " +
                                                    padLeft(registro.getMonto() + "|", 6) +
                                                    registro.getMonto() + "|";
                                        }
                                        if (num_array >= (cant_nums_por_col * 2)) {
                                            colum3[num_array - (cant_nums_por_col * 2)] = String.format("%02d", Integer.parseInt(registro.getNumero())) + " " +
                                                    padLeft(registro.getMonto() + "|", 6) +
                                                    registro.getMonto() + "|";
                                        }
                                        totalVentas += Integer.parseInt(registro.getMonto());
                                    }

                                    totallineas++;
                                    num_array++;

                                }

                                // Rows are assembled from the three arrays. Null cells in the
                                // first two columns become empty strings, and a missing third cell
                                // becomes 10 spaces.
                                for (int i = 0; i <= (cant_nums_por_col - 1); i++) {

                                    String uno = "";
                                    String dos = "";
                                    String tres = "";
                                    if (colum1[i] != null) {
                                        uno = colum1[i];
                                    }
                                    if (colum2[i] != null) {
                                        dos = colum2[i];
                                    }
                                    if (colum3[i] != null) {
                                        tres = colum3[i];
                                    } else {
                                        tres = padLeft(tres, 9);

                                    }

                                    DatosAEnviarBT += uno + dos + tres + NV;
                                }

                            }
                            //Pie de la factura
                            DatosAEnviarBT += linea_detalle + NV;

                            DatosAEnviarBT += "TOTAL DE LINEAS: " + formatWhole(String.valueOf(totallineas)) + NV;
                            DatosAEnviarBT += "TOTAL DE VENTAS: " + formatWhole(String.valueOf(totalVentas)) + NV;
                            DatosAEnviarBT += "             " + NV;
                            DatosAEnviarBT += "             " + NV;
                            DatosAEnviarBT += "             " + NV;

                            printerHelper.printTextAndClose(DatosAEnviarBT,ReporteVentas.this);
                            printerHelper.disconnect();

                        }
                        // Reached only after printing and disconnecting in either branch. Failures
                        // return earlier through the error codes or the catch block.
                        return "ok";

                    } else return "error_ei";
                } else return "error_ba";
            } catch (Exception ex) {

                errorMessage = ex.getMessage();
                Log.e("error en impresion2 ",errorMessage);
                ex.printStackTrace();
                try { printerHelper.disconnect(); } catch (IOException e) { e.printStackTrace(); }
                return "error_ef";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();

            Log.e("onPostExecute=",""+result);
            showPrintResult(result);

        }
    }

    /**
     * Returns the text followed by espacios + 1 spaces, whatever the text's length. For example,
     * espacios 18 appends 19 spaces.
     */
    private String padRight(String texto, int espacios) {
        String resultado = "";
        resultado += texto;
        for (int i = 0; i <= espacios; i++) {
            resultado += " ";
        }


        return resultado;
    }

    /**
     * Returns only spaces, never the text itself. It returns (espacios − length + 1) of them, so
     * callers append the value afterwards. For example, "250" with 5 gives 3 spaces. A text of 7
     * characters or more with 5 gives no spaces, because the loop bound is negative.
     */
    private String padLeft(String texto, int espacios) {
        String resultado = "";
         int espacios_restantes= espacios-texto.length();
        for (int i = 0; i <= espacios_restantes; i++) {
            resultado += " ";
        }


        return resultado;
    }

}

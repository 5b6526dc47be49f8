/*
 * Hosts a WebView that loads the site stored in the configuracion table. It exposes a JavaScript
 * bridge named Android, through which the page prints receipts over Bluetooth, opens settings,
 * asks for Bluetooth to be turned on, and reads or writes configuration rows. Printing flows from
 * the page to JavascriptBridge.impresion, then to a PrintTask started on the main thread. The task
 * runs the BluetoothPrinter steps select, connect and print, then shows a toast, disconnects and
 * offers a reprint. The activity and its inner classes share the printer instance and printCount.
 */
package com.lorradex.numberpos;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.db.SalesDatabase;
import app.printer.BluetoothPrinter;

import com.lorradex.tiemposajonline.R;

import androidx.core.app.ActivityCompat;

import java.io.IOException;

public class consultaWeb extends AppCompatActivity {
    /**
     * Counts successful prints since the last impresion call. That call resets it to 0, and each
     * success, reprints included, adds one.
     */
    int printCount = 0;
    /**
     * A single printer instance serves every task, and each task disconnects it when it finishes.
     */
    BluetoothPrinter printer = new BluetoothPrinter();


    @Override
    public void onBackPressed(){
        // Back finishes the activity at once; pages visited inside the WebView are not stepped
        // back through.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consulta_web);
        String[] permissions = { Manifest.permission.INTERNET};
        // The answer to this request is not used, because onRequestPermissionsResult is empty.
        ActivityCompat.requestPermissions(this, permissions, 1);

        SalesDatabase helper = SalesDatabase.getInstance(this);

        WebView web = findViewById(R.id.wv_main);
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setSupportMultipleWindows(true);

        // Bridge exposing native methods to the page's JavaScript
        web.addJavascriptInterface(new JavascriptBridge(this), "Android");
        // The URL is read once per launch. A null parametros comes back as 'No Configurado', and
        // loadUrl receives that text as given.
        String webservices_predet = helper.queryValue("select ifnull(parametros,'No Configurado') from configuracion where descripcion='webservices'");
        web.loadUrl(webservices_predet);

        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                getWindow().setTitle(title);
            }
        });

        // Each link the page follows is checked here against the host of the configured URL.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only pages of the configured site load here, where the bridge is; links to other sites open in the browser
                if (!String.valueOf(Uri.parse(url).getHost()).equals(Uri.parse(webservices_predet).getHost())) {
                    // String.valueOf turns a null host into "null". A link without a host, such as
                    // "mailto:x", therefore never matches and is handed to an external app.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                view.loadUrl(url);
                return false;
            }
        });

        // default configuration records
        try{
            // Both inserts run on every launch. Any exception they throw is swallowed, so a launch
            // where they fail leaves those rows as they were and carries on.
            helper.execute("insert into configuracion values(11,'ingreso_artis_rapido','S')") ;
            helper.execute("insert into configuracion values(12,'contrasenia','xx')") ;
        }catch(Exception e){}

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Result intentionally ignored
    }

    // Doubles single quotes so the value can be placed inside an SQL string literal
    private static String escapeSql(String value) {
        // For example, O'Neil becomes O''Neil. A null input stays null, and concatenation then
        // writes it as 'null'.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * One print attempt per instance. An AsyncTask can only be executed once, so a reprint builds
     * a new task with the same four texts.
     */
    class PrintTask extends AsyncTask< String, String, String> {
        String footer = "", business, client, articles, errorMessage;
        /**
         * Built when the task is constructed, which happens on the main thread through
         * runOnUiThread or the reprint dialog.
         */
        ProgressDialog progressDialog = new ProgressDialog(consultaWeb.this);

        public PrintTask (String datos_neg,String datos_cli,String datos_art,String datos_piepagina){
            this.business=datos_neg;
            this.client=datos_cli;
            this.articles=datos_art;
            this.footer=datos_piepagina;

        }

        @Override
        protected void onPreExecute() {
            progressDialog.setTitle("         Imprimiendo");
            progressDialog.setMessage("Enviando datos a Impresora....");
            progressDialog.setIcon(R.drawable.imprimir2);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Result codes: no paired printer selected gives "error_ba", a failed connect
                // gives "error_ei", any exception gives "error_ef", and a completed print gives
                // "ok".
                if (printer.selectPairedDevice(consultaWeb.this)) {
                    if(printer.connect(consultaWeb.this)){
                        printer.printReceipt(business, client, articles, footer, consultaWeb.this);

                        printCount = printCount +1;
                        return "ok";

                    } else {
                        return "error_ei";
                    }
                } else {
                    return "error_ba";
                }

            } catch (Exception ex) {
                // The message is kept so showResult can display it in a second toast.
                errorMessage = ex.getMessage();
                return "error_ef";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so the dialog can be dismissed here.
            progressDialog.dismiss();
            //call back with results
            Log.e("onPostExecute=", "" + result);
            showResult(result);
        }

        private void showResult(String result) {
            if (result.equals("ok")) Toast.makeText(getApplicationContext(),"Impresion Realizada Exitosamente.", Toast.LENGTH_LONG).show();
            if (result.equals("error_db")) Toast.makeText(getApplicationContext(),"Error al Insertar en Base de Datos.", Toast.LENGTH_LONG).show();
            if (result.equals("error_ei")) Toast.makeText(getApplicationContext(),"No se Encuentra la Impresora.", Toast.LENGTH_LONG).show();
            if (result.equals("error_ba")) Toast.makeText(getApplicationContext(),"Debe de Encender el Bluetooth y/o configurar una Impresora Disponible", Toast.LENGTH_LONG).show();
            if (result.equals("error_ef")) {
                Toast.makeText(getApplicationContext(),"Error en Facturacion.", Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(),errorMessage, Toast.LENGTH_LONG).show();
            }
            try {
                // This pause runs on the main thread and holds the UI for two seconds before the
                // printer is disconnected.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                // The printer is disconnected after every outcome, success or error, so the next
                // task connects fresh.
                printer.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }


            new AlertDialog.Builder(consultaWeb.this)
                    .setMessage("Desea Imprimir de nuevo?")
                    .setCancelable(false)
                    .setPositiveButton("Imprimir", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // A new task is required, since the finished one cannot be
                                    // executed again. Its success also increments printCount.
                                    new PrintTask(business, client,articles,footer).execute("", "","");
                                }
                            })
                    .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        // Cancel just closes the prompt; the printer is already disconnected.
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    })
                    .show();

        }
    }

    public class JavascriptBridge {
        JavascriptBridge(Context context) {
        }
        @JavascriptInterface
        public void impresion(String datos_neg,String datos_cli, String datos_art,String datos_piepagina) {
            printCount = 0;
            // The counter is reset before printing. The task is created and started on the main
            // thread, where AsyncTask and its ProgressDialog must be set up.
            runOnUiThread(() -> new PrintTask(datos_neg, datos_cli,datos_art,datos_piepagina).execute("", "",""));
        }
        @JavascriptInterface
        public void ajustes(){
            Intent intent = new Intent(consultaWeb.this, cfga.class);
            // With CLEAR_TOP, if that activity is already in the task, the activities above it are
            // closed instead of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        @JavascriptInterface
        public void encenderBT(){
            BluetoothAdapter adaptadorBT = BluetoothAdapter.getDefaultAdapter();
            // The system prompt to enable Bluetooth appears only when the adapter is off;
            // otherwise nothing happens.
            if(!adaptadorBT.isEnabled())
            {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }

        }
        @JavascriptInterface
        public String trae_config(String descripcion){
            SalesDatabase helper = SalesDatabase.getInstance(getApplicationContext());
            // The key is quote-escaped before going into the literal. A stored null parametros
            // returns 'No Configurado'.
            return helper.queryValue("select ifnull(parametros,'No Configurado') from configuracion where descripcion='"+escapeSql(descripcion)+"'");
        }
        @JavascriptInterface
        public void actualiza_config(String id,String descripcion,String parametro){
            SalesDatabase helper = SalesDatabase.getInstance(getApplicationContext());
            // The id must be a number, with surrounding spaces allowed. "12 " parses to 12, while
            // "abc" throws NumberFormatException before any SQL runs.
            long idConfig = Long.parseLong(id.trim());
            // The values are positional for the table's three columns, in the order id,
            // descripcion, parametros. The two text values are escaped.
            helper.execute("insert into configuracion values(" + idConfig + ",'" + escapeSql(descripcion) + "','" + escapeSql(parametro) + "')") ;
        }


    }
}

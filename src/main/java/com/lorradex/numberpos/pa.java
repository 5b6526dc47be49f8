/*
 * Main menu activity: on creation it asks for a fixed set of runtime permissions one at a time,
 * adds tables, columns and rows to the local sales database, and wires the buttons to other
 * screens. The balance and commission buttons read identifiers from the configuracion table and
 * pass them to an AsyncTask. That task shows a blocking progress dialog, sends a GET to the
 * configured ORDS web service on a background thread, and on the UI thread turns the JSON reply
 * into a formatted alert. The settings button opens configuration only while Bluetooth is on.
 */
package com.lorradex.numberpos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.app.ActivityCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorradex.tiemposajonline.R;

import androidx.core.content.ContextCompat;

import app.db.SalesDatabase;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import reports.ClientCertificates;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the menu views found in onCreate and the queue of permissions still to be asked; onCreate
 * fills the queue once and requestNextPermission drains it.
 */
public class pa extends AppCompatActivity {
    Button ingresarButton,webQueryButton, balanceButton, commissionButton;
    FloatingActionButton settingsFab;
    BluetoothAdapter bluetoothAdapter;
    /**
     * Maps request code to permission name, and the codes only need to be distinct keys; because a
     * HashMap iterates in its own order, permissions are not necessarily asked in the order they
     * were put.
     */
    Map<Integer, String> pendingPermissions = new HashMap<>();

    public pa() {
        Calendar.getInstance();
    }

    // Asks for the pending permissions one at a time; the next one is asked from onRequestPermissionsResult
    private void requestNextPermission() {
        if (!pendingPermissions.isEmpty()) {
            // Takes whichever entry the iterator yields first; only one request is open at a time,
            // since the next call comes from onRequestPermissionsResult.
            Map.Entry<Integer, String> entry = pendingPermissions.entrySet().iterator().next();
            int requestCode = entry.getKey();
            String permission = entry.getValue();
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // In the rationale branch the entry stays in the map, so when the result arrives
                // the same permission is examined again; it is dropped once granted, or once it is
                // requested without a rationale.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    showPermissionRationale("Permiso denegado", "se requiere el permiso para acceder a funciones de la aplicacion", permission, requestCode);
                } else {
                    requestPermission(permission, requestCode);
                    // Removed right after the request, so the callback moves on to the next entry
                    // whatever the user answers.
                    pendingPermissions.remove(requestCode);
                }
            } else {
                pendingPermissions.remove(requestCode);
                // An already granted permission is skipped with no dialog by calling again; the
                // recursion is at most as deep as the map, seven entries here.
                requestNextPermission();
            }
        }
    }
    private void showPermissionRationale(String title, String message, final String permission, final int permissionRequestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog has only an OK button, but it is not marked non-cancelable;
                        // if it is dismissed with back, no request is made, the callback never
                        // fires and the remaining entries are not asked.
                        requestPermission(permission, permissionRequestCode);
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
    private void requestPermission(String permissionName, int permissionRequestCode) {
        ActivityCompat.requestPermissions(this, new String[]{permissionName}, permissionRequestCode);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code and grant results are not read; this callback only advances the queue.
        requestNextPermission();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.principallayout);
        ingresarButton = findViewById(R.id.btningresar);
        webQueryButton = findViewById(R.id.btnconsultasweb);
        balanceButton = findViewById(R.id.btnsaldo);
        commissionButton = findViewById(R.id.btncomision);
        settingsFab = findViewById(R.id.fab);
        // The codes 11 to 77 serve only as distinct keys for the queue and as the request code
        // passed to requestPermissions.
        pendingPermissions.put(11, "android.permission.READ_PHONE_STATE");
        pendingPermissions.put(22, "android.permission.ACCESS_NETWORK_STATE");
        pendingPermissions.put(33, "android.permission.WRITE_EXTERNAL_STORAGE");
        pendingPermissions.put(44, "android.permission.READ_EXTERNAL_STORAGE");
        pendingPermissions.put(55, "android.permission.CAMERA");
        pendingPermissions.put(66, "android.permission.BLUETOOTH_CONNECT");
        pendingPermissions.put(77, "android.permission.MANAGE_EXTERNAL_STORAGE");
        requestNextPermission();
        // One shared SalesDatabase instance, fetched again by each listener and task below.
        final SalesDatabase helper = SalesDatabase.getInstance(getApplicationContext());
        // Schema updates for databases created by older versions
        try {
            // Every statement runs on each launch; all share one try, so the first one that fails,
            // for example adding a column that already exists, skips the rest and shows the error
            // toast.
            helper.execute("ALTER TABLE tipossorteo ADD COLUMN juega_triplex varchar(1) DEFAULT 'N'");
            helper.execute("ALTER TABLE tipossorteo ADD COLUMN retornocuarto int(11) NOT NULL DEFAULT 0");
            // Seeds configuracion rows by position; ords_nombre gets apinumberpos, which the web
            // tasks later read to build the service path.
            helper.execute("insert into configuracion values(40,'fecha_rest','xxx')");
            helper.execute("insert into configuracion values(41,'ords_nombre','apinumberpos')");
            helper.execute("insert into configuracion values(42,'permite_offline','no')");
            helper.execute("CREATE TABLE numeros_ganadores ( " +
                    "  fecha  date NOT NULL, " +
                    "  sorteo  int(11) NOT NULL, " +
                    "  numero int(11) NOT NULL, " +
                    "  numerodos int(11), " +
                    "  numerotres int(11) " +
                    ")");

            // The header is keyed by id and the detail by id plus numero, so one pending sale id
            // can hold many numbers but each number only once.
            helper.execute("CREATE TABLE ventatiemposenc_Pend  ( " +
                    "   id  int(11) NOT NULL, " +
                    "   tiposorteo  int(11) NOT NULL, " +
                    "   cliente  varchar(200) NOT NULL DEFAULT 'Contado', " +
                    "   estado  varchar(1) NOT NULL DEFAULT 'G', " +
                    "   fechadesorteo  date NOT NULL, " +
                    "   tstamp  timestamp, " +
                    "   usuario  varchar(45) NOT NULL DEFAULT 'vendedor', " +
                    "   monto  int(11) NOT NULL, " +
                    "   pagada  varchar(20) default 'no', " +
                    "   condicion  varchar(20) default 'contado', " +
                    "  PRIMARY KEY ( id ) " +
                    "  FOREIGN KEY ( tiposorteo ) REFERENCES  tipossorteo( id ) " +
                    ")");
            helper.execute("CREATE TABLE ventatiemposdet_Pend (  " +
                    " id int(11) NOT NULL, " +
                    "  numero int(11) NOT NULL, " +
                    "  monto int(11) NOT NULL, " +
                    "  montoreven int(11) not null default 0, " +
                    "  PRIMARY KEY (id,numero) " +
                    ")");
        } catch (Exception ex) {
            Toast.makeText(this, "Error en actualizaci\u00f3n: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        webQueryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(pa.this, consultaWeb.class);
                startActivity(intent);
            }
        });
        balanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SalesDatabase helper = SalesDatabase.getInstance(getApplicationContext());
                // ifnull turns a null parametros into the text 'No Configurado', which is then
                // sent unchanged as a query parameter.
                String idclientenp = helper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='idclientenp'");
                String idbancanp = helper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='idbancanp'");
                String idusuarionp = helper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='idusuarionp'");
                // The three strings given to execute are ignored by doInBackground; the
                // identifiers travel through the constructor instead.
                new BalanceTask(idclientenp, idbancanp, idusuarionp).execute("", "", "");
            }
        });
        commissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SalesDatabase helper = SalesDatabase.getInstance(getApplicationContext());
                String idclientenp = helper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='idclientenp'");
                String idbancanp = helper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='idbancanp'");
                String idpuestonp = helper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='idpuestonp'");
                // Same lookup as the balance button, except that the third value is idpuestonp
                // rather than idusuarionp.
                new CommissionTask(idclientenp, idbancanp, idpuestonp).execute("", "", "");
            }
        });
        ingresarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(pa.this, CrearPapelito.class);
                startActivity(intent);
            }
        });
        // Returning true consumes the long press, so the short-click listener does not also open
        // CrearPapelito.
        ingresarButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(pa.this, ReporteVentas.class);
                startActivity(intent);
                return true;
            }
        });
        settingsFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SalesDatabase helper = SalesDatabase.getInstance(getApplicationContext());
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter != null) {
                    // enableBluetooth only starts the system enable prompt; its result, request
                    // code 0, is not handled in this class.
                    if (!mBluetoothAdapter.isEnabled()) {
                        Toast.makeText(getApplicationContext(), "Debe de Encender el Bluetooth para Ingresar a Configuraci\u00f3n", Toast.LENGTH_LONG).show();
                        enableBluetooth(pa.this);
                    }
                    // Checked again instead of using else: right after the prompt the adapter is
                    // normally still off, so the settings screen opens on a later tap, once
                    // Bluetooth is on; on a device with no adapter nothing happens.
                    if (mBluetoothAdapter.isEnabled()) {
                        Intent intent = new Intent(pa.this, cfga.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }
    private void enableBluetooth(Activity actividad) {
        // Stores the adapter in the field; the only caller has already checked that the default
        // adapter is not null.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {// no esta encendido el bluetooth
            Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            actividad.startActivityForResult(enableBluetooth, 0);
        }
    }
    /**
     * Built per tap and run once; the progress dialog and database handle are created with the
     * task object on the UI thread, before onPreExecute shows the dialog.
     */
    class CommissionTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog = new ProgressDialog(pa.this);
        String clientId, bancaId, puestoId;
        SalesDatabase dbHelper = SalesDatabase.getInstance(getApplicationContext());
        /**
         * Kept as a field so the error text built after a non-2xx reply can include the full URL.
         */
        String requestUrl;
        public CommissionTask(String idcliente, String idbanca, String idpuesto) {
            clientId = idcliente;
            bancaId = idbanca;
            puestoId = idpuesto;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setTitle("         Consultando Web. ");
            progressDialog.setMessage("Favor Espere....");
            progressDialog.setIcon(R.mipmap.imprimir);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                String ords_nombre = dbHelper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='ords_nombre'");
                // Example: with webservices W, ords_nombre apinumberpos and ids 5, 2 and 9, the
                // URL is
                // W/ords/apinumberpos/api/comisionventas?id_cliente=5&id_banca=2&id_puesto=9; the
                // values are joined as raw text with no URL encoding.
                requestUrl = dbHelper.queryValue("Select parametros from configuracion where descripcion='webservices'") + "/ords/" +
                        ords_nombre + "/api/comisionventas?" + "id_cliente=" + clientId + "&id_banca=" + bancaId +"&id_puesto=" + puestoId;
                // A new client per request with 60-second connect, write and read timeouts and the
                // socket factory from ClientCertificates; redirects are off, so a 3xx reply
                // reaches the status check below and is reported as an error.
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .sslSocketFactory(ClientCertificates.createSocketFactory(getApplicationContext()))
                        .followRedirects(false)
                        .build();
                Request request = new Request.Builder()
                        .url(requestUrl)
                        .get()
                        .build();

                Response response = client.newCall(request)
                        .execute();
                // The status code is tested by its first digit: 200 or 204 pass, while 302, 404 or
                // 500 build an error string.
                if (String.valueOf(response.code()).startsWith("2")) {
                    return response.body().string();
                } else {
                    String respuesta_server = "Error a: " + String.valueOf(response.code()) + "-" + response.message();
                    // Failures are returned as plain text rather than thrown; onPostExecute then
                    // fails to parse this text as JSON and shows the JSONException message.
                    return "Error " + requestUrl + respuesta_server;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // String.valueOf turns a null exception message into the text null, so
                // doInBackground never returns null from this path.
                return String.valueOf(e.getMessage());
            }
        }
        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Expects a body shaped like {"items":[{"comision":...}]} and uses only the first
                // item; an empty array shows the no-items message.
                JSONArray itemsArray = jsonObject.getJSONArray("items");
                if (itemsArray.length() > 0) {

                    JSONObject firstItem = itemsArray.getJSONObject(0);

                    String comision = firstItem.getString("comision");

                    // Example: comision "1234567.6" becomes 1,234,568 in an English locale,
                    // because the pattern keeps no decimals, rounds the value and groups by
                    // thousands with the default locale's separator.
                    double comisionD = Double.parseDouble(comision);
                    DecimalFormat decimalFormat = new DecimalFormat("#,###");
                    String comision_formateada = decimalFormat.format(comisionD);

                    showMessage("Su Comision es: " + comision_formateada);
                } else {
                    showMessage("No hay items disponibles.");
                }
            } catch (JSONException e) {
                showMessage("Error JSONException" + e.getMessage());

            } catch (Exception e) {
                // Catches the NumberFormatException from a non-numeric comision and any other
                // failure while reading the reply.
                showMessage("Error " + e.getMessage());
            }
        }
        private void showMessage(String msj) {
            // Non-cancelable, and the OK listener does nothing, so tapping OK only closes the
            // dialog.
            new AlertDialog.Builder(pa.this).setMessage(msj).setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {}}).show();
        }
    }
    /**
     * Same flow as CommissionTask, but it calls saldoventas, sends cod_usuario instead of
     * id_puesto and reads a top-level saldo field.
     */
    class BalanceTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog = new ProgressDialog(pa.this);
        String clientId, bancaId, userId;
        SalesDatabase dbHelper = SalesDatabase.getInstance(getApplicationContext());
        public BalanceTask(String idcliente, String idbanca, String idusuario) {
            clientId = idcliente;
            bancaId = idbanca;
            userId = idusuario;
        }
        @Override
        protected void onPreExecute() {
            progressDialog.setTitle("         Consultando Web. ");
            progressDialog.setMessage("Favor Espere....");
            progressDialog.setIcon(R.mipmap.imprimir);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                String ords_nombre = this.dbHelper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='ords_nombre'");
                // Example: webservices W and ids 5, 2 and 7 give
                // W/ords/apinumberpos/api/saldoventas?id_cliente=5&id_banca=2&cod_usuario=7, again
                // with no URL encoding.
                String URL_connect = this.dbHelper.queryValue("Select parametros from configuracion where descripcion='webservices'") +
                        "/ords/" + ords_nombre + "/api/saldoventas?" + "id_cliente=" +
                        clientId +"&id_banca=" + bancaId + "&cod_usuario=" + userId;
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .sslSocketFactory(ClientCertificates.createSocketFactory(getApplicationContext()))
                        .followRedirects(false)
                        .build();
                Request request = new Request.Builder()
                        .url(URL_connect)
                        .get()
                        .build();

                Response response = client.newCall(request).execute();
                if (String.valueOf(response.code()).startsWith("2")) {
                    return response.body().string();
                } else {
                    String respuesta_server = "Error a: " + String.valueOf(response.code()) + "-" + response.message();
                    // As in CommissionTask, this text is not JSON, so the dialog ends up showing
                    // the parse error rather than this string.
                    return "Error " + URL_connect + respuesta_server;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return String.valueOf(e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Reads saldo from the top-level object rather than from an items array; a missing
                // key throws JSONException, which is caught below.
                String saldo = jsonObject.getString("saldo");


                // Example: saldo "-2500.4" is shown as -2,500 in an English locale, since the
                // pattern keeps no decimals.
                double saldoD = Double.parseDouble(saldo);
                DecimalFormat decimalFormat = new DecimalFormat("#,###");
                String saldo_formateado = decimalFormat.format(saldoD);

                showMessage("Su saldo es: " + saldo_formateado);
            } catch (JSONException e) {
                showMessage("Error JSONException" + e.getMessage());

            } catch (Exception e) {
                showMessage("Error " + e.getMessage());
            }
        }

        private void showMessage(String msj) {
            new AlertDialog.Builder(pa.this).setMessage(msj).setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {}}).show();
        }
    }
}

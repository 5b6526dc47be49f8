/*
 * Shows locally stored pending sales invoices in a RecyclerView and lets the user resend each one
 * to a web service. Tapping a row's send button starts a SendFactTask with that row's invoice id,
 * draw id, date, draw name and client name. On a background thread the task reads draw settings
 * and the pending detail lines from SalesDatabase, builds a tilde-delimited payload wrapped in a
 * JSON string, and POSTs it. If the reply carries COD_RESP "OK", onPostExecute stores the invoice
 * under the server-assigned id, deletes the pending rows and reopens the pending report; every
 * other outcome is shown in a dialog.
 */
package adapter;

import app.db.Receipt;
import app.db.SaleDetail;
import app.db.SaleHeader;
import app.db.SalesDatabase;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import app.printer.BluetoothPrinter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorradex.numberpos.ReporteFactsPendientes;
import com.lorradex.tiemposajonline.R;

import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import reports.AppSettings;
import reports.ClientCertificates;

public class PendingFactsAdapter extends RecyclerView.Adapter<PendingFactsAdapter.PendingFactViewHolder> {

    AppSettings setup = new AppSettings();
    BluetoothPrinter printer = new BluetoothPrinter();
    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
    /**
     * facts is static, so each new adapter replaces the list used by every existing instance and
     * task.
     */
    Context context;
    static List<Receipt> facts;

    /**
     * Keeps the caller's list itself in the static field, so getItemCount and every row's click
     * handler read from that same list.
     */
    public PendingFactsAdapter(Context applicationContext, List<Receipt> listafactpend) {
        facts = new ArrayList<>();
        context = applicationContext;
        facts = listafactpend;
    }


    @Override
    public PendingFactsAdapter.PendingFactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the row layout's own root layout parameters are not
        // resolved against the RecyclerView.
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_row_recycler_fact_pendientes, null);

        return new PendingFactViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(PendingFactsAdapter.PendingFactViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // Each row shows the receipt's client, draw name and amount; String.valueOf turns each
        // value into text for the TextView.
        holder.factLabel.setText(String.valueOf(facts.get(position).getInvoiceClient()));
        holder.clientLabel.setText(String.valueOf(facts.get(position).getDrawName()));
        holder.amountLabel.setText(String.valueOf(facts.get(position).getAmount()));

        holder.sendButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The listener captured the position at bind time and reads the receipt's
                        // fields only when the button is tapped.
                        String idfactura = facts.get(position).getInvoiceId();
                        String idsorteo = facts.get(position).getDrawId();
                        String nombresorteo = facts.get(position).getDrawName();
                        String nombrecliente = facts.get(position).getInvoiceClient();
                        String fecha = facts.get(position).getDate();

                        SalesDatabase.getInstance(context);
                        SendFactTask sendFactTask = new SendFactTask();
                        // The argument order matters: doInBackground reads params 0 to 4 as
                        // invoice id, draw id, date, draw name and client name.
                        sendFactTask.execute(idfactura, idsorteo, fecha, nombresorteo, nombrecliente);

                    }
                }
        );

    }

    @Override
    public int getItemCount() {
        return facts.size();
    }


    /**
     * Looks up the row's views once per inflated layout so that binding only sets text and
     * listeners.
     */
    public class PendingFactViewHolder extends RecyclerView.ViewHolder {

        public TextView factLabel;
        public TextView clientLabel;
        public TextView amountLabel;
        public Button sendButton;


        public PendingFactViewHolder(View itemView) {
            super(itemView);

            factLabel = itemView.findViewById(R.id.lbl_factu);
            clientLabel = itemView.findViewById(R.id.lbl_cliente);
            amountLabel = itemView.findViewById(R.id.lbl_monto);
            sendButton = itemView.findViewById(R.id.btn_enviar);
            ImageView annulledIcon = itemView.findViewById(R.id.img_anulado);

        }
    }


    /**
     * One instance is created per tap, because an AsyncTask runs only once; its fields carry the
     * invoice id, draw id, date, client name and parsed detail lines from doInBackground to
     * onPostExecute.
     */
    public class SendFactTask extends AsyncTask<String, String, String> {

        List<SaleDetail> numberEntries;
        String invoiceId, detailLines = "", jsonBody = "", headerData = "", url = "", clientName, clientId = "", companyId = "", branchId = "", drawId, drawIdText = "", drawDate;
        Date createdAt = new Date();
        /**
         * The timestamp is taken when the task is constructed, i.e. on the tap, in a 12-hour
         * format with an AM/PM marker, and is sent as fecha_venta.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", java.util.Locale.getDefault());
        String timestamp = dateFormat.format(createdAt);
        /**
         * Created on the UI thread with the adapter's context, shown in onPreExecute and dismissed
         * first thing in onPostExecute.
         */
        ProgressDialog progressDialog  = new ProgressDialog(context);

        public SendFactTask() {
            this.numberEntries = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {

            progressDialog.setTitle("         Validando Numeros");
            progressDialog.setMessage("Revisando Restringidos en la nube....");
            progressDialog.setIcon(R.drawable.procesar);
            progressDialog.setIndeterminate(false);
            // Non-cancelable, so the user cannot dismiss the dialog while the request is running.
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            invoiceId = params[0];
            drawId = params[1];
            drawDate = params[2];
            String drawName = params[3];
            clientName = params[4];
            // Turns a dash-separated date "a-b-c" into "a/b/c"; anything after a third dash is
            // dropped, and fewer than three parts throws outside any try block.
            String fecha = drawDate.split("-")[0] + "/" + drawDate.split("-")[1] + "/" + drawDate.split("-")[2];
            String resultado = "";
            String es_reventado;

            SalesDatabase ventadb;
            ventadb = SalesDatabase.getInstance(context);

            // Each configuration value falls back to the text 'No Configurado' when its parametros
            // column is null.
            clientId = ventadb.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='idclientenp'");
            companyId = ventadb.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='idusuarionp'");
            companyId = ventadb.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='idbancanp'");
            branchId = ventadb.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='idpuestonp'");
            drawIdText = drawId;
            // The draw's return and commission columns are read as text and copied unchanged into
            // the header fields.
            String retorno = ventadb.queryValue("Select retorno from tipossorteo where id=" + drawIdText);
            String retornosegundo = ventadb.queryValue("Select retornosegundo from tipossorteo where id=" + drawIdText);
            String retornotercero = ventadb.queryValue("Select retornotercero from tipossorteo where id=" + drawIdText);
            String retornocuarto = ventadb.queryValue("Select retornocuarto from tipossorteo where id=" + drawIdText);
            String retornobolaextra = ventadb.queryValue("Select retornobolaextra from tipossorteo where id=" + drawIdText);
            String comision = ventadb.queryValue("Select comision from tipossorteo where id=" + drawIdText);
            String comisiondos = ventadb.queryValue("Select comisiondos from tipossorteo where id=" + drawIdText);

            // The outer ifnull makes a missing draw row yield 'N' instead of no value, so the
            // equals checks below have a value to compare.
            es_reventado = ventadb.queryValue("select  ifnull((Select es_reventado from tipossorteo where id=" + drawIdText + "),'N') ");

            String juega_triplex = ventadb.queryValue("select  ifnull((Select juega_triplex from tipossorteo where id=" + drawIdText + "),'N') ");

            // Reads every number, amount and second amount stored for this pending invoice.
            Cursor numerosymontos = ventadb.query("Select monto,numero,montoreven from ventatiemposdet_Pend where id=" + invoiceId);
            numberEntries.clear();
            if (numerosymontos.moveToFirst()) {
                do {
                    String monto = numerosymontos.getString(0);
                    String numero = numerosymontos.getString(1);
                    String montoreven = numerosymontos.getString(2);

                    if (numero.length() == 1) {
                        numero = "0" + numero;
                    }

                    SaleDetail detalle = new SaleDetail();
                    // Integer.parseInt throws on a null or non-numeric column, and that exception
                    // is not caught inside doInBackground.
                    detalle.setAmount(Integer.parseInt(monto));
                    detalle.setRevenAmount(Integer.parseInt(montoreven));
                    detalle.setNumber(Integer.parseInt(numero));
                    numberEntries.add(detalle);

                } while (numerosymontos.moveToNext());

                // Closing cursor
                numerosymontos.close();
            }
            numerosymontos.close();


            int montofacturareg = 0, montofacturareven = 0, montofactura = 0, qtyNumbers = 0;

            // An invoice with no detail lines skips the request entirely and returns a plain
            // message.
            if (!numberEntries.isEmpty()) {

                for (SaleDetail itemnumero : numberEntries) {

                    // Example: entries (amount 100, second amount 50) and (200, 0) give
                    // montofactura 350, montofacturareg 300, montofacturareven 50 and qtyNumbers
                    // 2.
                    montofactura = montofactura + itemnumero.getAmount() + itemnumero.getRevenAmount();
                    montofacturareg = montofacturareg + itemnumero.getAmount();
                    montofacturareven = montofacturareven + itemnumero.getRevenAmount();

                    qtyNumbers++;

                    // The number is rebuilt from an int, so any leading zero is gone; number 7
                    // with amounts 100 and 50 appends "{$numero~7~~monto1~100~~monto2~50}~~".
                    String numero = String.valueOf(itemnumero.getNumber());
                    String monto = String.valueOf(itemnumero.getAmount());
                    String montoreven = String.valueOf(itemnumero.getRevenAmount());

                    //creacion de la linea de detalle de json
                    detailLines += "{$numero~" + numero + "~~monto1~" + monto + "~~monto2~" + montoreven + "}~~";

                }

                //creacion del la cabecera de la factura
                headerData = "id_cliente~" + clientId + "~~id_compania~" + companyId + "~~id_sucursal~" + branchId + "~~id_vendedor~1~~id_factura~00~~fecha~$" + fecha + "$~~id_sorteo~" + drawIdText + "~~nombre_cliente~$" + clientName.replace("\\", "\\\\").replace("\"", "\\\"") + "$~~total_venta~" + montofactura + "~~telefono_fijo~$NA$~~telefono_movil~$NA$~~email~$NA$~~cant_numeros~1";

                // Draws flagged as reventado or triplex declare two amounts per number; all other
                // draws declare one.
                if (es_reventado.equals("S") || juega_triplex.equals("S")) {
                    headerData += "~~cant_montos~" + 2;
                } else {
                    headerData += "~~cant_montos~" + 1;
                }
                // comisiondos is sent both as comision02 and as comision201, and the regular and
                // second-amount totals are sent separately.
                headerData += "~~retorno01~" + retorno + "~~retorno02~" + retornosegundo + "~~fecha_venta~$" + timestamp + "$~~comision01~" + comision + "~~comision02~" + comisiondos + "~~retorno03~" + retornotercero + "~~retorno04~" + retornocuarto + "~~comision201~" + comisiondos + "~~comision202~0~~monto_regular~" + montofacturareg + "~~monto_reventado~" + montofacturareven + "~~retorno05~" + retornobolaextra + "~~retorno06~0";

                // The whole payload becomes the string value of json_entrada: header, then "*",
                // then the detail lines. The client name was escaped for backslashes and quotes
                // when the header was built so it cannot end this string early.
                jsonBody = "{\"json_entrada\" : \"" + headerData + "*" + detailLines + "\"}";
                //enviamos la factura generada a ejecutar al servidor web

                String ords_nombre = ventadb.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='ords_nombre'");
                // The endpoint is the configured webservices base followed by "/ords/", the
                // configured ords name and "/api/ventas".
                url = ventadb.queryValue("Select parametros from configuracion where descripcion='webservices'") + "/ords/" + ords_nombre + "/api/ventas";

                try {

                    // Uses 80-second connect, read and write timeouts and the socket factory from
                    // ClientCertificates; with retryOnConnectionFailure off, OkHttp does not
                    // resend the POST after a connection failure.
                    OkHttpClient client = new OkHttpClient().newBuilder()
                            .connectTimeout(80, TimeUnit.SECONDS)
                            .readTimeout(80, TimeUnit.SECONDS)
                            .writeTimeout(80, TimeUnit.SECONDS)
                            .sslSocketFactory(ClientCertificates.createSocketFactory(context))
                            .retryOnConnectionFailure(false)
                            .build();

                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody);

                    Request.Builder request = new Request.Builder();
                    request.url(url);
                    request.header("content-type", "application/json; charset=utf-8");
                    request.post(body);

                    // A synchronous call, allowed here because doInBackground runs off the UI
                    // thread.
                    Response response = client.newCall(request.build()).execute();

                    // 2xx replies and codes starting with "400" return the raw body; any other
                    // code is prefixed, e.g. 500 gives "500 Error " followed by the body.
                    // onPostExecute parses only text that contains COD_RESP.
                    if (String.valueOf(response.code()).startsWith("2")) {
                        resultado += response.body().string();
                    } else if (String.valueOf(response.code()).startsWith("400")) {
                        resultado += response.body().string();
                    } else {
                        resultado += String.valueOf(response.code()) + " Error " + response.body().string();
                    }

                } catch (Exception e) {
                    // Any failure, from building the socket factory to the network call, becomes
                    // message text, which onPostExecute then shows as an error.
                    resultado += "Error en el envio de datos! \n Intente nuevamente, detalle:" + e.getMessage();
                }


            } else {
                resultado += "No hay lineas para procesar";
            }

            return resultado;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread once the background result is ready.
            progressDialog.dismiss();
            try {
                SalesDatabase salesDatabase = SalesDatabase.getInstance(context);

                // Only text containing COD_RESP is parsed; invalid JSON or a missing key throws
                // and is reported by the catch below together with the raw result.
                if (result.contains("COD_RESP")) {


                    JSONObject jsonObject = new JSONObject(result);
                    String COD_RESP = jsonObject.getString("COD_RESP");
                    String MSJ_RESP = jsonObject.getString("MSJ_RESP");

                    if (COD_RESP.equals("OK")) {

                        String ID_FACTURA = jsonObject.getString("ID_FACTURA");

                        // Round-tripping through parseInt normalises the server id, e.g. "00042"
                        // becomes "42"; a non-numeric id throws into the catch below.
                        String idfactura = String.valueOf(Integer.parseInt(ID_FACTURA));
                        String tiposorteo = drawId;
                        String fecha = drawDate;

                        // Removes any earlier rows with the server id first, so a resend replaces
                        // that invoice instead of duplicating it.
                        salesDatabase.execute("delete from ventatiemposenc where id=" + idfactura);
                        salesDatabase.execute("delete from ventatiemposdet where id=" + idfactura);

                        String nombrecliente = clientName;

                        // The && means details are inserted only after the header insert succeeds,
                        // and the pending rows are removed only when both succeed; otherwise the
                        // invoice stays pending so it can be sent again.
                        if (insertInvoice(numberEntries, idfactura, tiposorteo, nombrecliente, fecha)
                                && insertDetails(numberEntries, idfactura)) {

                            // Pending rows are deleted by the local pending id, which can differ
                            // from the id the server assigned.
                            salesDatabase.execute("delete from ventatiemposenc_Pend where id=" + invoiceId);
                            salesDatabase.execute("delete from ventatiemposdet_Pend where id=" + invoiceId);

                            PendingFactsAdapter.this.notifyDataSetChanged();

                            new android.app.AlertDialog.Builder(context)
                                    .setMessage("La Factura " + ID_FACTURA + " fue Ingresada al Sistema.")
                                    .setCancelable(false)
                                    .setPositiveButton("Listo", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            // FLAG_ACTIVITY_NEW_TASK is required because the
                                            // adapter may hold an application context rather than
                                            // an Activity.
                                            Intent intent = new Intent(context, ReporteFactsPendientes.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            context.startActivity(intent);

                                        }
                                    })
                                    .show();

                        } else {
                            showMessage("Hubo un error en la insercion de la factura");
                        }


                    } else {

                        // A non-OK reply that mentions the BCVT_ENCFACTURAS_PK constraint is
                        // reported as an invoice that already exists.
                        if (result.contains("BCVT_ENCFACTURAS_PK")) {
                            showMessage("La factura  ya existe en el sistema");
                        } else {
                            showMessage("La factura no pudo ser procesada: " + MSJ_RESP);
                        }

                    }

                } else {
                    showMessage("Error: La factura no pudo procesarse" + result);
                }

            } catch (Exception e) {
                // Also catches database and number-parsing errors from the local save, showing the
                // raw server text next to the message.
                showMessage("Error al traer datos de la factura : " + e.getMessage() + " " + result);
            }
        }

        /**
         * Shows a modal dialog whose OK button only closes it.
         */
        private void showMessage(String msj) {
            new android.app.AlertDialog.Builder(context)
                    .setMessage(msj)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .show();
        }

        /**
         * Builds the local header with fixed condition "contado", state "G" and user "usuario1".
         * The amount is recomputed as the sum of both amounts over all lines, matching
         * montofactura in doInBackground; a null list gives 0.
         */
        private Boolean insertInvoice(List<SaleDetail> lista_numeros_a_insertar, String numfactu, String tiposorteoid, String nombrecliente, String fecha) {

            SaleHeader facturaenc = new SaleHeader();

            facturaenc.setSaleId(Integer.parseInt(numfactu));
            facturaenc.setDrawTypeId(Integer.parseInt(tiposorteoid));

            String estado = "contado";

            facturaenc.setCondition(estado);
            facturaenc.setClient(nombrecliente);
            facturaenc.setState("G");
            facturaenc.setDrawDate(fecha);
            String usuario = "usuario1";

            int montofactura = 0;

            facturaenc.setUser(usuario);

            if (lista_numeros_a_insertar != null) {

                for (SaleDetail itemnumero : lista_numeros_a_insertar) {

                    montofactura = montofactura + itemnumero.getAmount();
                    montofactura = montofactura + itemnumero.getRevenAmount();

                }
            }

            facturaenc.setAmount(montofactura);


            SalesDatabase ventadb;
            ventadb = SalesDatabase.getInstance(context);

            return ventadb.insertSaleHeader(facturaenc);

        }


        /**
         * Returns false if any single insert fails but keeps inserting the remaining lines; an
         * empty list returns true.
         */
        private boolean insertDetails(List<SaleDetail> numeros, String numfactu) {

            SalesDatabase ventadb;
            ventadb = SalesDatabase.getInstance(context);

            Boolean exito = true;

            // One SaleDetail is reused for every line; each insertSaleDetail call receives the
            // values set just before it.
            SaleDetail facturadet = new SaleDetail();
            facturadet.setSaleDetailId(Integer.parseInt(numfactu));

            for (SaleDetail itemnumero : numeros) {

                facturadet.setNumber(itemnumero.getNumber());
                facturadet.setAmount(itemnumero.getAmount());
                facturadet.setRevenAmount(itemnumero.getRevenAmount());

                if (!ventadb.insertSaleDetail(facturadet)) {

                    exito = false;

                }
            }

            return exito;
        }

    }

}

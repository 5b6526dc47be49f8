/*
 * Lists invoice receipts in a RecyclerView and runs each row's actions against the local SQLite
 * store, a remote REST service and a Bluetooth printer. Rows read from the static invoices list
 * and static context, which the constructor overwrites and the annul listeners also read by
 * position. Copy and send both run FetchInvoiceTask to download the invoice lines. Copy opens
 * CrearPapelito with them; send saves them as reprint header and detail rows with id 1, then
 * offers ImageTicketTask or PrintTicketTask, which both read those id 1 rows back. Annulling marks
 * the invoice 'N' locally first; VoidInvoiceTask then asks the server and writes 'G' back if it
 * refuses.
 */
package adapter;

import app.db.InvoiceHeader;
import app.db.ReprintSaleDetail;
import app.db.Receipt;
import app.db.SaleDetail;
import app.db.SalesDatabase;

import app.printer.BluetoothPrinter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.lorradex.numberpos.CrearPapelito;
import com.lorradex.numberpos.crea_papelito_img;
import com.lorradex.tiemposajonline.R;

import reports.AppSettings;
import reports.ClientCertificates;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every row action reads its receipt as invoices.get(position), so the list and the bound
 * positions must stay in step; after any change to the list, call refreshList so rows are rebound.
 */
public class InvoiceAdapter  extends RecyclerView.Adapter<InvoiceAdapter.InvoiceViewHolder> {

    /**
     * Static, so it is shared by every adapter instance and by AnnulConfirmListener; the most
     * recently constructed adapter decides which list all of them see.
     */
    static List<Receipt> invoices;
    AppSettings appSettings = new AppSettings();
    /**
     * Used for dialogs, database access and starting activities, and cast to Activity by
     * PrintTicketTask, so it must be an Activity for printing to work.
     */
    static Context context;
    /**
     * One printer object per adapter, reused by every PrintTicketTask this adapter starts.
     */
    BluetoothPrinter printer = new BluetoothPrinter();
    /**
     * English symbols make formatAmount use a comma as the grouping separator, whatever the device
     * locale.
     */
    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
    /**
     * Returns only the padding, never the word itself. For a word of length L no longer than
     * cantidad it returns cantidad - L + 1 spaces, because the loop bound is inclusive:
     * padSpaces("500", 6) gives 4 spaces and padSpaces("", 7) gives 8. Longer words always get two
     * spaces.
     */
    private String padSpaces(String palabra, int cantidad)
    {
        String espacio = "";
        if (palabra.length() <= cantidad) {
            for (int i = palabra.length(); i <= cantidad; i++) {
                espacio += " ";
            }
            return espacio;
        }
        else { return "  ";}
    }
    /**
     * Appends trailing spaces by exact length: 8 characters get 1, 10 get 3, 11 get 4, and any
     * other length is returned unchanged. Example: "500 X 05" has 8 characters and gets one space;
     * "1,000 X 05" has 10 and gets three.
     */
    private String padAmount(String monto)
    {
        String resultado = monto;
        if (monto.length()==8)
        {
            resultado += " ";
        }
        if (monto.length()==10)
        {
            resultado += "   ";
        }
        if (monto.length()==11)
        {
            resultado += "    ";
        }

        return resultado;
    }

    /**
     * The list reference is stored as given, so the caller's list and this adapter share the same
     * items. The empty ArrayList on the line before is replaced at once.
     */
    public InvoiceAdapter(Context context,List<Receipt> dbList)
    {
        this.invoices = new ArrayList<>();
        this.context = context;
        this.invoices = dbList;

    }

    /**
     * Looks up the row's views once so binding does not search the layout again.
     */
    public static class InvoiceViewHolder extends RecyclerView.ViewHolder
    {
        public TextView invoiceLabel;
        public TextView clientLabel;
        public TextView amountLabel;
        public Button copyButton;
        public Button conditionButton;
        public Button annulButton;
        public Button sendButton;
        public ImageView annulledIcon;
        public InvoiceViewHolder(View itemLayoutView)
        {
            super(itemLayoutView);
            invoiceLabel = itemLayoutView.findViewById(R.id.lbl_factu);
            clientLabel = itemLayoutView.findViewById(R.id.lbl_cliente);
            amountLabel = itemLayoutView.findViewById(R.id.lbl_monto);
            copyButton = itemLayoutView.findViewById(R.id.btn_copia);
            conditionButton = itemLayoutView.findViewById(R.id.btn_condicion);
            annulButton = itemLayoutView.findViewById(R.id.btn_anula);
            sendButton = itemLayoutView.findViewById(R.id.btn_enviar);
            annulledIcon = itemLayoutView.findViewById(R.id.img_anulado);
        }
    }

    @Override
    public InvoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflating with a null root means the row root's layout_* attributes are not resolved
        // against the RecyclerView.
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_recycler_facturas,null);
        return new InvoiceViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(InvoiceViewHolder holder, @SuppressLint("RecyclerView") final int position)
    {
        holder.invoiceLabel.setText(String.valueOf(invoices.get(position).getInvoiceClient()));
        holder.clientLabel.setText(String.valueOf(invoices.get(position).getDrawName()));
        holder.amountLabel.setText(String.valueOf(invoices.get(position).getAmount()));

        // State "N" means annulled: the icon shows and the annul button hides, so a row cannot be
        // annulled twice from the UI. Any other state shows the button.
        if (invoices.get(position).getState().equals("N"))
        {
            holder.annulledIcon.setVisibility(View.VISIBLE);
            holder.annulButton.setVisibility(View.INVISIBLE);
        }
        else {
            holder.annulledIcon.setVisibility(View.INVISIBLE);
            holder.annulButton.setVisibility(View.VISIBLE);
        }
        // The condition button always ends up GONE after binding; its text still follows the
        // current condition.
        holder.conditionButton.setText(invoices.get(position).getCondition());
        holder.conditionButton.setVisibility(View.GONE);
        // Copy flow: reads the three ids from configuration, then starts FetchInvoiceTask with
        // action "copiar". The task reads its arguments by index 0 to 7, so the order of this
        // array must not change.
        holder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String idfactura = invoices.get(position).getInvoiceId();
                String nombrecliente = invoices.get(position).getInvoiceClient();
                String fecha = invoices.get(position).getInvoiceClient();
                String idsorteo = invoices.get(position).getDrawId();
                SalesDatabase helper =SalesDatabase.getInstance(context);
                // ifnull puts 'No Configurado' in place of a null stored parameter, and that text
                // is then sent to the server as the id.
                String idclientenp = helper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='idclientenp'");
                String idbancanp = helper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='idbancanp'");
                String idpuestonp = helper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='idpuestonp'");
                FetchInvoiceTask task = new FetchInvoiceTask();
                String[] valores = {idclientenp,idbancanp,idpuestonp,idfactura,"copiar",idsorteo,nombrecliente,fecha};
                task.execute(valores);
                }
        });
        // A separate listener class holds this adapter and the position for the confirmation
        // dialog.
        holder.annulButton.setOnClickListener(new AnnulClickListener(this,position));
        // Toggles payment condition: "contado" becomes "credito", and any other value becomes
        // "contado".
        holder.conditionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(context)
                        .setMessage("el estado de la factura cambiara, está seguro?")
                        .setCancelable(false)
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                String idfactura = invoices.get(position).getInvoiceId();
                                String nueva_condicion;
                                if (invoices.get(position).getCondition().equals("contado")) {
                                    nueva_condicion="credito";
                                }
                                else
                                {
                                    nueva_condicion="contado";
                                }
                                // The database is written before the in-memory receipt, then the
                                // list is rebound so the button text follows.
                                updateCondition(idfactura,nueva_condicion);
                                invoices.get(position).setCondition(nueva_condicion);
                                refreshList();
                            }
                        })
                        .setNegativeButton("NO", null)
                        .show();

            }
        });

        // Send flow: same as copy, but with action "imprimir" and the receipt's date. The client
        // name has "Pend. " and the id appended with no separator, so client "Cliente" with id 42
        // becomes "ClientePend. 42".
        holder.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String idfactura = invoices.get(position).getInvoiceId();
                String idsorteo = invoices.get(position).getDrawId();
                String nombrecliente = invoices.get(position).getInvoiceClient()+"Pend. "+idfactura;
                String fecha = invoices.get(position).getDate();
                SalesDatabase helper =SalesDatabase.getInstance(context);
                String idclientenp = helper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='idclientenp'");
                String idbancanp = helper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='idbancanp'");
                String idpuestonp = helper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='idpuestonp'");
                FetchInvoiceTask task = new FetchInvoiceTask();
                String[] valores = {idclientenp,idbancanp,idpuestonp,idfactura,"imprimir",idsorteo,nombrecliente,fecha};
                task.execute(valores);

            }
        });
    }

    /**
     * Marks the invoice annulled locally before the server answers. The task is asynchronous, so
     * refreshList here runs while the request is still in flight, and VoidInvoiceTask later writes
     * 'G' back if the server refuses. idfactura is placed in the SQL without quotes, so it must be
     * numeric text.
     */
    final void annulInvoice(String idfactura,Integer position)
    {
        SalesDatabase helper = SalesDatabase.getInstance(context);
        helper.execute("update ventatiemposenc set estado='N' where id="+idfactura);
        String idclientenp = helper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='idclientenp'");
        String idbancanp = helper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='idbancanp'");
        String idpuestonp = helper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='idpuestonp'");
        // The position travels with the task so its failure path can reset the same in-memory
        // receipt.
        VoidInvoiceTask task = new VoidInvoiceTask(idclientenp,idbancanp,idpuestonp,idfactura,position);
        task.execute();
        refreshList();
    }

    /**
     * Writes the new condition for the invoice id. The caller only passes "contado" or "credito",
     * and it rebinds the list again after updating its in-memory receipt.
     */
    private void updateCondition(String idfactura,String nueva_condicion)
    {
        SalesDatabase helper = SalesDatabase.getInstance(context);
        helper.execute("update ventatiemposenc set condicion='"+nueva_condicion+"' where id="+idfactura);
        refreshList();
    }

    /**
     * Sized from the shared static list, so replacing that list from another adapter changes the
     * count here too.
     */
    @Override
    public int getItemCount() {
        return invoices.size();
    }

    /**
     * Groups thousands with commas: "1500" becomes "1,500" and "1234567" becomes "1,234,567". The
     * text must be a whole number in int range, or Integer.parseInt throws NumberFormatException.
     */
    private String formatAmount(String monto)
    {
        DecimalFormat formateador = new DecimalFormat("###,###",symbols);
        return formateador.format(Integer.parseInt(monto));
    }

    /**
     * Rebinds every row, which also rebuilds the click listeners with current positions.
     */
    public void refreshList()
    { notifyDataSetChanged(); }

    /**
     * Takes its values through the constructor, so it is started with execute() and no params.
     * doInBackground returns either the server body or an error text, and onPostExecute decides
     * from that text.
     */
    final class VoidInvoiceTask extends AsyncTask<String,String,String> {
        /**
         * Created together with the task; annulInvoice builds the task from a dialog click, so
         * this happens on the UI thread.
         */
        ProgressDialog dialog = new ProgressDialog(context);
        String clientId, bankId, puestoId, invoiceId;
        Integer position;
        public VoidInvoiceTask(String idclientenp, String idbancanp, String idpuestonp, String idfactura,Integer position)
        {
            clientId = idclientenp;
            bankId = idbancanp;
            puestoId = idpuestonp;
            invoiceId = idfactura;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            dialog.setTitle("         Validando Factura");
            dialog.setMessage("Revisando en la nube....");
            dialog.setIcon(R.drawable.procesar);
            dialog.setIndeterminate(false);
            // Not cancelable, so the user cannot leave the wait until onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String resultado = "";

            SalesDatabase helper = SalesDatabase.getInstance(context);

            JSONArray jsonarray = new JSONArray();
            String ords_nombre = helper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='ords_nombre'");
            // Endpoint = configured 'webservices' base + "/ords/" + configured ords_nombre +
            // "/api/anulafact".
            String URL_connect = helper.queryValue("Select parametros from configuracion where descripcion='webservices'")+"/ords/"+ords_nombre+"/api/anulafact";
            try
            {
                // Connect, write and read each time out after 40 seconds. A failed connection is
                // reported instead of retried, and TLS uses the socket factory from
                // ClientCertificates.
                OkHttpClient httpClient = new OkHttpClient()
                        .newBuilder()
                        .connectTimeout(40, TimeUnit.SECONDS)
                        .writeTimeout(40, TimeUnit.SECONDS)
                        .readTimeout(40, TimeUnit.SECONDS)
                        .sslSocketFactory(ClientCertificates.createSocketFactory(context))
                        .retryOnConnectionFailure(false)
                        .build();
                // The four ids are sent as form fields in a POST body.
                RequestBody formBody = new FormBody.Builder()
                        .add("id_cliente",clientId)
                        .add("id_banca",bankId)
                        .add("id_puesto",puestoId)
                        .add("id_factura",invoiceId)
                        .build();

                Request request = new Request.Builder()
                        .url(URL_connect)
                        .post(formBody)
                        .build();

                Response response = httpClient.newCall(request).execute();

                // Any 2xx status (its text starts with "2") returns the raw body; otherwise the
                // text becomes "Error a: " + code + "-" + reason.
                if (String.valueOf(response.code()).startsWith("2"))
                {
                    resultado = response.body().string();
                }
                else { resultado = "Error a: "+String.valueOf(response.code())+"-"+response.message();}
            }

            catch (Throwable t)
            {
                resultado += "Error en el envio de datos! \n Intente nuevamente 03 "+t.getMessage();
            }


            return resultado;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // A result that contains "success" is parsed as JSON. Only success containing "true"
            // together with a message containing "Anulado correctamente" keeps state 'N'. Any
            // other answer, including error texts, writes 'G' to the database and the in-memory
            // receipt and rebinds.
            try
            {
                dialog.dismiss();
                SalesDatabase helper = SalesDatabase.getInstance(context);

                if (result.contains("success"))
                {
                    // If the text holds "success" but is not a JSON object with both keys,
                    // JSONException goes to the catch below, which only shows a message, so the
                    // local state stays 'N'.
                    JSONObject jsonObject = new JSONObject(result);
                    String success = jsonObject.getString("success");
                    String message = jsonObject.getString("message");
                    if (success.contains("true") && message.contains("Anulado correctamente")) {
                        // Writes 'N' again although annulInvoice already set it, so the database
                        // holds 'N' whatever happened in between.
                        helper.execute("update ventatiemposenc set estado='N' where id="+invoiceId);
                        showMessage("La Factura fue Eliminada.");

                    } else {
                        showMessage("La factura no pudo ser anulada: "+message);
                        helper.execute("update ventatiemposenc set estado='G' where id="+invoiceId);
                        // Restores the in-memory receipt so the annul button shows again after the
                        // refresh.
                        invoices.get(position).setState("G");
                        refreshList();
                    }
                }
                else
                {
                    showMessage("La factura no pudo ser anulada: "+result);
                    helper.execute("update ventatiemposenc set estado='G' where id="+invoiceId);
                    invoices.get(position).setState("G");
                    refreshList();
                }

            }
            catch (JSONException e)
            {
                showMessage("Error al eliminar" + e.getMessage());
            }
        }

        /**
         * Non-cancelable notice whose OK button just closes it.
         */
        private void showMessage(String msj)
        {
            new AlertDialog.Builder(context)
                    .setMessage(msj)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            return;
                        }
                    })
                    .show();
        }

    }

    /**
     * Expects eight String params in a fixed order and keeps them in fields, because onPostExecute
     * and the dialog buttons need them after the download ends.
     */
    final class FetchInvoiceTask extends AsyncTask<String,String,String>
    {
        ProgressDialog dialog = new ProgressDialog(context);
        String clientId, bankId, puestoId,invoiceId,action,sorteoId,clientName,date;
        @Override
        protected void onPreExecute() {
            dialog.setTitle("         Consultando");
            dialog.setMessage("Trayendo datos de la nube...");
            dialog.setIcon(R.drawable.procesar);
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            clientId = params[0];
            bankId = params[1];
            puestoId = params[2];
            invoiceId = params[3];
            action = params[4];
            sorteoId = params [5];
            clientName = params[6];
            date = params[7];
            String resultado = "";

            SalesDatabase helper = SalesDatabase.getInstance(context);

            JSONArray jsonarray = new JSONArray();
            String ords_nombre = helper.queryValue("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='ords_nombre'");
            // Ids are concatenated into the query string as they are, and limit=500 is sent with
            // them; the server's JSON is expected to carry an "items" array.
            String URL_connect = helper.queryValue("Select parametros from configuracion where descripcion='webservices'")+"/ords/"+ords_nombre+"/api/consventasdet?id_cliente="+clientId+"&id_banca="+bankId+"&id_puesto="+puestoId+"&id_factura="+invoiceId+"&limit=500";
            try
            {
                // Same client settings as the annul request: 40-second timeouts, no retry, and the
                // ClientCertificates socket factory.
                OkHttpClient httpClient = new OkHttpClient()
                        .newBuilder()
                        .connectTimeout(40, TimeUnit.SECONDS)
                        .writeTimeout(40, TimeUnit.SECONDS)
                        .readTimeout(40, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(false)
                        .sslSocketFactory(ClientCertificates.createSocketFactory(context))
                        .build();
                Request request = new Request.Builder()
                        .url(URL_connect)
                        .get()
                        .build();

                Response response = httpClient.newCall(request).execute();

                // Reading the body can fail on its own; that failure becomes a "Sin Conexión a
                // Internet" text rather than reaching the outer Throwable catch.
                try
                {
                    if (String.valueOf(response.code()).startsWith("2"))
                    {
                        resultado += response.body().string();
                    }
                    else { resultado = String.valueOf(response.code())+" error "+response.message();}

                }
                catch (Exception e)
                {
                    resultado = "Sin Conexión a Internet"+e.getMessage();
                }



            }
            catch (Throwable t)
            {
                resultado += "Error en el envio de datos! \n Intente nuevamente 03 "+t.getMessage();
            }


            return resultado;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Error texts from doInBackground are not JSON, so they land in the JSONException
            // catch and are shown with the raw result appended.
            dialog.dismiss();
            try {
                JSONObject jsonobject = new JSONObject(result);
                JSONArray itemsArray = jsonobject.getJSONArray("items");

                // An empty "items" array stops here with a message, and nothing is written or
                // opened.
                if (itemsArray.length()> 0) {
                SalesDatabase helper = SalesDatabase.getInstance(context);
                // The outer ifnull turns a draw id with no tipossorteo row into 'N', so unknown
                // draws are treated as not reventado.
                String es_reventado = helper.queryValue("select  ifnull((Select es_reventado from tipossorteo where id="+sorteoId+"),'N') ");
                List<SaleDetail> lista_numeros_a_insertar = new ArrayList<SaleDetail>();
                ArrayList<String> numeros = new ArrayList<String>();
                SaleDetail detalle;
                for (int i = 0; i < itemsArray.length(); i++)
                {
                    // Each item must have numero01, monto01 and monto02, or getString throws
                    // JSONException.
                    JSONObject item = itemsArray.getJSONObject(i);
                    String numero01 = item.getString("numero01").toString();
                    String monto01 = item.getString("monto01").toString();
                    String monto02 = item.getString("monto02").toString();
                    // One-digit numbers get a leading zero, so "5" becomes "05" for display.
                    // parseInt still turns "05" back into 5 for storage.
                    if (numero01.length() == 1) {
                        numero01 = "0" + numero01;
                    }
                    // Builds the display strings for CrearPapelito: "500X05" normally, or
                    // "500,100X05" when the draw is reventado.
                    if (es_reventado.equals("N")) {
                        numeros.add(monto01 + "X" + numero01);
                    }
                    else {
                        numeros.add(monto01 + "," + monto02 + "X" + numero01);
                    }

                    detalle = new SaleDetail();
                    detalle.setNumber(Integer.parseInt(numero01));
                    // Amounts must be whole-number text; NumberFormatException is not a
                    // JSONException, so the catch below does not handle it.
                    detalle.setAmount(Integer.parseInt(monto01));
                    detalle.setRevenAmount(Integer.parseInt(monto02));
                    lista_numeros_a_insertar.add(detalle);

                }
                    // The draw name is looked up once and shared by both actions.
                    String nombresorteo = helper.queryValue("Select  ifnull(descripcion,'No Configurado')  from tipossorteo where id='"+sorteoId+"'");

                    if (action.equals("imprimir")) {
                        // Because of &&, detail rows are written only if the header insert
                        // succeeds. Both write the id 1 reprint rows that ImageTicketTask and
                        // PrintTicketTask read.
                        if (insertInvoice(lista_numeros_a_insertar,sorteoId,clientName,date) && insertDetails(lista_numeros_a_insertar)) {
                            // Positive button builds the image ticket and negative button prints.
                            // Both get the same five values in the order the tasks read them:
                            // invoice id, draw id, draw name, date, client.
                            new AlertDialog.Builder(context)
                                    .setMessage("Que Desea Hacer?")
                                    .setCancelable(false)
                                    .setPositiveButton("Generar Imagen", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                            ImageTicketTask imagen_qr_task = new ImageTicketTask();
                                            String[] valores_fac = {invoiceId, sorteoId, nombresorteo, date, clientName};
                                            imagen_qr_task.execute(valores_fac);

                                        }
                                    })
                                    .setNegativeButton("Imprimir", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            PrintTicketTask print_task = new PrintTicketTask(); //busca la impresora y la conecta
                                            String[] valores_fac = {invoiceId, sorteoId, nombresorteo, date, clientName};
                                            print_task.execute(valores_fac);
                                        }
                                    })
                                    .show();


                        } else {
                            showMessage("Hubo un error en la insercion de la factura");
                        }
                    }
                    // Copy only opens CrearPapelito with the formatted numbers and writes nothing
                    // to the reprint tables.
                    if (action.equals("copiar")) {
                        Intent detalle_Factura = new Intent(context, CrearPapelito.class);
                        detalle_Factura.putStringArrayListExtra("numeros", numeros);
                        detalle_Factura.putExtra("cliente", clientName);
                        // The activity gets the draw as "id-name", for example "3-" followed by
                        // the draw's description.
                        detalle_Factura.putExtra("sorteo", sorteoId+"-"+nombresorteo);
                        context.startActivity(detalle_Factura);
                    }
                }
                else {
                    showMessage("Error al traer datos de la factura,no se encontraron líneas");
                }


            }
            catch (JSONException e)
            {
                showMessage("Error al traer datos de la factura : "+e.getMessage()+" "+result);
            }
        }

        private void showMessage(String msj)
        {
            new AlertDialog.Builder(context)
                    .setMessage(msj)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            return;
                        }
                    })
                    .show();
        }

        /**
         * Empties both reprint tables first, so only one reprint invoice exists at a time, always
         * with id 1, which is the id the ticket tasks query. The total adds each line's amount and
         * reventado amount: lines (500, 0) and (1000, 200) give 1700. tiposorteoid must be numeric
         * text for parseInt.
         */
        private Boolean insertInvoice(List<SaleDetail> lista_numeros_a_insertar,String tiposorteoid,String nombrecliente,String fecha)
        {
            SalesDatabase helper = SalesDatabase.getInstance(context);
            helper.execute("delete from ventatiemposenc_reimpre");
            helper.execute("delete from ventatiemposdet_reimpre");
            int montofactura = 0;
            InvoiceHeader facturaenc = new InvoiceHeader();
            // Fixed id 1 ties this header to the detail rows, which also use sale detail id 1.
            facturaenc.setId(1);
            facturaenc.setDrawTypeId(Integer.parseInt(tiposorteoid));
            String estado = "contado";
            facturaenc.setCondition(estado); //condicion
            facturaenc.setClient(nombrecliente);
            facturaenc.setState("G");
            facturaenc.setDate(fecha);
            facturaenc.setUser("demo_user");

            if (lista_numeros_a_insertar != null)
            {

                for (SaleDetail itemnumero: lista_numeros_a_insertar)
                {
                    montofactura += itemnumero.getAmount();
                    montofactura += itemnumero.getRevenAmount();
                }

            }
            facturaenc.setTotalAmount(montofactura); //montototal
            return helper.insertReprintHeader(facturaenc);

        }

        /**
         * A single ReprintSaleDetail is reused and overwritten for every line. A failed insert
         * makes the result false but does not stop the loop, so the remaining lines are still
         * inserted.
         */
        private boolean insertDetails(List<SaleDetail> lista_numeros_a_insertar)
        {
            SalesDatabase helper = SalesDatabase.getInstance(context);
            ReprintSaleDetail facturadet ;
            Boolean exito = true;
            facturadet = new ReprintSaleDetail();
            facturadet.setSaleDetailId(1);
            for (SaleDetail itemnumero: lista_numeros_a_insertar)
            {
                facturadet.setNumber(itemnumero.getNumber());
                facturadet.setAmount(itemnumero.getAmount());
                facturadet.setRevenAmount(itemnumero.getRevenAmount());
                if (!helper.insertReprintDetail(facturadet))
                {
                    exito = false;
                }
            }
            return exito;
        }

    } //FIN FETCHINVOICETASK


    /**
     * Builds three text blocks (header, numbers, details) from the id 1 reprint rows and
     * configuration, then opens crea_papelito_img with them. Only Strings are passed between
     * doInBackground and onPostExecute through these fields.
     */
    final class ImageTicketTask extends AsyncTask<String,String,String>
    {
        ProgressDialog dialog = new ProgressDialog(context);
        String papelito,sorteoId,sorteoName,date,client;
        String header = "",numbers = "",details = "";
        @Override
        protected void onPreExecute() {
            dialog.setTitle("         Creando QR. ");
            dialog.setMessage("Enviando datos de QR....");
            dialog.setIcon(R.mipmap.imprimir);
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            papelito = params[0];
            sorteoId = params[1];
            sorteoName = params[2];
            date = params[3]; //fecha
            client = params[4];
            SalesDatabase helper = SalesDatabase.getInstance(context);
            // Column order is amount, number, reventado amount, which is why getString(0) is the
            // amount in the loops below.
            Cursor numerosymontos = helper.query("Select monto,numero,montoreven from ventatiemposdet_reimpre where id=1");
            // One row per distinct amount with how many lines use it: amounts 500, 500, 1000 give
            // (500, 2) and (1000, 1). The tab at the start of the second string keeps "tipo" and
            // "where" apart.
            Cursor montossjugados = helper.query("select distinct(det.monto),count(*) conteo from ventatiemposenc_reimpre enc,ventatiemposdet_reimpre det, tipossorteo tipo"+
                    "	where enc.id=det.id and enc.tiposorteo=tipo.id and  enc.id=1 group by det.monto");

            // Grouping by amount is off unless the stored parameter is exactly "si"; a null
            // parameter reads as 'no'.
            String agrupa_nums = helper.queryValue("select ifnull(parametros,'no') valor from configuracion where descripcion='agrupa_nums'");
            String es_reventado = helper.queryValue("Select  es_reventado from tipossorteo where id=(select tiposorteo from ventatiemposenc_reimpre where id=1)");
            String juega_triplex = helper.queryValue("Select  juega_triplex from tipossorteo where id=(select tiposorteo from ventatiemposenc_reimpre where id=1)");
            String retornosegundo,retornotercero,retornocuarto;
            String fechacreacionfactu = helper.queryValue("Select  tstamp as fechadesorteo  from ventatiemposenc_reimpre where id=1");
            String montofactu = helper.queryValue("Select sum(monto)+sum(montoreven) monto from ventatiemposdet_reimpre where id=1");
            String Nuevalinea;
            String negocio = helper.queryValue("Select  parametros  from configuracion where descripcion='negocio'");
            String telefono = helper.queryValue("Select  parametros  from configuracion where descripcion='telefono'");
            // Maps the reprint header state to a suffix after the papelito number: 'N' shows
            // "(Anulada)", while 'V' and 'G' show nothing.
            String estado_fac = helper.queryValue("Select  case when estado='V' then '' when estado='G' then '' when estado='N' then '(Anulada)' when estado='G' then 'G' else 'error' end from  ventatiemposenc_reimpre where id=1");
            String retorno = helper.queryValue("Select tipo.retorno from ventatiemposenc_reimpre enc ,tipossorteo tipo where enc.tiposorteo=tipo.id and enc.id=1");
            String nuevalinea = helper.queryValue("Select  parametros  from configuracion where descripcion='nuevalinea'");
            retornosegundo = helper.queryValue("Select tipo.retornosegundo from ventatiemposenc_reimpre enc ,tipossorteo tipo where enc.tiposorteo=tipo.id and enc.id=1");
            retornotercero = helper.queryValue("Select tipo.retornotercero from ventatiemposenc_reimpre enc ,tipossorteo tipo where enc.tiposorteo=tipo.id and enc.id=1");
            retornocuarto = helper.queryValue("Select tipo.retornocuarto from ventatiemposenc_reimpre enc ,tipossorteo tipo where enc.tiposorteo=tipo.id and enc.id=1");
            String mensaje_impresion = helper.queryValue("select ifnull(parametros,'No configurado') valor from configuracion where descripcion='msj_impre'");

            // Lines end in "\r" unless the 'nuevalinea' parameter is exactly "nueva", in which
            // case they end in "\n".
            Nuevalinea = "\r";
            if (nuevalinea.equals("nueva")) {
                Nuevalinea ="\n";
            }
            header += negocio+Nuevalinea;
            // The phone line is left out when the stored phone is empty.
            if (!telefono.equals(""))
            {
                header += "Tel.:"+telefono+Nuevalinea;

            }
            header += "PAPELITO: " + papelito+estado_fac+Nuevalinea;
            header += "SORTEO: " + sorteoId + "-" +sorteoName+Nuevalinea;
            header += "FECHA: " + date + Nuevalinea;
            header += "REIMPRESION"+ Nuevalinea;
            // j is the 1-based index of a number within the current amount group and is reset to 1
            // for each amount.
            int i=0,j=1;



                // Grouped layout is used only when grouping is on and the draw is not reventado;
                // otherwise each line is printed on its own.
                if (agrupa_nums.equals("si") && es_reventado.equals("N")) {

                    //Imprimir Agrupados
                    if (montossjugados.moveToFirst())
                    {
                       do {
                           String monto = montossjugados.getString(0);
                           String cant_nums = montossjugados.getString(1);
                           // The group line starts with the formatted amount. The first match then
                           // adds padding and the number, and later matches join with "x".
                           String montosynum = formatAmount(monto);
                           // TODO : por que hace un while de numeros por monto
                           if (numerosymontos.moveToFirst()) {
                               do {
                                   String montojugado = numerosymontos.getString(0);
                                   String numerojugado = numerosymontos.getString(1);

                                   if (numerojugado.length()==1)
                                   {
                                       numerojugado = "0" + numerojugado;
                                   }
                                   // Amounts are compared as cursor text, so the grouped amount
                                   // and the line amount must have the same text form to match.
                                   if (monto.equals(montojugado)) {

                                       // Three numbers per printed line. Amount 500 with numbers
                                       // 05, 07, 09, 11 (count 4) gives "500    05x07x09", then a
                                       // new line of 7 spaces followed by "11".
                                       if (j == 1) {
                                           montosynum += padSpaces(formatAmount(monto), 6) + "";

                                           montosynum += numerojugado;

                                       } else {
                                           if ((j - 1) % 3 == 0) {
                                               montosynum += numerojugado;
                                           } else {
                                               montosynum += "x" + numerojugado;
                                           }


                                       }
                                       // The j < count check stops a line break after the last
                                       // number when the group size is a multiple of three.
                                       if (j % 3 == 0  && j < Integer.parseInt(cant_nums)) {
                                           montosynum += Nuevalinea + padSpaces("", 6);
                                       }
                                       j++;

                                   }
                               } while (numerosymontos.moveToNext());
                               j=1;
                               numbers +=montosynum + Nuevalinea;

                               i+=1;
                           }

                        }while (montossjugados.moveToNext());

                        montossjugados.close();numerosymontos.close();
                    }
                }
                else {
                    //Si no Juega Agrupado
                    if (numerosymontos.moveToFirst()) {
                        do {
                            String monto = numerosymontos.getString(0);
                            String numero = numerosymontos.getString(1);
                            String montoreven = numerosymontos.getString(2);
                            if (numero.length()==1)
                            {
                                numero = "0" + numero;
                            }
                            numbers +=padAmount( formatAmount(monto) + " X " + numero) + Nuevalinea;
                            if (montoreven.equals("0")) {
                            } else {
                                numbers +="Reventado: " + montoreven +"\n";
                                numbers +="****\n";
                            }
                        } while (numerosymontos.moveToNext());
                        numerosymontos.close();
                    }
                }
                montossjugados.close();numerosymontos.close();
                // Total is the SQL sum of amount plus reventado for id 1, formatted with commas.
                numbers +=(Nuevalinea + "TOTAL: " + formatAmount(montofactu)+ Nuevalinea);

                details +=("CLIENTE: " + client + Nuevalinea);
                details +=(fechacreacionfactu + Nuevalinea);
                // Always states the first-place return. Triplex draws add the second, third and
                // fourth returns, labelled x2, x3 and x5, each only when its text is not exactly
                // "0".
                details +=("*Pagamos "+ retorno + " al 1ro");
                if (juega_triplex.equals("S")) {
                    if (!retornosegundo.equals("0")) {
                        details +=(", "+ retornosegundo + " x2");
                    }
                    if (!retornotercero.equals("0")) {
                        details +=(", "+ retornotercero + " x3");
                    }
                    if (!retornocuarto.equals("0")) {
                        details +=(", "+ retornocuarto + " x5");
                    }
                }
                details +=(" " + Nuevalinea);
                details +=("LuckyPosv58" + Nuevalinea);
                details +=(mensaje_impresion + Nuevalinea);
                details +=(" " + Nuevalinea);

            // Every path through this method that finishes returns "ok".
            return "ok";

        }

        @Override
        protected void onPostExecute(String result)
        {
            dialog.dismiss();
            // Logs the task result at error level whatever it is.
            Log.e("onPostExecute=", ""+result);
            if (result.equals("ok")) {

                // Passes the three text blocks plus draw id, date, and client name joined directly
                // to the papelito number.
                Intent intento = new Intent(context, crea_papelito_img.class);
                intento.putExtra("encabezado", header);
                intento.putExtra("nums1", numbers);
                intento.putExtra("detalle", details);
                intento.putExtra("tipo_sorteo", sorteoId);
                intento.putExtra("fecha_sorteo", date);
                intento.putExtra("cliente_sorteo", client+papelito);
                context.startActivity(intento);

            }


            showResult(result);
        }

        /**
         * Maps result codes to toasts. "ok" gives the success toast, and codes containing
         * "error_ef" also show the full result text.
         */
        private void showResult(String Resultado)
        {
            if (Resultado.equals("ok"))
            {   Toast.makeText(context, "Impresion Realizada Exitosamente.", Toast.LENGTH_LONG).show();
            }
            if (Resultado.equals("error_db"))
            {   Toast.makeText(context, "Error al Insertar en Base de Datos.", Toast.LENGTH_LONG).show();
            }
            if (Resultado.equals("error_ei"))
            {   Toast.makeText(context, "No se Encuentra la Impresora.", Toast.LENGTH_LONG).show();
            }
            if (Resultado.equals("error_ba"))
            {   Toast.makeText(context, "Debe de Encender el Bluetooth y/o configurar una Impresora Disponible", Toast.LENGTH_LONG).show();
            }
            if (Resultado.contains("error_ef"))
            {   Toast.makeText(context, "Error en Facturacion."+Resultado, Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Selects a paired Bluetooth printer, connects, builds the ticket text from the id 1 reprint
     * rows and configuration, draws a QR code, prints one or two copies and disconnects. Returns
     * "error_ba" if no device is selected, "error_ei" if the connection fails, "error_ef" on any
     * exception (with its message kept in errorMessage) and "ok" otherwise.
     */
    final class PrintTicketTask extends AsyncTask<String,String,String>
    {
        ProgressDialog dialog = new ProgressDialog(context);
        String papelito,sorteoName,date,errorMessage = "";
        @Override
        protected void onPreExecute() {
            dialog.setTitle("         Imprimiendo");
            dialog.setMessage("Enviando datos a Impresora....");
            dialog.setIcon(R.mipmap.imprimir);
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            papelito = params[0];
            String sorteoId = params[1];
            sorteoName = params[2];
            date = params[3];
            String clientNameText = params[4];

            try {
                // context must be an Activity; a ClassCastException here is caught below and
                // reported as "error_ef".
                if (printer.selectPairedDevice((Activity) context)) {

                    if (printer.connect((Activity) context)) {

                        SalesDatabase helper = SalesDatabase.getInstance(context);
                        // Two cursors read the same lines: the first drives the amount grouping
                        // and reventado check, and the second, with only amount and number, feeds
                        // the QR text.
                        Cursor numerosymontos = helper.query("Select monto,numero,montoreven from ventatiemposdet_reimpre where id=1");
                        Cursor numerosymontos2 = helper.query("Select monto,numero from ventatiemposdet_reimpre where id=1");

                        Cursor montossjugados = helper.query("select distinct(det.monto),count(*) conteo from ventatiemposenc_reimpre enc,ventatiemposdet_reimpre det, tipossorteo tipo"+
                                "	where enc.id=det.id and enc.tiposorteo=tipo.id and  enc.id=1 group by det.monto");

                        String agrupa_nums = helper.queryValue("select ifnull(parametros,'no') valor from configuracion where descripcion='agrupa_nums'");
                        // "58mm" selects the narrow indentation below; any other value, including
                        // 'No Configurado', uses the wider one.
                        String tipo_impre_predet = helper.queryValue("select ifnull(parametros,'No Configurado') from configuracion where descripcion='tipo_impresora'");
                        String negocio = helper.queryValue("Select  parametros  from configuracion where descripcion='negocio'").trim();
                        String telefono = helper.queryValue("Select  parametros  from configuracion where descripcion='telefono'").trim();
                        String fechacreacionfactu = helper.queryValue("Select  strftime('%d-%m-%Y',fechadesorteo) as fechadesorteo  from ventatiemposenc_reimpre where id=1");
                        fechacreacionfactu = helper.queryValue("Select  tstamp as fechadesorteo  from ventatiemposenc_reimpre where id=1");
                        String clientefactu = helper.queryValue("Select cliente from ventatiemposenc_reimpre where id=1");
                        // Amount and reventado totals are summed separately so the reventado
                        // subtotal lines can be printed. Both are parsed with Integer.parseInt
                        // further down.
                        String montofactu = helper.queryValue("Select sum(monto) monto from ventatiemposdet_reimpre where id=1");
                        String montofactureven = helper.queryValue("Select sum(montoreven) monto from ventatiemposdet_reimpre where id=1");
                        String nombresorteo = helper.queryValue("Select tipo.descripcion from ventatiemposenc_reimpre enc ,tipossorteo tipo where enc.tiposorteo=tipo.id and enc.id=1");
                        String codsorteo = helper.queryValue("Select tipo.id from ventatiemposenc_reimpre enc ,tipossorteo tipo where enc.tiposorteo=tipo.id and enc.id=1");
                        String Nuevalinea;
                        String cantidadImpresiones = helper.queryValue("Select  parametros  from configuracion where descripcion='unaodosfacturas'");
                        String es_reventado;
                        String juega_triplex, retornosegundo, retornotercero, retornocuarto, DatosTiketAImprimir;
                        retornocuarto = "";
                        es_reventado = helper.queryValue("Select  es_reventado from tipossorteo where id=(select tiposorteo from ventatiemposenc_reimpre where id=1)");
                        juega_triplex = helper.queryValue("Select  juega_triplex from tipossorteo where id=(select tiposorteo from ventatiemposenc_reimpre where id=1)");
                        String retorno = helper.queryValue("Select tipo.retorno from ventatiemposenc_reimpre enc ,tipossorteo tipo where enc.tiposorteo=tipo.id and enc.id=1");
                        retornosegundo = helper.queryValue("Select tipo.retornosegundo from ventatiemposenc_reimpre enc ,tipossorteo tipo where enc.tiposorteo=tipo.id and enc.id=1");
                        retornotercero = helper.queryValue("Select tipo.retornotercero from ventatiemposenc_reimpre enc ,tipossorteo tipo where enc.tiposorteo=tipo.id and enc.id=1");
                        retornocuarto = helper.queryValue("Select tipo.retornocuarto from ventatiemposenc_reimpre enc ,tipossorteo tipo where enc.tiposorteo=tipo.id and enc.id=1");
                        String mensaje_impresion = helper.queryValue("select ifnull(parametros,'No configurado') valor from configuracion where descripcion='msj_impre'");
                        String sorteo = helper.queryValue("Select tiposorteo from ventatiemposenc_reimpre where id=1");
                        String imprime_QR = helper.queryValue("Select  parametros  from configuracion where descripcion='imprimeqr'");

                        // Compared as text with "14" and "30" below; any other value falls to the
                        // three-per-line layout. ifnull gives '30' when no row matches.
                        String tipo_tamanio_nums = helper.queryValue("select ifnull(sum(parametros),'30') valor from configuracion where descripcion='tamanio_impre_nums'");

                        // Any value other than "nueva" makes lines end in "\r".
                        Nuevalinea = helper.queryValue("Select  parametros  from configuracion where descripcion='nuevalinea'");
                        if (Nuevalinea.equals("nueva")) {
                            Nuevalinea ="\n";
                        }else {
                            Nuevalinea ="\r";
                        }

                        String resultado_nums = "";
                        // QR payload is the client, the draw id, then one "amountXnumber" per
                        // line, each separated by '\n', for example client, "3", "500X05".
                        resultado_nums = clientefactu +'\n'+sorteo+'\n';
                        if (numerosymontos2.moveToFirst()) {
                            do {
                                String monto = numerosymontos2.getString(0);
                                String numero = numerosymontos2.getString(1);
                                if (numero.length()==1)
                                {
                                    numero = "0" + numero;
                                }
                                resultado_nums = resultado_nums + monto +'X'+numero+'\n';
                            } while (numerosymontos2.moveToNext());        numerosymontos2.close();
                        }
                        // The ticket is split into business, opening, numbers and closing blocks
                        // because the printer methods take them as separate arguments.
                        String DatosAEnviarBT_negocio  = "";
                        String DatosAEnviarBT_inicio = "";
                        String DatosAEnviarBT_fin = "";
                        DatosAEnviarBT_negocio  += negocio+Nuevalinea;
                        if (!telefono.equals(""))
                            {
                                DatosAEnviarBT_negocio += "Tel.:"+telefono+Nuevalinea;
                            }
                        DatosAEnviarBT_inicio += "PAPELITO: " + papelito + Nuevalinea;
                            DatosAEnviarBT_inicio += "SORTEO: " + codsorteo + "-" +sorteoName+Nuevalinea;
                            DatosAEnviarBT_inicio += "FECHA: " + date + Nuevalinea;
                        String DatosAEnviarBT2_numeros= "";


                        // Column heading follows the draw type: amount then number, or number,
                        // amount and reventado.
                        if (es_reventado.equals("N")) {
                            DatosAEnviarBT2_numeros="Monto  Num"+Nuevalinea;
                        }else{
                            DatosAEnviarBT2_numeros="Num  Monto Reven"+Nuevalinea;
                        }
                        int i=0,j=1;
                        String montosynum = "";

                        // Scans all lines for any reventado amount above zero; each value must be
                        // whole-number text for parseInt.
                        boolean hay_reven = false;
                            if (numerosymontos.moveToFirst()) {
                                do {
                                    String montoreventadoo = numerosymontos.getString(2);
                                    if (Integer.parseInt(montoreventadoo) > 0) {
                                        hay_reven = true;
                                    }
                                } while (numerosymontos.moveToNext());
                            }
                            // Agrupa los numeros por monto, o los lista uno por uno
                            if (agrupa_nums.equals("si") && (es_reventado.equals("N") || hay_reven == false)) {
                                    // Numbers per printed line: "14" gives 8, "30" gives 6, and
                                    // anything else gives 3.
                                    if (tipo_tamanio_nums.equals("14")) {

                                        if (montossjugados.moveToFirst()) {

                                        do {
                                            String monto = montossjugados.getString(0);
                                            String cant_nums = montossjugados.getString(1);
                                            // The prefix width matches the continuation indent. On
                                            // 58mm, "500" + 3 spaces + "X " is 8 characters, the
                                            // same as padSpaces("", 7). Otherwise 4 spaces + "500"
                                            // + 4 spaces + "X " is 13, the same as padSpaces("",
                                            // 12). Amounts up to five characters keep this
                                            // alignment.
                                            if (j == 1)
                                            {
                                                if (tipo_impre_predet.equals("58mm")){
                                                    montosynum = formatAmount(monto) + padSpaces(formatAmount(monto), 5) + "X ";
                                                }else {
                                                    montosynum = "    " + formatAmount(monto) + padSpaces(formatAmount(monto), 6) + "X ";
                                                }
                                            }
                                            if (numerosymontos.moveToFirst()) {
                                                do {
                                                    String montojugado = numerosymontos.getString(0);
                                                    String numerojugado = numerosymontos.getString(1);

                                                    if (numerojugado.length()==1)
                                                        {
                                                            numerojugado = "0" + numerojugado;
                                                        }
                                                    if (monto.equals(montojugado)) {

                                                        // The first number of each printed line has no
                                                        // leading "x"; later ones are joined with "x".
                                                        if ((j - 1) % 8 == 0) {
                                                            montosynum += numerojugado;
                                                        } else {
                                                            montosynum += "x" + numerojugado;

                                                        }
                                                        // A break is added after every eighth number unless
                                                        // it was the group's last, and the next line is
                                                        // indented to sit under the first number.
                                                        if (j % 8 == 0 && j < Integer.parseInt(cant_nums)) {
                                                            montosynum += Nuevalinea;

                                                            if (tipo_impre_predet.equals("58mm")) {
                                                                montosynum += padSpaces("", 7);
                                                            } else {
                                                                montosynum += padSpaces("", 12);
                                                            }
                                                        }
                                                        j++;

                                                    }
                                                } while (numerosymontos.moveToNext());
                                                // Resetting j makes the next amount start a fresh
                                                // prefix through the j == 1 check.
                                                j=1;
                                                DatosAEnviarBT2_numeros +=montosynum + Nuevalinea;

                                                i+=1;
                                            }

                                        }while (montossjugados.moveToNext());

                                        montossjugados.close();numerosymontos.close();
                                        }
                                    } else if (tipo_tamanio_nums.equals("30")) {

                                        if (montossjugados.moveToFirst()) {

                                            do {
                                                String monto = montossjugados.getString(0);
                                                String cant_nums = montossjugados.getString(1);
                                                if (j == 1) {
                                                    if (tipo_impre_predet.equals("58mm")) {
                                                        montosynum = formatAmount(monto) + padSpaces(formatAmount(monto), 5) + "X ";
                                                    } else {
                                                        montosynum = "    " + formatAmount(monto) + padSpaces(formatAmount(monto), 6) + "X ";
                                                    }
                                                }
                                                if (numerosymontos.moveToFirst()) {
                                                    do {
                                                        String montojugado = numerosymontos.getString(0);
                                                        String numerojugado = numerosymontos.getString(1);
                                                        if (numerojugado.length()==1)
                                                        {
                                                            numerojugado = "0" + numerojugado;
                                                        }

                                                        if (monto.equals(montojugado)) {

                                                            // Same as the 14 layout but with six numbers per
                                                            // line.
                                                            if ((j - 1) % 6 == 0) {
                                                                montosynum += numerojugado;
                                                            } else {
                                                                montosynum += "x" + numerojugado;
                                                            }
                                                            if (j % 6 == 0 && j < Integer.parseInt(cant_nums)) {
                                                                montosynum += Nuevalinea;

                                                                if (tipo_impre_predet.equals("58mm")) {
                                                                    montosynum += padSpaces("", 7);
                                                                } else {
                                                                    montosynum += padSpaces("", 12);
                                                                }
                                                            }
                                                            j++;

                                                        }
                                                    } while (numerosymontos.moveToNext());
                                                    j=1;
                                                    DatosAEnviarBT2_numeros +=montosynum + Nuevalinea;

                                                    i+=1;
                                                }

                                            }while (montossjugados.moveToNext());

                                            montossjugados.close();numerosymontos.close();
                                        }
                                    }else {

                                        if (montossjugados.moveToFirst()) {

                                            do {
                                                String monto = montossjugados.getString(0);
                                                String cant_nums = montossjugados.getString(1);
                                                if (j == 1) {
                                                    if (tipo_impre_predet.equals("58mm")) {
                                                        montosynum = formatAmount(monto) + padSpaces(formatAmount(monto), 5) + "X ";
                                                    } else {
                                                        montosynum = "    " + formatAmount(monto) + padSpaces(formatAmount(monto), 6) + "X ";
                                                    }
                                                }
                                                if (numerosymontos.moveToFirst()) {
                                                    do {
                                                        String montojugado = numerosymontos.getString(0);
                                                        String numerojugado = numerosymontos.getString(1);

                                                        if (numerojugado.length()==1)
                                                        {
                                                            numerojugado = "0" + numerojugado;
                                                        }
                                                        if (monto.equals(montojugado)) {

                                                            // Three numbers per line, used for every size value
                                                            // other than "14" and "30".
                                                            if ((j - 1) % 3 == 0) {
                                                                montosynum += numerojugado;
                                                            } else {
                                                                montosynum += "x" + numerojugado;
                                                            }
                                                            if (j % 3 == 0 && j < Integer.parseInt(cant_nums)) {
                                                                montosynum += Nuevalinea;
                                                                if (tipo_impre_predet.equals("58mm")) {
                                                                    montosynum += padSpaces("", 7);
                                                                } else {
                                                                    montosynum += padSpaces("", 12);
                                                                }
                                                            }
                                                            j++;

                                                        }
                                                    } while (numerosymontos.moveToNext());
                                                    j=1;
                                                    DatosAEnviarBT2_numeros +=montosynum + Nuevalinea;

                                                    i+=1;
                                                }

                                            }while (montossjugados.moveToNext());

                                            montossjugados.close();numerosymontos.close();
                                        }
                                    }
                             }
                        else {
                        // One line per number: a non-reventado draw prints padRight(amount) and
                        // the number; a reventado draw prints the number, padRight(amount) and the
                        // reventado amount.
                        if (numerosymontos.moveToFirst()) {
                            do {
                                String monto = numerosymontos.getString(0);
                                String numero = numerosymontos.getString(1);
                                String montoreven = numerosymontos.getString(2);
                                if (numero.length()==1)
                                {
                                    numero = "0" + numero;
                                }
                                if (es_reventado.equals("N")) {
                                    DatosAEnviarBT2_numeros += padRight(formatAmount(monto)) + numero + Nuevalinea;
                                } else {
                                    DatosAEnviarBT2_numeros += numero + " " + padRight(formatAmount(monto)) + formatAmount(montoreven) + Nuevalinea;

                                }
                            } while (numerosymontos.moveToNext());
                            numerosymontos.close();
                        }
                        }
                        montossjugados.close();numerosymontos.close();numerosymontos2.close();

                            // Separate amount and reventado subtotals appear only when the
                            // reventado sum is above zero.
                            if (Integer.parseInt(montofactureven) > 0) {
                                DatosAEnviarBT2_numeros += "Monto: " + formatAmount(String.valueOf( Integer.parseInt(montofactu)) )+Nuevalinea;
                                DatosAEnviarBT2_numeros += "Reventado: " + formatAmount( String.valueOf(Integer.parseInt(montofactureven))) + Nuevalinea;
                            }


                        // Total adds the two sums, for example 1500 and 200 print as "TOTAL:
                        // 1,700".
                        DatosAEnviarBT2_numeros += (Nuevalinea + "TOTAL: " + formatAmount( String.valueOf(Integer.parseInt(montofactu)+ Integer.parseInt(montofactureven)) ) + Nuevalinea);

                        DatosAEnviarBT_fin += ("CLIENTE: " + clientefactu + Nuevalinea);
                        DatosAEnviarBT_fin += (fechacreacionfactu + Nuevalinea);
                        // Same return lines as the image ticket: the first place always, then x2,
                        // x3 and x5 returns for triplex draws when their text is not exactly "0".
                        DatosAEnviarBT_fin+=("*Pagamos "+ retorno + " al 1ro");
                        if (juega_triplex.equals("S")) {
                            if (!retornosegundo.equals("0")) {
                                DatosAEnviarBT_fin+=(", "+ retornosegundo + " x2");
                            }
                            if (!retornotercero.equals("0")) {
                                DatosAEnviarBT_fin+=(", "+ retornotercero + " x3");
                            }
                            if (!retornocuarto.equals("0")) {
                                DatosAEnviarBT_fin+=(", "+ retornocuarto + " x5");
                            }
                        }
                        DatosAEnviarBT_fin += (" " + Nuevalinea);
                        DatosAEnviarBT_fin += ("LuckyPosv58" + Nuevalinea);
                        DatosAEnviarBT_fin += (mensaje_impresion + Nuevalinea);
                        DatosAEnviarBT_fin += (" " + Nuevalinea);

                        com.google.zxing.qrcode.QRCodeWriter writer = new com.google.zxing.qrcode.QRCodeWriter();
                        // Encodes the QR payload into a 180 by 180 module matrix; the bitmap below
                        // takes its size from the matrix.
                        com.google.zxing.common.BitMatrix bitMatrix = writer.encode(resultado_nums, com.google.zxing.BarcodeFormat.QR_CODE, 180, 180);
                        int width = bitMatrix.getWidth(); int height = bitMatrix.getHeight();
                        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

                        // Copies the matrix into the bitmap one pixel at a time, black for set
                        // modules and white for the rest.
                        for (int x = 0; x < width; x++){
                            for (int y = 0; y < height; y++){
                                bmp.setPixel(x, y, bitMatrix.get(x,y) ? Color.BLACK : Color.WHITE);
                            }
                        }

                            // "si" prints the QR image with the text; otherwise the ticket is text
                            // only. "dos" prints a second copy after a two-second pause on this
                            // background thread.
                            if (imprime_QR.equals("si")) {
                                printer.printPhotoReceipt(bmp, DatosAEnviarBT_negocio, DatosAEnviarBT_inicio, DatosAEnviarBT2_numeros, DatosAEnviarBT_fin, (Activity) context);
                                if (cantidadImpresiones.equals("dos")) {
                                    Thread.sleep(2000);
                                    printer.printPhotoReceipt(bmp, DatosAEnviarBT_negocio, DatosAEnviarBT_inicio, DatosAEnviarBT2_numeros, DatosAEnviarBT_fin, (Activity) context);
                                }
                            }else{
                                printer.printReceipt(DatosAEnviarBT_negocio,DatosAEnviarBT_inicio,DatosAEnviarBT2_numeros, DatosAEnviarBT_fin,(Activity) context);
                                if (cantidadImpresiones.equals("dos")) {
                                    Thread.sleep(2000);
                                    printer.printReceipt(DatosAEnviarBT_negocio,DatosAEnviarBT_inicio,DatosAEnviarBT2_numeros, DatosAEnviarBT_fin,(Activity) context);
                                }
                            }

                        // Disconnects only after the last copy has been sent.
                        printer.disconnect();

                        return "ok";

                    } else {

                        return "error_ei";

                    }
                }
                else{
                    return "error_ba";
                }
            } catch (Exception ex) {

                // The message is kept for the "error_ef" alert. The printer is disconnected, and
                // an IOException from that is ignored so "error_ef" is still returned.
                errorMessage = ex.getMessage();
                try { printer.disconnect(); } catch (java.io.IOException e) { }
                return "error_ef";

            }


        }

        /**
         * Pads with trailing spaces to at least seven characters: "500" gets 4 spaces and "1,000"
         * gets 2. Text of seven or more characters is returned as it is.
         */
        private String padRight(String monto)
        {
            String resultado = monto;

            for (int i = monto.length();i<=6;i++)
                {
                    resultado += " ";
                }
            return resultado;
        }

        @Override
        protected void onPostExecute(String result)
        {
            dialog.dismiss();
            showResult(result);
        }

        /**
         * Success shows a toast. Every other code opens an alert with its matching text, and a
         * code with no match shows an empty message.
         */
        private void showResult(String Resultado)
        {
            String mensaje_resultado = "";
            if (Resultado.equals("ok"))
            {   Toast.makeText(context, "Impresion Realizada Exitosamente.", Toast.LENGTH_LONG).show();
            }
            else {
                if (Resultado.equals("error_db"))
                {
                    mensaje_resultado = "Error al Insertar en Base de Datos.";
                }
                if (Resultado.equals("error_ei"))
                {
                    mensaje_resultado = "No se Encontró la Impresora. DEBE REIMPRIMIR EL TIQUETE.";
                }
                if (Resultado.equals("error_ba"))
                {
                    mensaje_resultado = "Debe de Encender el Bluetooth y/o configurar una Impresora Disponible. DEBE REIMPRIMIR EL TIQUETE.";
                }
                if (Resultado.equals("error_ef"))
                {
                    mensaje_resultado = "Error en Facturacion: "+errorMessage;
                }

                new AlertDialog.Builder(context)
                        .setMessage(mensaje_resultado)
                        .setCancelable(false)
                        .setPositiveButton("Listo", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                return;
                            }
                        })
                        .show();
            }

        }

    }

}

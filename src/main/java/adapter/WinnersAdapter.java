/*
 * Lists ProfitRecord winners with invoice, paid state, client, amount and profit. Tapping an
 * invoice asks whether to toggle its paid state. On "SI", an InvoiceUpdateTask posts the device's
 * ANDROID_ID, the invoice and the new state to a web endpoint whose base URL is read from the
 * local configuracion table. A progress dialog covers the request. When the reply contains
 * "Ingresado", every listed record with that invoice takes the new state and the list rebinds. Any
 * other reply is shown in an alert.
 */
package adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.lorradex.tiemposajonline.R;

import app.db.ProfitRecord;
import app.db.SalesDatabase;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

import reports.AppSettings;

/**
 * winners is static, so every instance reads the list of the most recently constructed adapter.
 * The context must be an Activity, because InvoiceUpdateTask casts it to one.
 */
public class WinnersAdapter extends RecyclerView.Adapter<WinnersAdapter.WinnerHolder> {
    static List<ProfitRecord> winners = new ArrayList<>();
    Context context = null;


    public WinnersAdapter(Context context, List<ProfitRecord> dbList) {
        new AppSettings();
        new DecimalFormatSymbols(Locale.ENGLISH);
        this.context = context;
        this.winners = dbList;   }

    @Override
    public WinnerHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        final View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_recycler_ganadores, null);
        return new WinnerHolder(itemLayoutView);}

    @Override
    public void onBindViewHolder(final WinnerHolder holder,final int position) {
        // Only the exact value "no" shows "(Sin Pagar)". Any other paid value is shown as
        // "(Pagada)".
        if(winners.get(position).getPaid().equals("no"))
            holder.labelInvoice.setText("Factura: "+ winners.get(position).getInvoice() + "(Sin Pagar)");
        else holder.labelInvoice.setText("Factura: "+ winners.get(position).getInvoice() + "(Pagada)");

        holder.labelClient.setText(String.valueOf(winners.get(position).getClient()));
        holder.labelAmount.setText(String.valueOf(winners.get(position).getAmount()));
        holder.labelProfit.setText(String.valueOf(winners.get(position).getProfit()));

        // Only the invoice label starts the toggle. The listener keeps the bind-time position.
        holder.labelInvoice.setOnClickListener(new WinnerClickListener(this,position));

    }//Fin onBindViewHolder


    @Override
    public int getItemCount() {
        return this.winners.size();
    }

    /**
     * Opens the confirmation dialog for the invoice at its captured position.
     */
    class WinnerClickListener implements View.OnClickListener {
        final int position;
        final WinnersAdapter adapter;

        WinnerClickListener(WinnersAdapter adapter,int position) {
            this.adapter = adapter;
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            String facturita= winners.get(position).getInvoice();
            // A null negative listener means "NO" just closes the dialog.
            new AlertDialog.Builder(context)
                    .setMessage("Marcar/Desmarcar como pagada? ")
                    .setCancelable(false)
                    .setPositiveButton("SI", new ToggleConfirmListener(this))
                    .setNegativeButton("NO", null)
                    .show();

        }
        /**
         * Works out the new paid state and starts the server update.
         */
        class ToggleConfirmListener implements DialogInterface.OnClickListener {
            final WinnerClickListener clickListener;

            ToggleConfirmListener(WinnerClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Toggles between the two values: "no" becomes "si", and any other value becomes
                // "no".
                String estado_pago ="no";
                if (winners.get(clickListener.position).getPaid().equals("no"))
                    estado_pago="si";


                // The device's ANDROID_ID is sent as the seller identifier.
                String vendedor = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // The adapter.new form is needed because InvoiceUpdateTask is an inner class. The
                // position argument is accepted but not stored by the task.
                clickListener.adapter.new InvoiceUpdateTask(vendedor,winners.get(clickListener.position).getInvoice(),estado_pago,clickListener.position).execute();
                // Runs before the request completes, so rows still show the old state until
                // onPostExecute changes the records.
                clickListener.adapter.notifyDataSetChanged();
            }

        }

    }



    /**
     * Holds the four labels of one winner row.
     */
    public class WinnerHolder extends RecyclerView.ViewHolder {


        public TextView labelInvoice;
        public TextView labelClient;
        public TextView labelAmount;
        public TextView labelProfit;


        public WinnerHolder(View itemLayoutView) {
            super(itemLayoutView);

            labelInvoice= itemLayoutView.findViewById(R.id.lbl_factu);
            labelClient = itemLayoutView.findViewById(R.id.lbl_cliente);
            labelAmount = itemLayoutView.findViewById(R.id.lbl_monto);
            labelProfit = itemLayoutView.findViewById(R.id.lbl_ganancia);
        }

    }
    /**
     * Runs the paid-state update off the UI thread. onPreExecute and onPostExecute run on the UI
     * thread, and doInBackground runs on a worker thread.
     */
    class InvoiceUpdateTask extends AsyncTask<String, String, String> {
        String seller;
        String invoice;
        String paidState;
        /**
         * Created when the task is constructed, which happens inside the dialog click handler on
         * the UI thread.
         */
        ProgressDialog progressDialog = new ProgressDialog((Activity) context);

        public InvoiceUpdateTask(String vendedor, String factura,String estado_pagada,Integer position) {
            seller=vendedor;
            invoice=factura;
            paidState=estado_pagada;

        }

        @Override
        protected void onPreExecute() {

            progressDialog.setTitle("         Validando Factura");
            progressDialog.setMessage("Revisando en la nube....");
            progressDialog.setIcon(R.drawable.procesar);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            // The dialog cannot be cancelled, so it stays until onPostExecute dismisses it.
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            String str_response = "";
            SalesDatabase sqlite_db = SalesDatabase.getInstance(context);

            JSONArray listaidtiempos = new JSONArray();
            String URL_connect = "";

            // The base address is the parametros value of the configuracion row described as
            // 'webservices', followed by the fixed script path.
            URL_connect = sqlite_db.queryValue("Select parametros from configuracion where descripcion='webservices'") + "/tiempos/pagar_factura_vendedor.php";
            try {
                // Each phase waits up to 40 seconds. With retries disabled, a failed connection is
                // not attempted again and surfaces as an exception.
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .connectTimeout(40L, TimeUnit.SECONDS)
                        .writeTimeout(40L, TimeUnit.SECONDS)
                        .readTimeout(40L, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(false)
                        .build();

                // Sent as a URL-encoded form with the seller, the invoice and the new state.
                RequestBody formBody = new FormBody.Builder()
                        .add("vendedor", seller)
                        .add("factura", invoice)
                        .add("estado_pagada", paidState)
                        .build();

                Request request = new Request.Builder()
                        .url(URL_connect)
                        .post(formBody)
                        .build();

                // A blocking call, which is allowed here because doInBackground runs on a worker
                // thread.
                Response response = client.newCall(request).execute();
                // Only a code() value whose decimal text begins with "2" takes the branch that reads
                // the body. Any other value becomes an "Error a:" message.
                if (String.valueOf(response.code()).startsWith("2")) {
                    // string() reads the whole body and closes it.
                    str_response = response.body().string();
                } else {
                    str_response = "Error a: " + String.valueOf(response.code()) + "-" + response.message();
                }

            } catch (Throwable e) {
                // Any exception, including one thrown while reading the body, produces an error
                // message ending with the exception text. That message never contains "Ingresado"
                // unless the exception text does, so the failure path runs.
                str_response += "Error en el envio de datos! \n Intente nuevamente 03 " + e.getMessage();
            }

            return str_response;

        }


        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is closed first, whatever the result.
            progressDialog.dismiss();
            // Success is recognized by the word "Ingresado" anywhere in the reply text.
            if (result.contains("Ingresado")) {
                Toast.makeText(context, "Se actualizó la factura.", Toast.LENGTH_LONG).show();

                if (!winners.isEmpty()) {

                    // Every record with the same invoice is updated, since several winner rows can
                    // share one invoice.
                    for (ProfitRecord ganador : winners) {
                        if (ganador.getInvoice().equals(invoice))
                            ganador.setPaid(paidState);
                    }
                }
                notifyDataSetChanged();

            } else {
                // The server reply or error text is appended, so the user sees why the update
                // failed.
                showAlert("La factura no pudo ser actualizada: " + result);
            }
        }

        /**
         * The alert cannot be cancelled, and its OK button only closes it.
         */
        private void showAlert(String msj) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder((Activity) context);
            builder.setMessage(msj)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            final android.app.AlertDialog alert = builder.create();
            alert.show();

        }

    }

}

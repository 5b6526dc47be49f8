/*
 * Shows the numbers of the sale being entered, each with its amount and reventado amount. Each row
 * also shows how much was already sold of that number, read from the local SQLite database for the
 * draw selected in the spinner and the date in the text field. For restricted numbers the row
 * compares those sales with an allowed amount, taken either as a percentage of the draw's total
 * sales or as a fixed amount, and shows the excess or what remains. Tapping the delete control or
 * the number label opens a confirmation dialog. On "si" the matching entry is removed from the
 * shared list, and refreshItems recomputes the total label and rebinds every row.
 */
package adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.db.SaleDetail;
import app.db.SalesDatabase;

import com.lorradex.tiemposajonline.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import reports.AppSettings;

public class NumbersAdapter extends RecyclerView.Adapter<NumbersAdapter.NumberHolder> {

    /**
     * Holds the caller's list itself, so removals made here also change the caller's list.
     */
    List<SaleDetail> items = new ArrayList<>();
    Context context;

    /**
     * English symbols make the grouping separator a comma, so 1234567 formats as "1,234,567".
     */
    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
    TextView totalLabel;
    Spinner sorteoSpinner;
    EditText dateField;

    /**
     * Sum of item amounts in whole units, rebuilt from zero on every updateTotal call.
     */
    int total = 0;


    public NumbersAdapter(Context context, List<SaleDetail> dbList, TextView lbl_total_pagar, int monto_factura,Spinner spnrtiposorteo,EditText txtfecha) {
        new AppSettings();
        this.context = context;
        this.items = dbList;
        this.totalLabel = lbl_total_pagar;
        this.total = monto_factura;
        this.sorteoSpinner=spnrtiposorteo;
        this.dateField=txtfecha;


        this.totalLabel = lbl_total_pagar.findViewById(R.id.lbltotalapagar);
        EditText text = txtfecha.findViewById(R.id.txtfecha);
        Spinner spinner = spnrtiposorteo.findViewById(R.id.spnrtiposorteo);

    }

    @Override
    public NumberHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        final View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_recycler_numeros, null);
        return new NumberHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final NumberHolder holder, final int position) {


        // formatAmount parses with Integer.parseInt, so the amount text must be a whole number
        // within int range.
        holder.labelAmount.setText(String.valueOf(formatAmount(String.valueOf(items.get(position).getAmount()))));
        // A zero or negative reventado amount leaves the label empty rather than showing "0".
        if (items.get(position).getRevenAmount() > 0)
            holder.labelRevenue.setText(String.valueOf(formatAmount(String.valueOf(items.get(position).getRevenAmount()))));
        else
            holder.labelRevenue.setText("");

        String numero;
        // Pads single-digit numbers to two characters, so 7 becomes "07" while 42 stays "42".
        if (items.get(position).getNumber() < 10) {
            numero = "0" + String.valueOf(items.get(position).getNumber());
        } else
            numero = String.valueOf(items.get(position).getNumber());

        holder.labelNumber.setText(numero);


        SalesDatabase db = SalesDatabase.getInstance(this.context);
        // The spinner text is split on "-" and the first piece is taken as the draw type id. For
        // example, "3-Tarde" gives "3".
        String[] tiposorteoid = this.sorteoSpinner.getSelectedItem().toString().split("-");
        String venta_monto = String.valueOf(items.get(position).getAmount());
        String p_numero = String.valueOf(items.get(position).getNumber());
        // Sums the amounts for this number across saved sales (estado 'G') of this draw type whose
        // draw date equals the field text. Quotes in the text are doubled to stay inside the SQL
        // literal. ifnull turns "no rows" into 0, so parseDouble always receives a number.
        Double ventas_del_num = Double.parseDouble(db.queryValue("select ifnull(sum(det.monto),0) monto from ventatiemposenc enc,ventatiemposdet det, tipossorteo tipo\twhere estado='G'   and  enc.id=det.id  and enc.tiposorteo=tipo.id   and  det.numero=" + p_numero +"   and tipo.id=" + tiposorteoid[0] + " and enc.fechadesorteo='"+ this.dateField.getText().toString().replace("'", "''") +"'"));//Ventas del número en en ese sorteo.

        String EsRestring = db.queryValue("SELECT ifnull(sum(numero),100) from numsrestring where sorteo=" + tiposorteoid[0] + " and numero=" + p_numero);//Si se consigue el número, entonces estaba restringido y numero será el mismo numero consultado, de lo contrario la  consulta devolverá un 100
        if (this.sorteoSpinner.getCount() != 0 || !this.sorteoSpinner.getSelectedItem().toString().equals("")) {
            // The pattern has no decimal places, so fractional sums are rounded when shown. For
            // example, 1500.0 becomes "1,500".
            DecimalFormat formateador = new DecimalFormat("###,###", symbols);
            String totalventas = "Ventas Del " + numero + ":" + "₡" + formateador.format(ventas_del_num);
            holder.labelSales.setText(totalventas);
            // Resets the color to that of the amount label, because a recycled holder may still
            // carry the red or yellow from an earlier restricted row.
            holder.labelSales.setTextColor(holder.labelAmount.getTextColors());
            // Only a restricted number enters this block. Unrestricted rows show just the sales
            // line.
            if (EsRestring.equals("100") == false) {
                //→→→→→→→→→→→→→→→→→→→→→→→→→→→→→→→→→→→Funcionamiento para validar restringidos→→→→→→→→→→→→→→→→→→→→→→→→→→→→→→→→→→→→→→→→→→→→→→→→→;

                Double ventas_total = Double.parseDouble(db.queryValue("SELECT ifnull(sum(det.monto),0) monto  FROM ventatiemposenc enc,ventatiemposdet det,tipossorteo tipo where enc.id=det.id and enc.tiposorteo=tipo.id and estado='G' and strftime('%d-%m-%Y',substr(fechadesorteo,7)||substr(fechadesorteo,3,4)||substr(fechadesorteo,1,2))='" + this.dateField.getText().toString().replace("'", "''") + "' and enc.tiposorteo=" + tiposorteoid[0]));//Ventas totales del sorteo todos los números
                // max() with ifnull gives 0 when the number has no restriction row or no
                // percentage, which sends the calculation to the fixed amount.
                Double porcen_num_fromDB = Double.parseDouble(db.queryValue("select ifnull(max(porcentaje),0) from numsrestring where sorteo=" + tiposorteoid[0] + " and numero=" + p_numero));//!=0 dará el porcentaje para el número.

                Double porcen_num = ventas_del_num * 100 / ventas_total;
                // The fixed allowed amount, also 0 when no value is stored.
                Double monto_num_fromDB = Double.parseDouble(db.queryValue("select ifnull(max(montopermitido),0) from numsrestring where sorteo=" + tiposorteoid[0] + " and numero=" + p_numero));
                Double venta_permitida = 0.0;
                // A percentage takes precedence over the fixed amount. For example, 10 percent of
                // draw sales of 50,000 allows 5,000. With a percentage of 0, the stored fixed
                // amount is used unchanged.
                if (porcen_num_fromDB != 0) {
                    venta_permitida = (porcen_num_fromDB * ventas_total) / 100;//Si tenía porcentaje
                } else venta_permitida = monto_num_fromDB;

                // With sales of 6,000 and 5,000 allowed, the label turns red and gets "Excedido
                // por ₡1,000" appended under the sales line.
                if (ventas_del_num > venta_permitida) {//Hay que mostrar en rojo la información de que tanto se ha excedido del limite
                    holder.labelSales.setTextColor(Color.parseColor("#cc0000"));
                    Double excede = ventas_del_num - venta_permitida;
                    holder.labelSales.append("\nExcedido por " + "₡" + formateador.format(excede));
                }
                // Sales exactly equal to the limit count as available, with "Disponible ₡0".
                if (ventas_del_num <= venta_permitida) {//No hay excedido, mostrar cuanto aun está disponible
                    holder.labelSales.setTextColor(Color.parseColor("#999900"));
                    Double sobra = venta_permitida - ventas_del_num; //Solo se resta si no ha excedido, dado que x ahora si ya excedió y se maneja el caso arriba de cuanto.
                    holder.labelSales.append("\nDisponible " + "₡" + formateador.format(sobra));

                }

            }
        }

        // Both listeners capture this bind-time position and use it later to find the number to
        // remove.
        holder.deleteButton.setOnClickListener(new NumberDeleteClickListener(this, position));
        holder.labelNumber.setOnClickListener(new NumberLabelClickListener(this, position));
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Sums amounts in an int and writes the formatted total. A null list skips the update and
     * leaves the label as it was.
     */
    private void updateTotal() {
        if (items != null) {
            total = 0;
            for (SaleDetail itemnumero : items) {
                total += itemnumero.getAmount();
            }
            String totalpagar = "Total a Pagar: " + "₡" + formatAmount(String.valueOf(total));
            totalLabel.setText(totalpagar);
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException on text such as "12.5" or an empty string.
     */
    private String formatAmount(String monto) {
        DecimalFormat formateador = new DecimalFormat("###,###", symbols);
        return formateador.format(Integer.parseInt(monto));
    }

    /**
     * Recomputes the total from the adapter's own items field, then rebinds all rows.
     */
    public void refreshItems(List<SaleDetail> items) {
        updateTotal();
        this.notifyDataSetChanged();
    }


    /**
     * Holds the four labels and the delete control of one number row.
     */
    public class NumberHolder extends RecyclerView.ViewHolder {


        public TextView labelSales;
        public TextView labelNumber;
        public TextView labelAmount;

        public TextView labelRevenue;
        /**
         * The delete control is a TextView used as a button.
         */
        public TextView deleteButton;


        public NumberHolder(View itemLayoutView) {
            super(itemLayoutView);

            labelSales = itemLayoutView.findViewById(R.id.lbl_ventasnum);
            labelNumber = itemLayoutView.findViewById(R.id.lbl_numero);
            labelAmount = itemLayoutView.findViewById(R.id.lbl_monto);
            labelRevenue = itemLayoutView.findViewById(R.id.lbl_montoreven);
            deleteButton = itemLayoutView.findViewById(R.id.btn_eliminar);
        }

    }

    /**
     * Handles the row's delete control by asking for confirmation before any change is made.
     */
    class NumberDeleteClickListener implements View.OnClickListener {
        final int position;
        final NumbersAdapter adapter;

        NumberDeleteClickListener(NumbersAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The dialog cannot be dismissed by back or an outside tap. "no" closes it with no
            // change.
            new AlertDialog.Builder(adapter.context)
                    .setMessage("Desea Eliminar el Número?.")
                    .setCancelable(false)
                    .setPositiveButton("si", new NumberDeleteConfirmListener(this))
                    .setNegativeButton("no", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .show();
        }

        /**
         * Performs the removal once the user answers "si".
         */
        class NumberDeleteConfirmListener implements DialogInterface.OnClickListener {
            final NumberDeleteClickListener clickListener;

            NumberDeleteConfirmListener(NumberDeleteClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Removes the first entry with the same number as the tapped row. Breaking right
                // after remove stops the for-each before it advances, which would otherwise throw
                // ConcurrentModificationException. If a number appears twice, the earlier entry is
                // the one removed.
                for (SaleDetail numero : clickListener.adapter.items) {
                    if (String.valueOf(numero.getNumber()).equals(String.valueOf(items.get(clickListener.position).getNumber())) == true) {
                        clickListener.adapter.items.remove(numero);
                        break;
                    }
                }
                // Refreshing after removal keeps the total label and the row positions in step
                // with the list.
                clickListener.adapter.refreshItems(clickListener.adapter.items);

            }

        }

    }

    /**
     * Gives the number label the same confirm-and-remove behavior as the delete control.
     */
    class NumberLabelClickListener implements View.OnClickListener {
        final int position;
        final NumbersAdapter adapter;

        NumberLabelClickListener(NumbersAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(adapter.context)
                    .setMessage("Desea Eliminar el Número?.")
                    .setCancelable(false)
                    .setPositiveButton("si", new NumberLabelConfirmListener(this))
                    .setNegativeButton("no", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .show();
        }

        /**
         * Same removal as NumberDeleteConfirmListener, reached from the number label.
         */
        class NumberLabelConfirmListener implements DialogInterface.OnClickListener {
            final NumberLabelClickListener clickListener;

            NumberLabelConfirmListener(NumberLabelClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Compares numbers as text and removes only the first match, then breaks before
                // the iterator advances.
                for (SaleDetail numero : clickListener.adapter.items) {
                    if (String.valueOf(numero.getNumber()).equals(String.valueOf(items.get(clickListener.position).getNumber())) == true) {
                        clickListener.adapter.items.remove(numero);
                        break;
                    }
                }
                clickListener.adapter.refreshItems(clickListener.adapter.items);

            }

        }

    }

}

/*
 * Shows a list of Sale records as rows with the number, the amount prefixed by ₡, and the
 * reventado amount only when it is above zero. The list is held in a static field, so every
 * instance reads the list passed to the most recent constructor.
 */
package adapter;

import app.db.Sale;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorradex.tiemposajonline.R;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import reports.AppSettings;

public class SalesAdapter extends RecyclerView.Adapter<SalesAdapter.SaleHolder> {
    static List<Sale> sales = new ArrayList<>();


    public SalesAdapter(Context context, List<Sale> dbList) {
        new AppSettings();
        new DecimalFormatSymbols(Locale.ENGLISH);
        // Assigns the static field, replacing the list for every instance.
        this.sales = dbList;   }

    @Override
    public SalesAdapter.SaleHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        final View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_recycler_ventas, null);
        return new SaleHolder(itemLayoutView);}

    @Override
    public void onBindViewHolder(final SaleHolder holder,final int position) {

        holder.labelNumber.setText(String.valueOf(sales.get(position).getNumero()));
        // Leading spaces indent the amount inside its label.
        holder.labelAmount.setText("   "+"₡"+sales.get(position).getMonto());
        // The reventado amount is text parsed as an integer. "0" leaves the label empty, and
        // non-numeric text throws NumberFormatException.
        if (Integer.parseInt((sales.get(position).getMontoReven())) > 0)
            holder.labelRevenue.setText("   "+"₡"+sales.get(position).getMontoReven());
        else holder.labelRevenue.setText("");


    }//Fin onBindViewHolder


    @Override
    public int getItemCount() {
        return this.sales.size();
    }


    public class SaleHolder extends RecyclerView.ViewHolder {


        public TextView labelNumber;
        public TextView labelAmount;
        public TextView labelRevenue;


        public SaleHolder(View itemLayoutView) {
            super(itemLayoutView);

            labelNumber = itemLayoutView.findViewById(R.id.lbl_num);
            labelAmount = itemLayoutView.findViewById(R.id.lbl_monto);
            labelRevenue = itemLayoutView.findViewById(R.id.lbl_montoreven);
        }

    }


}

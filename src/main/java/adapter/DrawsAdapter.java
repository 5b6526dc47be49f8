/*
 * Shows a list of DrawType records as rows in a RecyclerView. The constructor stores the list,
 * onCreateViewHolder inflates a row, DrawHolder looks up its views once, and onBindViewHolder
 * fills them from the record at the given position. Each row shows the draw's return and
 * commission values, the block time, and status, reventado and triplex controls. Its
 * restricted-numbers button opens the resta activity for that draw.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.db.DrawType;

import com.lorradex.numberpos.resta;
import com.lorradex.tiemposajonline.R;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import reports.AppSettings;

/**
 * draws is static, so all instances share the list of the last adapter built.
 */
public class DrawsAdapter extends RecyclerView.Adapter<DrawsAdapter.DrawHolder> {
    static List<DrawType> draws = new ArrayList<>();
    /**
     * Used by the restricted-numbers button to build its Intent and start the activity, so it must
     * be able to start activities.
     */
    Context context = null;


    public DrawsAdapter(Context context, List<DrawType> dbList) {
        new AppSettings();
        new DecimalFormatSymbols(Locale.ENGLISH);
        this.context = context;
        this.draws = dbList;   }

    @Override
    public DrawHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        // Inflating with a null parent means the row root's layout_* attributes from XML are not
        // applied against the RecyclerView.
        final View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_recycler_sorteos, null);
        return new DrawHolder(itemLayoutView);}

    @Override
    public void onBindViewHolder(final DrawHolder holder, final int position) {


        // Each value goes through String.valueOf, so setText takes the text overload. An int
        // passed directly would be read as a string resource id instead.
        holder.labelId.setText(String.valueOf(draws.get(position).getDrawTypeId()));
        holder.labelName.setText(String.valueOf(draws.get(position).getDescription()));
        holder.labelFirstReturn.setText(String.valueOf(draws.get(position).getFirstReturn()));
        holder.labelReturnTwo.setText(String.valueOf(draws.get(position).getSecondReturn()));
        holder.labelReturnThree.setText(String.valueOf(draws.get(position).getThirdReturn()));
        holder.labelRevenueReturn.setText(String.valueOf(draws.get(position).getRevenReturn()));
        holder.labelExtraBall.setText(String.valueOf(draws.get(position).getExtraBallReturn()));
        holder.labelCommission.setText(String.valueOf(draws.get(position).getCommission()));
        holder.labelCommissionTwo.setText(String.valueOf(draws.get(position).getCommissionTwo()));
        // An empty block-time text shows the "Establecer Hora Permitida" prompt. Any other value
        // is shown after the "Hora permitida: " prefix.
        if(!String.valueOf(draws.get(position).getBlockTime()).equals(""))
            holder.labelBlockTime.setText("Hora permitida: "+String.valueOf(draws.get(position).getBlockTime()));
        else
            holder.labelBlockTime.setText("Establecer Hora Permitida");

        // Only "A" and "I" are handled. Any other status leaves the button's text and color as the
        // layout set them, or as a previous binding of this recycled holder left them.
        if (draws.get(position).getDrawStatus().equals("A")) {
            holder.btnStatus.setText("Activo");
            holder.btnStatus.setBackgroundColor(Color.parseColor("#3F51B5"));

        }
        if (draws.get(position).getDrawStatus().equals("I")) {
            holder.btnStatus.setText("Inactivo");
            holder.btnStatus.setBackgroundColor(Color.parseColor("#fa4710"));

        }

        // Reventado "S" shows the reventado button and both reventado labels. Any other value sets
        // the "No Acepta Reventados" text and color, then hides all three with GONE, so they take
        // no space in the row.
        if (draws.get(position).getReventado().equals("S")) {
            holder.btnRevenue.setText("Reventado");
            holder.btnRevenue.setBackgroundColor(Color.parseColor("#3F51B5"));
            holder.btnRevenue.setVisibility(View.VISIBLE);
            holder.labelRevenueReturn.setVisibility(View.VISIBLE);
            holder.labelRevenueFlag.setVisibility(View.VISIBLE);
        } else {
            holder.btnRevenue.setText("No Acepta Reventados");
            holder.btnRevenue.setBackgroundColor(Color.parseColor("#fa4710"));
            holder.btnRevenue.setVisibility(View.GONE);
            holder.labelRevenueReturn.setVisibility(View.GONE);
            holder.labelRevenueFlag.setVisibility(View.GONE);

        }
        // Triplex "S" shows the button. Otherwise INVISIBLE hides it but keeps its space, unlike
        // the reventado views above.
        if (draws.get(position).getPlaysTriplex().equals("S")) {
            holder.btnTriplex.setVisibility(View.VISIBLE);
            holder.btnTriplex.setVisibility(View.VISIBLE);
        } else {
            holder.btnTriplex.setVisibility(View.INVISIBLE);
            holder.btnTriplex.setVisibility(View.INVISIBLE);
        }


        // The listener captures the position from bind time. It reads draws at click time, so the
        // list entry at that index is the one used.
        holder.btnRestricted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String idsorteo=String.valueOf(draws.get(position).getDrawTypeId());
                String Descsorteo=String.valueOf(draws.get(position).getDescription());
                Intent ss = new Intent(context, resta.class);
                // The extra "sorteo" holds the id and description joined by "-". For example, id 3
                // with description "Tarde" gives "3-Tarde".
                ss.putExtra("sorteo",idsorteo+"-"+Descsorteo);
                context.startActivity(ss);
            }
        }); //Botón para números restringidos

    }//Fin onBindViewHolder

    @Override
    public int getItemCount() {
        // Counts the static list, so it reflects whichever list was stored last.
        return draws.size();
    }


    /**
     * Holds the views of one row, found once per inflated layout, so binding does no lookups.
     */
    public class DrawHolder extends RecyclerView.ViewHolder {


        public TextView labelId;
        public TextView labelName;
        public TextView labelFirstReturn;
        public TextView labelReturnTwo;
        public TextView labelReturnThree;
        public TextView labelRevenueReturn;
        public TextView labelExtraBall;
        public TextView labelCommission;
        public TextView labelCommissionTwo;
        public TextView labelRevenueFlag;
        public Button btnStatus;
        public Button btnRestricted;
        public TextView labelBlockTime;
        public Button btnRevenue;
        public Button btnTriplex;


        public DrawHolder(View itemLayoutView) {
            super(itemLayoutView);

            labelId = itemLayoutView.findViewById(R.id.lbl_idwebservices);
            labelName = itemLayoutView.findViewById(R.id.lbl_nombre);
            labelFirstReturn = itemLayoutView.findViewById(R.id.lbl_descripcion);
            labelReturnTwo = itemLayoutView.findViewById(R.id.lbl_retornodos);
            labelReturnThree = itemLayoutView.findViewById(R.id.lbl_retornotres);
            labelRevenueReturn = itemLayoutView.findViewById(R.id.lbl_retornoreven);
            labelExtraBall = itemLayoutView.findViewById(R.id.lbl_retornobolaextra);
            labelCommission = itemLayoutView.findViewById(R.id.lbl_comision);
            labelCommissionTwo = itemLayoutView.findViewById(R.id.lbl_comisiondos);
            labelRevenueFlag = itemLayoutView.findViewById(R.id.lbl_para_reven);
            // The status button is bound to the btn_eliminar view id in the row layout.
            btnStatus = itemLayoutView.findViewById(R.id.btn_eliminar);
            btnRestricted= itemLayoutView.findViewById(R.id.btn_restringidos);
            labelBlockTime=itemLayoutView.findViewById(R.id.txt_hora_bloqueo);
            btnRevenue= itemLayoutView.findViewById(R.id.btn_reven);
            btnTriplex= itemLayoutView.findViewById(R.id.btn_juegatriplex);
        }

    }

}

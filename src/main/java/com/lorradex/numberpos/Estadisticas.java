/*
 * Builds a statistics screen of sales charts drawn with MPAndroidChart from the local sales
 * database. onCreate binds the container and calls loadCharts, which runs each chart builder in
 * turn. Every builder runs one SQL query and turns each cursor row into a chart entry with a label
 * and a palette colour. It then appends a spacer, a title and the chart to the shared container,
 * so call order decides the vertical order on screen. Builders whose query returns no rows add
 * nothing, and every query counts only headers whose estado is 'G'.
 */
package com.lorradex.numberpos;

import app.db.SalesDatabase;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.lorradex.tiemposajonline.R;

import java.util.ArrayList;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class Estadisticas extends AppCompatActivity {
    /**
     * LinearLayout from the activity layout that every chart builder appends to; it must be
     * assigned in onCreate before loadCharts runs, or the first addView fails.
     */
    LinearLayout container;

    public Estadisticas() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_estadisticas);
        this.container = this.findViewById(R.id.linear_estadisticas);
        // Charts are built on the main thread inside onCreate, so every query runs before the
        // screen is first drawn.
        this.loadCharts();
    }

    private void loadCharts(){
        // Each builder has its own try, so an exception in one, such as a failed query, shows a
        // long toast with its message and the remaining charts are still built.
        try{
            this.showDailySalesByCondition();
        }catch(Exception ex){
            Toast.makeText(this, "Error al crear Gráfico de Ventas del Día Condición: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        try{
            this.showDailySalesPie();
        }catch(Exception ex){
            Toast.makeText(this, "Error al crear Gráfico de Ventas del Día: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        try{
            this.showReceivablesAgingChart();
        }catch(Exception ex){
            Toast.makeText(this, "Error al crear Gráfico de Ventas del Día: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        try{
            // One bar chart per row of tipossorteo: column 0 (id) filters the query and column 1
            // (descripcion) goes into the title. The whole loop shares one try, so an exception
            // for one draw type also skips every draw type after it.
            Cursor cur_tipossorteo = SalesDatabase.getInstance(getApplicationContext()).query("select id,descripcion from tipossorteo");
            if (cur_tipossorteo.moveToFirst()) {
                do{
                    this.showTopNumbersChart(cur_tipossorteo.getString(0), cur_tipossorteo.getString(1));
                }while(cur_tipossorteo.moveToNext());
            }
            cur_tipossorteo.close();
        }catch(Exception ex){
            Toast.makeText(this, "Error al crear Gráfico Top Números: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        try{
            // Built last, so it lands at the bottom of the container, followed by its own trailing
            // spacer.
            this.showMonthlySalesLine();
        }catch(Exception ex){
            Toast.makeText(this, "Error al crear Gráfico de Ventas del Mes: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void showDailySalesPie(){
        // Today's total amount per draw type: joins headers to details on id and headers to
        // tipossorteo, then sums det.monto per description. The date filter is a text equality
        // with today's local date formatted as DD-MM-YYYY, so stored dates must use exactly that
        // zero-padded form.
        Cursor cur_ventasdia = SalesDatabase.getInstance(getApplicationContext()).query("select tipo.descripcion,sum(det.monto)monto from ventatiemposenc enc,ventatiemposdet det,tipossorteo tipo where enc.id=det.id and enc.tiposorteo=tipo.id and estado='G' " +
                "and fechadesorteo=strftime('%d-%m-%Y','now','localtime') group by tipo.descripcion");

        PieChart grafico_pastel = new PieChart(this);
        grafico_pastel.setDescription("");
        grafico_pastel.setHoleRadius(10.0f);
        grafico_pastel.setRotationEnabled(true);
        grafico_pastel.animateXY(1500,1500);
        ArrayList<Entry> valsY = new ArrayList<>();
        ArrayList<String> valsX = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        // counter is both the x index of each Entry, which ties the value to the label at the same
        // position in valsX, and the palette position.
        int counter=0;
        if (cur_ventasdia.moveToFirst()) {
                   do{
                        // The "" + prefix turns a null description into the text "null" instead of
                        // adding a null label.
                        valsX.add(""+cur_ventasdia.getString(0));
                        // The summed amount is read with getInt, so the slice value is an integer.
                        valsY.add(new Entry(cur_ventasdia.getInt(1), counter));
                        // counter % 9 followed by the % 7 inside getChartColor gives the colour
                        // sequence 0 to 6, then 0, 1, and repeats every nine rows. For example,
                        // counter 8 gives 8 and then 1, and counter 9 gives 0 and then 0.
                        colors.add(this.getChartColor(counter % 9)) ;
                        counter++;
                   }while(cur_ventasdia.moveToNext());

                    PieDataSet set1 = new PieDataSet(valsY, "");
                    set1.setSliceSpace(3f);
                    set1.setColors(colors);
                    set1.setValueTextSize(14f);
                    set1.setValueTextColor(getResources().getColor(R.color.blanco));

                    PieData data = new PieData(valsX,  set1);
                    grafico_pastel.setData(data);
                    // Clearing highlights and invalidating makes the chart redraw with the new
                    // data and no slice selected.
                    grafico_pastel.highlightValues(null);
                    grafico_pastel.invalidate();

                    TextView titulo= new TextView(this);

                    titulo.setBackgroundColor(getResources().getColor(R.color.blanco) );
                    // Title and spacer are fixed at 100 px high with a white background,
                    // separating this block from the one above.
                    titulo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));

                    Space espacio = new Space(this);
                    espacio.setBackgroundColor(getResources().getColor(R.color.blanco));
                    espacio.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));

                    grafico_pastel.setBackgroundColor(getResources().getColor(R.color.blanco) );
                    Point size = new Point();
                    Display display = this.getWindowManager().getDefaultDisplay();
                    display.getSize(size);
                    // The pie height equals the screen width in pixels, so on a screen 1080 px
                    // wide the full-width chart is a 1080 × 1080 square.
                    grafico_pastel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size.x ));

                    titulo.setTextSize(22);
                    titulo.setText("Ventas Del Día");
                   // Spacer, title and chart are appended in that order, so each block sits below
                   // whatever an earlier builder added.
                   this.container.addView(espacio);
                   this.container.addView(titulo);
                   this.container.addView(grafico_pastel);
            }
            // Closed on both paths; with no rows the container is left unchanged.
            cur_ventasdia.close();
    }

    private void showReceivablesAgingChart(){
            // Counts credit sales per age bucket. Each fechadesorteo is rebuilt from DD-MM-YYYY
            // into YYYY-MM-DD as substr(…,7) || substr(…,3,4) || substr(…,1,2), where positions 3
            // to 6 supply "-MM-" between year and day. Its julianday is then subtracted from
            // today's, so a draw 45 days ago falls in '30-60'. The same CASE is repeated in GROUP
            // BY so joined rows are grouped by bucket label.
            Cursor cur_vencimientos = SalesDatabase.getInstance(getApplicationContext()).query("select \n" +
                    "case WHEN julianday(date('now','localtime'))-julianday(substr(fechadesorteo,7)||substr(fechadesorteo,3,4)||substr(fechadesorteo,1,2)) >90 then 'mas de 90'\n" +
                    "WHEN julianday(date('now','localtime'))-julianday(substr(fechadesorteo,7)||substr(fechadesorteo,3,4)||substr(fechadesorteo,1,2)) between 60 and 89 then '60-90'\n" +
                    "WHEN julianday(date('now','localtime'))-julianday(substr(fechadesorteo,7)||substr(fechadesorteo,3,4)||substr(fechadesorteo,1,2)) between 30 and 59 then '30-60'\n" +
                    "WHEN julianday(date('now','localtime'))-julianday(substr(fechadesorteo,7)||substr(fechadesorteo,3,4)||substr(fechadesorteo,1,2)) <30 then 'Menos de 30'\n" +
                    "end Vencimiento\n" +
                    ",count(enc.id) id from ventatiemposenc enc,ventatiemposdet det,tipossorteo tipo where enc.id=det.id and enc.tiposorteo=tipo.id and estado='G' " +
                    "and condicion='credito'" +
                    " group by \n" +
                    "case WHEN julianday(date('now','localtime'))-julianday(substr(fechadesorteo,7)||substr(fechadesorteo,3,4)||substr(fechadesorteo,1,2)) >90 then 'mas de 90'\n" +
                    "WHEN julianday(date('now','localtime'))-julianday(substr(fechadesorteo,7)||substr(fechadesorteo,3,4)||substr(fechadesorteo,1,2)) between 60 and 89 then '60-90'\n" +
                    "WHEN julianday(date('now','localtime'))-julianday(substr(fechadesorteo,7)||substr(fechadesorteo,3,4)||substr(fechadesorteo,1,2)) between 30 and 59 then '30-60'\n" +
                    "WHEN julianday(date('now','localtime'))-julianday(substr(fechadesorteo,7)||substr(fechadesorteo,3,4)||substr(fechadesorteo,1,2)) <30 then 'Menos de 30'\n" +
                    "end");

            PieChart grafico_pastel = new PieChart(this);
        grafico_pastel.setDescription("");
        grafico_pastel.setHoleRadius(10.0f);
        grafico_pastel.setRotationEnabled(true);
        grafico_pastel.animateXY(1500,1500);
        ArrayList<Entry> valsY = new ArrayList<>();
        ArrayList<String> valsX = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        int counter=0;
        if (cur_vencimientos.moveToFirst()) {
               do{
                    valsX.add(""+cur_vencimientos.getString(0));
                    // The slice value is count(enc.id), the number of joined header-detail rows in
                    // that bucket.
                    valsY.add(new Entry(cur_vencimientos.getInt(1), counter));
                    colors.add(this.getChartColor(counter % 9)) ;
                    counter++;
                }while(cur_vencimientos.moveToNext());

                PieDataSet set1 = new PieDataSet(valsY, "");
                set1.setSliceSpace(3f);
                set1.setColors(colors);
                set1.setValueTextSize(14f);
                set1.setValueTextColor(getResources().getColor(R.color.blanco));

                PieData data = new PieData(valsX,  set1);
                grafico_pastel.setData(data);
                grafico_pastel.highlightValues(null);
                grafico_pastel.invalidate();

                TextView titulo= new TextView(this);
                titulo.setBackgroundColor(getResources().getColor(R.color.blanco) );
                titulo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));

                Space espacio = new Space(this);
                espacio.setBackgroundColor(getResources().getColor(R.color.blanco));
                espacio.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));

                grafico_pastel.setBackgroundColor(getResources().getColor(R.color.blanco) );
                Point size = new Point();
                Display display = this.getWindowManager().getDefaultDisplay();
                display.getSize(size);
                grafico_pastel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size.x ));

                titulo.setTextSize(22);
                // Layout and colouring are the same as the per-draw pie; only the query and this
                // title differ.
                titulo.setText("Antiguedad Facturas por Cobrar");
                this.container.addView(espacio);
                this.container.addView(titulo);
                this.container.addView(grafico_pastel);
            }
            cur_vencimientos.close();
    }

    private void showDailySalesByCondition(){
                // Today's sales amount split by the header's condicion value. It uses the same
                // today-as-DD-MM-YYYY filter as the per-draw pie but does not join tipossorteo, so
                // every condicion present today gets a slice.
                Cursor cur_ventasdia = SalesDatabase.getInstance(getApplicationContext()).query("select condicion,sum(det.monto)monto from ventatiemposenc enc,ventatiemposdet det where enc.id=det.id and estado='G' " +
                    "and fechadesorteo=strftime('%d-%m-%Y','now','localtime') group by condicion");

                        PieChart grafico_pastel = new PieChart(this);
        grafico_pastel.setDescription("");
        grafico_pastel.setHoleRadius(10.0f);
        grafico_pastel.setRotationEnabled(true);
        grafico_pastel.animateXY(1500,1500);
        ArrayList<Entry> valsY = new ArrayList<>();
        ArrayList<String> valsX = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        int counter=0;
        if (cur_ventasdia.moveToFirst()) {
               do{
                    valsX.add(""+cur_ventasdia.getString(0));
                    valsY.add(new Entry(cur_ventasdia.getInt(1), counter));
                    colors.add(this.getChartColor(counter % 9)) ;
                    counter++;
               }while(cur_ventasdia.moveToNext());

                PieDataSet set1 = new PieDataSet(valsY, "");
                set1.setSliceSpace(3f);
                set1.setColors(colors);
                set1.setValueTextSize(14f);
                set1.setValueTextColor(getResources().getColor(R.color.blanco));

                PieData data = new PieData(valsX,  set1);
                grafico_pastel.setData(data);
                grafico_pastel.highlightValues(null);
                grafico_pastel.invalidate();

                TextView titulo= new TextView(this);
                titulo.setBackgroundColor(getResources().getColor(R.color.blanco) );
                titulo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));

                Space espacio = new Space(this);
                espacio.setBackgroundColor(getResources().getColor(R.color.blanco));
                espacio.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));

                grafico_pastel.setBackgroundColor(getResources().getColor(R.color.blanco) );
                Point size = new Point();
                Display display = this.getWindowManager().getDefaultDisplay();
                display.getSize(size);
                grafico_pastel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size.x ));

                titulo.setTextSize(22);
                // This chart is built first by loadCharts, so this title appears at the top of the
                // container.
                titulo.setText("Ventas Del Día Segun Condición");
                this.container.addView(espacio);
                this.container.addView(titulo);
                this.container.addView(grafico_pastel);
            }
            cur_ventasdia.close();
    }

    private void showMonthlySalesLine(){
                // Monthly totals of the header monto. The year is substr(fechadesorteo,7) and the
                // month number is substr(…,4,2), which the CASE maps to a Spanish abbreviation.
                // The WHERE rebuilds each date as YYYY-MM-DD and compares it as text against the
                // first day of the month five months back and today. From any day of month 6, the
                // range therefore starts on day 1 of month 1. Sorting by year text then
                // zero-padded month text keeps the points in date order.
                Cursor cur_ventasmes = SalesDatabase.getInstance(getApplicationContext()).query("select " +
                    "substr(fechadesorteo,7) anio_num," +
                    "substr(fechadesorteo,4,2) mes_num," +
                    "case substr(fechadesorteo,4,2) \n" +
                    "when '01' then 'Ene.' when '02' then 'Feb.' \n" +
                    "when '03' then 'Mar.' when '04' then 'Abr.' \n" +
                    "when '05' then 'May.' when '06' then 'Jun.' \n" +
                    "when '07' then 'Jul.' when '08' then 'Agos.'\n" +
                    " when '09' then 'Sep.' when '10' then 'Oct.' \n" +
                    " when '11' then 'Nov.' when '12' then 'Dec.' else '' end\n" +
                    " as mes,sum(monto)  from ventatiemposenc\n"+
                        " where estado='G'\n" +
                       " and substr(fechadesorteo,7)||substr(fechadesorteo,3,4)||substr(fechadesorteo,1,2) between date('now','start of month','-5 month') and date('now','localtime') \n"+
                    "group by anio_num,mes\n" +
                    "order by anio_num,mes_num \n ");

            LineChart grafico_lineas= new LineChart(this);
            grafico_lineas.animateXY(1500,1500);
            grafico_lineas.setPinchZoom(true);
            grafico_lineas.setDescription("");
            grafico_lineas.setHorizontalScrollBarEnabled(true);
            ArrayList<Entry> valsY = new ArrayList<>();
        ArrayList<String> valsX = new ArrayList<>();

        ArrayList<Integer> colors = new ArrayList<>();
        int counter=0;
        // Cursor columns are 0 year, 1 month number, 2 month label and 3 summed amount; only
        // columns 2 and 3 are charted, with each x index matching its month label.
        if (cur_ventasmes.moveToFirst()) {
               do{
                    valsX.add(""+cur_ventasmes.getString(2));
                    valsY.add(new Entry(cur_ventasmes.getInt(3), counter));
                    colors.add(this.getChartColor(counter % 9)) ;
                    counter++;
                }while(cur_ventasmes.moveToNext());

                LineDataSet set1 = new LineDataSet(valsY, "");
                set1.setColors(colors);
                set1.setCircleSize(4f);
                set1.setLineWidth(4f);
                set1.setValueTextSize(10f);
                LineData data = new LineData(valsX,  set1);
                grafico_lineas.setData(data);
                grafico_lineas.highlightValues(null);
                grafico_lineas.invalidate();
                // The legend is hidden; the single data set was created with an empty label.
                grafico_lineas.getLegend().setEnabled(false);
                TextView titulo= new TextView(this);
                titulo.setBackgroundColor(getResources().getColor(R.color.blanco) );
                // This title is 150 px high, taller than the 100 px used by the pie charts.
                titulo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150));

                Space espacio = new Space(this);
                Space espacio_final = new Space(this);
                // espacio_final adds 100 px of blank space after the last chart in the container
                // and gets no background colour.
                espacio_final.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));

                espacio.setBackgroundColor(getResources().getColor(R.color.blanco));
                espacio.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));

                grafico_lineas.setBackgroundColor(getResources().getColor(R.color.blanco));
                Point size = new Point();
                Display display = this.getWindowManager().getDefaultDisplay();
                display.getSize(size);
                // Height is 60% of the screen width, truncated to int: a 1080 px wide screen gives
                // 648 px.
                grafico_lineas.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (size.x*0.6) ));

                titulo.setTextSize(22);
                titulo.setText("Ventas Últimos 5 Meses");
                this.container.addView(espacio);
                this.container.addView(titulo);
                this.container.addView(grafico_lineas);
                this.container.addView(espacio_final);
            }
            cur_ventasmes.close();
    }

    private void showTopNumbersChart(String tipo_sorteo, String descri_sorteo){
            // The seven numbers with the highest summed detail amount for one draw type today,
            // highest first. tipo_sorteo is concatenated into the SQL as the value compared with
            // enc.tiposorteo, so the caller passes the id read from tipossorteo.
            Cursor cur_numeros = SalesDatabase.getInstance(getApplicationContext()).query("select numero,sum(det.monto) monto from ventatiemposenc enc , ventatiemposdet det where enc.id=det.id and enc.tiposorteo="+tipo_sorteo +" and enc.estado='G' " +
                    "and enc.fechadesorteo=strftime('%d-%m-%Y','now','localtime') group by numero order by monto desc limit 7" );

            com.github.mikephil.charting.charts.BarChart grafico_barras= new com.github.mikephil.charting.charts.BarChart(this);
        grafico_barras.animateXY(1500,1500);
        grafico_barras.setDescription("");
        ArrayList<BarEntry> valsY = new ArrayList<>();
        ArrayList<String> valsX = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
       int counter=0;
       if (cur_numeros.moveToFirst()) {
              do{
                   valsX.add(""+cur_numeros.getString(0));
                   valsY.add(new BarEntry(cur_numeros.getInt(1), counter));
                   // No modulo is needed here: LIMIT 7 caps counter at 6, so each bar gets a
                   // different one of the seven palette colours.
                   colors.add(this.getChartColor(counter)) ;
                   counter++;
               }while(cur_numeros.moveToNext());

               BarDataSet set1 = new BarDataSet(valsY, "");
               set1.setColors(colors);
               set1.setValueTextSize(10);
                BarData data = new BarData(valsX,  set1);
               grafico_barras.setData(data);
               grafico_barras.highlightValues(null);
               grafico_barras.invalidate();
               grafico_barras.getLegend().setEnabled(false);

               TextView titulo= new TextView(this);
               titulo.setBackgroundColor(getResources().getColor(R.color.blanco) );
               // The 200 px title leaves room for two lines, the heading and then the draw
               // description after the \n.
               titulo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200));

               Space espacio = new Space(this);
               espacio.setBackgroundColor(getResources().getColor(R.color.blanco));
               espacio.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));

               grafico_barras.setBackgroundColor(getResources().getColor(R.color.blanco));
               Point size = new Point();
               Display display = this.getWindowManager().getDefaultDisplay();
               display.getSize(size);
               grafico_barras.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (size.x*0.6) ));

               titulo.setTextSize(22);
               titulo.setText("Números más Vendidos del Día: \n" +descri_sorteo);
                   this.container.addView(espacio);
                   this.container.addView(titulo);
                   this.container.addView(grafico_barras);
           }
           cur_numeros.close();
    }

    // Picks a colour from a fixed seven-colour palette, wrapping around
    private int getChartColor(int posicion){
        // Colours are fully opaque ARGB values. posicion must not be negative, because Java's %
        // then yields a negative index.
        int colores[] = {Color.argb(255,153,153,255),Color.argb(255,255,153,153),
                Color.argb(255,153,255,204),Color.argb(255,255,204,153),
                Color.argb(255,204,153,204),Color.argb(255,153,204,255),
                Color.argb(255,255,255,153)};

        return colores[posicion % 7];
    }
}

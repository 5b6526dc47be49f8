package reports;

import app.db.Sale;

import a4.t0_2;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import r3.k_2;
import r3.l_2;

import z3.j_2;
import z3.n_2;
import z3.o_2;

/**
 * Writes one row per sale below the header row 3, followed by a total row, into dataDir/Reportes.
 */
public class SalesExcelReportWriter {

    private j_2 normalFormat = null;
    private j_2 titleFormat = null;
    private j_2 amountFormat = null;
    private j_2 numberFormat = null;
    private j_2 totalFormat = null;

    public Context context;

    public SalesExcelReportWriter(Context context){
        this.context = context;
    }

    /**
     * Each sale's c() must hold at least two lines, and a() and b() must parse as doubles. A
     * failure here is not caught, so the report stops partway through.
     */
    public void writeSalesReport(List<Sale> lista_ventas, String fecha, String fechahasta,
                                 String negocio) throws t0_2, IOException {
        String dir_carpeta_archivo = context.getApplicationInfo().dataDir + "/Reportes";
        String nombre_archivo = "Ventas desde " + fecha + " hasta " + fechahasta + ".xls";

        File carpeta_archivo = new File(dir_carpeta_archivo);
        if (!carpeta_archivo.exists()) {
            try {
                carpeta_archivo.mkdir();
            } catch (SecurityException ignored) {
            }
        }

        File wf_crear_archivo_excel = new File(dir_carpeta_archivo + "/" + nombre_archivo);
        l_2 wb_ajustes_excel_hoja = new l_2();
        wb_ajustes_excel_hoja.s(new Locale("en", "EN"));

        n_2 wf_archivo_excel = k_2.a(wf_crear_archivo_excel, wb_ajustes_excel_hoja);
        wf_archivo_excel.g("Report", 0);
        z3.m_2 Hoja_excel = wf_archivo_excel.h(0);

        normalFormat = new j_2(new z3.k_2(z3.k_2.p, 12));

        try {
            normalFormat.X(x3.b_2.b, x3.c_2.e);

        } catch (o_2 e) {
            e.printStackTrace();
        }

        titleFormat = new j_2(new z3.k_2(z3.k_2.p, 16, z3.k_2.r));

        try {
            titleFormat.X(x3.b_2.b, x3.c_2.e);

        } catch (o_2 e) {
            e.printStackTrace();
        }

        amountFormat = new j_2(new z3.k_2(z3.k_2.p, 16), new z3.f_2("###,###,##0"));

        try {
            amountFormat.X(x3.b_2.b, x3.c_2.e);
        } catch (o_2 e) {
            e.printStackTrace();
        }

        numberFormat = new j_2(new z3.k_2(z3.k_2.p, 16, z3.k_2.r), new z3.f_2("###,###,##0"));

        try {
            numberFormat.X(x3.b_2.b, x3.c_2.e);
        } catch (o_2 e) {
            e.printStackTrace();
        }

        totalFormat = new j_2(new z3.k_2(z3.k_2.p, 20, z3.k_2.r), new z3.f_2("###,###,##0"));

        try {
            totalFormat.X(x3.b_2.b, x3.c_2.e);
        } catch (o_2 e) {
            e.printStackTrace();
        }

        // The three counters advance together, so they always hold the same row.
        int otro_contador = 4;
        int otro_contador_2 = 4;
        int otro_contador_3 = 4;


        Double monto_total_ventas = 0.0;

        if (!lista_ventas.isEmpty()) {

            for (Sale venta : lista_ventas) {
                z3.d_2 celda = new z3.d_2(0, otro_contador, venta.c().split("\n")[0], titleFormat);
                Hoja_excel.g(celda);

                celda = new z3.d_2(1, otro_contador_2, venta.c().split("\n")[1], titleFormat);
                Hoja_excel.g(celda);

                // The row amount is a() plus b(), so 1000 and 250 give 1250.
                z3.e_2 celda_monto = new z3.e_2(2, otro_contador_3, Double.parseDouble(venta.a()) + Double.parseDouble(venta.b()), titleFormat);
                Hoja_excel.g(celda_monto);

                otro_contador++;
                otro_contador_2++;
                otro_contador_3++;

                monto_total_ventas = monto_total_ventas + Double.parseDouble(venta.a()) + Double.parseDouble(venta.b());
            }
        }
        z3.d_2 celda;

        celda = new z3.d_2(0, 3, "Fecha", titleFormat);
        Hoja_excel.g(celda);

        celda = new z3.d_2(1, 3, "Sorteo", titleFormat);
        Hoja_excel.g(celda);

        celda = new z3.d_2(2, 3, "monto", titleFormat);
        Hoja_excel.g(celda);

        celda = new z3.d_2(0,1,"Negocio:"+negocio,titleFormat);
        Hoja_excel.g(celda);

        // The total row directly follows the last sale. Three sales fill rows 4 to 6 and put the
        // total on row 7. With no sales the total lands on row 4 with a value of 0.
        celda = new z3.d_2(0,otro_contador_3,"Total",titleFormat);
        Hoja_excel.g(celda);

        z3.e_2 celda_total = new z3.e_2(1,otro_contador_3,monto_total_ventas,titleFormat);
        Hoja_excel.g(celda_total);

        Hoja_excel.c(0).g(true);
        Hoja_excel.a(0,19);
        Hoja_excel.c(1).g(true);
        Hoja_excel.a(1,14);
        Hoja_excel.c(2).g(true);
        Hoja_excel.a(2,14);
        Hoja_excel.c(3).g(true);
        Hoja_excel.a(3,14);
        Hoja_excel.i(0,0,8,0);
        Hoja_excel.i(0,1,6,1);

        wf_archivo_excel.i();

        try {
            wf_archivo_excel.f();
        } catch (o_2 e) {
            e.printStackTrace();
        }
    }
}

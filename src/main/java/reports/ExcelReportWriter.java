package reports;

import a4.t0_2;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import r3.k_2;
import r3.l_2;

import z3.j_2;
import z3.m_2;
import z3.n_2;
import z3.o_2;

/**
 * Writes one sheet with the amounts for numbers 0 to 99 in three number/amount column pairs, plus
 * a total, into dataDir/Reportes.
 */
public class ExcelReportWriter {

    private j_2 normalFormat = null;
    private j_2 titleFormat = null;
    private j_2 amountFormat = null;
    private j_2 numberFormat = null;
    private j_2 totalFormat = null;

    public Context context;

    public ExcelReportWriter(Context context){
        this.context = context;
    }

    /**
     * sorteo and fecha become part of the file name, so they must not contain a path separator.
     * retorno must parse as a double, or the method throws before the workbook is finished. The
     * value "montoreven" in monto_a_enviar adds "(Reventados)" to both the file name and the
     * title.
     */
    public void writeExcelReport(ArrayList<HashMap<String,String>> array_conjunto_datos,
                                 String sorteo, String fecha, String negocio, String retorno,
                                 String monto_a_enviar) throws t0_2, IOException {

        String dir_carpeta_archivo = context.getApplicationInfo().dataDir+"/Reportes";
        String nombre_archivo="";
        if (monto_a_enviar.equals("montoreven")){
            nombre_archivo = sorteo+"(Reventados)-"+fecha+".xls";
        } else {
            nombre_archivo = sorteo+"-"+fecha+".xls";
        }

        File carpeta_archivo = new File(dir_carpeta_archivo);
        // mkdir creates only the last level, so the app data directory has to exist already.
        if (!carpeta_archivo.exists()){
            try{
                carpeta_archivo.mkdir();
            }catch (SecurityException ignored){}
        }

        File wf_crear_archivo_excel = new File(dir_carpeta_archivo+"/"+nombre_archivo);
        l_2 wb_ajustes_excel_hoja = new l_2();
        wb_ajustes_excel_hoja.s(new Locale("en", "EN"));

        n_2 wf_archivo_excel = k_2.a(wf_crear_archivo_excel,wb_ajustes_excel_hoja);
        wf_archivo_excel.g("Report",0);
        m_2 Hoja_excel = wf_archivo_excel.h(0);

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

        numberFormat = new j_2(new z3.k_2(z3.k_2.p, 16, z3.k_2.r),new z3.f_2("###,###,##0"));

        try{
            numberFormat.X(x3.b_2.b, x3.c_2.e);
        } catch (o_2 e){
            e.printStackTrace();
        }

        totalFormat = new j_2(new z3.k_2(z3.k_2.p, 20, z3.k_2.r),new z3.f_2("###,###,##0"));

        try{
            totalFormat.X(x3.b_2.b, x3.c_2.e);
        } catch (o_2 e){
            e.printStackTrace();
        }

        int contar_filas = 38;
        // Each column pair keeps its own row counter, and all start at row 4, just below the
        // header row 3. Pairs one and two end at row 37 (34 numbers each), and pair three ends at
        // row 35 (32 numbers).
        int otro_contador = 4;
        int otro_contador_2 = 4;
        int otro_contador_3 = 4;

        // contador advances once per pass, so it always equals i.
        int contador = 0;
        z3.e_2 celda = null;

        Double monto_total_ventas = 0.0;

        // Numbers 0-33, 34-67 and 68-99 go into three number/amount column pairs
        for (int i = 0;i<=99;i++){
            try {
                if (i<=33)
                {
                    celda = new z3.e_2(0, otro_contador, (double)contador, numberFormat);

                    Hoja_excel.g(celda);
                    celda = new z3.e_2(1, otro_contador, findAmount(array_conjunto_datos,contador), amountFormat);
                    Hoja_excel.g(celda);
                    otro_contador++;
                    monto_total_ventas = monto_total_ventas + findAmount(array_conjunto_datos,contador);
                }
                if (i>33&& i<=67){

                    celda = new z3.e_2(2, otro_contador_2, (double)contador, numberFormat);
                    Hoja_excel.g(celda);
                    celda = new z3.e_2(3, otro_contador_2, (double)findAmount(array_conjunto_datos,contador), amountFormat);
                    Hoja_excel.g(celda);
                    otro_contador_2++;
                    monto_total_ventas = monto_total_ventas + findAmount(array_conjunto_datos,contador);
                }
                if (i>67){
                    celda = new z3.e_2(4, otro_contador_3, (double)contador, numberFormat);
                    Hoja_excel.g(celda);
                    celda = new z3.e_2(5, otro_contador_3, (double)findAmount(array_conjunto_datos,contador), amountFormat);
                    Hoja_excel.g(celda);
                    otro_contador_3++;
                    monto_total_ventas = monto_total_ventas + findAmount(array_conjunto_datos,contador);
                }
                contador++;
                contar_filas++;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Row 39 lies below the longest column (row 37), which leaves row 38 blank. The total adds
        // every number's amount.
        celda = new z3.e_2(1, 39, monto_total_ventas, totalFormat);
        Hoja_excel.g(celda);

        z3.d_2 texto = new z3.d_2(0, 3, "Numero", titleFormat);
        Hoja_excel.g(texto);
        texto = new z3.d_2(1, 3, "Monto", titleFormat);
        Hoja_excel.g(texto);
        texto = new z3.d_2(2, 3, "Numero", titleFormat);
        Hoja_excel.g(texto);
        texto = new z3.d_2(3, 3, "Monto", titleFormat);
        Hoja_excel.g(texto);
        texto = new z3.d_2(4, 3, "Numero", titleFormat);
        Hoja_excel.g(texto);
        texto = new z3.d_2(5, 3, "Monto", titleFormat);
        Hoja_excel.g(texto);
        if (monto_a_enviar.equals("montoreven")){
            texto = new z3.d_2(0, 0, "Sorteo "+sorteo+"(Reventados)"+" del: "+fecha, titleFormat);
        } else {
            texto = new z3.d_2(0, 0, "Sorteo "+sorteo+" del: "+fecha, titleFormat);
        }
        Hoja_excel.g(texto);
        texto = new z3.d_2(0,1,"Negocio:"+negocio,titleFormat);
        Hoja_excel.g(texto);
        texto = new z3.d_2(0,2,"Pagamos:",titleFormat);
        Hoja_excel.g(texto);
        celda = new z3.e_2(1,2,Double.parseDouble(retorno),titleFormat);
        Hoja_excel.g(celda);
        texto = new z3.d_2(0,39,"Total",titleFormat);
        Hoja_excel.g(texto);
        Hoja_excel.i(0,0,8,0);
        Hoja_excel.i(0,1,6,1);
        Hoja_excel.i(1,39,3,39);
        Hoja_excel.c(0).g(true);
        Hoja_excel.a(0,16);
        Hoja_excel.c(1).g(true);
        Hoja_excel.a(1,14);
        Hoja_excel.c(2).g(true);
        Hoja_excel.a(2,14);
        Hoja_excel.c(3).g(true);
        Hoja_excel.a(3,14);
        Hoja_excel.c(4).g(true);
        Hoja_excel.a(4,14);
        Hoja_excel.c(5).g(true);
        Hoja_excel.a(5,14);
        wf_archivo_excel.i();

        try {
            wf_archivo_excel.f();
        } catch (o_2 e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the "monto" of the last entry whose "numero" equals numero, or 0 when none matches.
     * Amounts are not summed, so entries 7→500 and 7→300 give 300. An entry with a missing or
     * non-integer numero or monto is logged and skipped. Each call scans the whole list, and the
     * report calls this twice per number.
     */
    private double findAmount(ArrayList<HashMap<String, String>> array_conjunto_datos, int numero) {
        int resultado=0;
        if (!array_conjunto_datos.isEmpty()){
            for (HashMap<String,String> dato : array_conjunto_datos) {
                try {
                    if (numero == Integer.parseInt(dato.get("numero"))){
                        resultado = Integer.parseInt(dato.get("monto"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        return resultado;
    }
}

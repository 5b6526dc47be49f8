/*
 * Builds an Excel sheet that lists an amount for each number from 0 to 99 and saves it in a
 * Reportes folder under the app's data directory. writeExcelReport creates the workbook and builds
 * the cell formats held in the fields. It then fills three number/amount column pairs, adds the
 * grand total, header labels and title block, and finally writes and closes the file. For every
 * number it asks findAmount, which scans the list of maps for an entry whose "numero" matches and
 * returns its "monto".
 */
package reports;

import jxl.write.biff.RowsExceededException;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;

import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Each call to writeExcelReport rebuilds every format field, so these fields carry state only
 * within a single call.
 */
public class ExcelReportWriter {

    private WritableCellFormat normalFormat = null;
    private WritableCellFormat titleFormat = null;
    private WritableCellFormat amountFormat = null;
    private WritableCellFormat numberFormat = null;
    private WritableCellFormat totalFormat = null;

    /**
     * Used only to locate the app's data directory, which decides where the report file is
     * created.
     */
    public Context context;

    public ExcelReportWriter(Context context){
        this.context = context;
    }

    /**
     * Each map in array_conjunto_datos is read through its "numero" and "monto" keys, and retorno
     * must parse as a double. The value "montoreven" in monto_a_enviar adds "(Reventados)" to both
     * the file name and the title, and any other value gives the plain form.
     */
    public void writeExcelReport(ArrayList<HashMap<String,String>> array_conjunto_datos,
                                 String sorteo, String fecha, String negocio, String retorno,
                                 String monto_a_enviar) throws RowsExceededException, WriteException, IOException {

        String dir_carpeta_archivo = context.getApplicationInfo().dataDir+"/Reportes";
        String nombre_archivo="";
        if (monto_a_enviar.equals("montoreven")){
            nombre_archivo = sorteo+"(Reventados)-"+fecha+".xls";
        } else {
            nombre_archivo = sorteo+"-"+fecha+".xls";
        }

        File carpeta_archivo = new File(dir_carpeta_archivo);
        // A SecurityException from mkdir is swallowed, so if the folder still does not exist,
        // creating the workbook file below throws an IOException instead.
        if (!carpeta_archivo.exists()){
            try{
                carpeta_archivo.mkdir();
            }catch (SecurityException ignored){}
        }

        File archivo_excel = new File(dir_carpeta_archivo+"/"+nombre_archivo);
        WorkbookSettings ajustes_libro = new WorkbookSettings();
        ajustes_libro.setLocale(new Locale("en", "EN"));

        WritableWorkbook libro_excel = Workbook.createWorkbook(archivo_excel,ajustes_libro);
        libro_excel.createSheet("Report",0);
        WritableSheet Hoja_excel = libro_excel.getSheet(0);

        // Each format pairs an Arial font with thin borders on all sides. A setBorder failure is
        // only logged, so the report still goes on. The ###,###,##0 pattern on the amount, number
        // and total formats shows whole numbers with thousands separators.
        normalFormat = new WritableCellFormat(new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 12));

        try {
            normalFormat.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);

        } catch (WriteException e) {
            e.printStackTrace();
        }

        titleFormat = new WritableCellFormat(new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 16, jxl.write.WritableFont.BOLD));

        try {
            titleFormat.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);

        } catch (WriteException e) {
            e.printStackTrace();
        }

        amountFormat = new WritableCellFormat(new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 16), new jxl.write.NumberFormat("###,###,##0"));

        try {
            amountFormat.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
        } catch (WriteException e) {
            e.printStackTrace();
        }

        numberFormat = new WritableCellFormat(new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 16, jxl.write.WritableFont.BOLD),new jxl.write.NumberFormat("###,###,##0"));

        try{
            numberFormat.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
        } catch (WriteException e){
            e.printStackTrace();
        }

        totalFormat = new WritableCellFormat(new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 20, jxl.write.WritableFont.BOLD),new jxl.write.NumberFormat("###,###,##0"));

        try{
            totalFormat.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
        } catch (WriteException e){
            e.printStackTrace();
        }

        int contar_filas = 38;
        // Each column pair keeps its own next row, and all start at 4 so the data sits directly
        // under the header labels written at row 3.
        int fila_par1 = 4;
        int fila_par2 = 4;
        int fila_par3 = 4;

        int contador = 0;
        jxl.write.Number celda = null;

        Double monto_total_ventas = 0.0;

        // Numbers 0-33, 34-67 and 68-99 go into three number/amount column pairs
        for (int i = 0;i<=99;i++){
            // An exception inside one iteration is logged and the loop moves on to the next number
            // instead of aborting the whole report.
            try {
                if (i<=33)
                {
                    celda = new jxl.write.Number(0, fila_par1, contador, numberFormat);

                    Hoja_excel.addCell(celda);
                    celda = new jxl.write.Number(1, fila_par1, findAmount(array_conjunto_datos,contador), amountFormat);
                    Hoja_excel.addCell(celda);
                    fila_par1++;
                    monto_total_ventas = monto_total_ventas + findAmount(array_conjunto_datos,contador);
                }
                // For example, i = 40 is the seventh number in this branch, so it goes to row 4 +
                // 6 = 10, with 40 in column 2 and its amount in column 3. The first two pairs take
                // 34 numbers each (rows 4 to 37) and the third takes 32 (rows 4 to 35).
                if (i>33&& i<=67){

                    celda = new jxl.write.Number(2, fila_par2, contador, numberFormat);
                    Hoja_excel.addCell(celda);
                    celda = new jxl.write.Number(3, fila_par2, findAmount(array_conjunto_datos,contador), amountFormat);
                    Hoja_excel.addCell(celda);
                    fila_par2++;
                    monto_total_ventas = monto_total_ventas + findAmount(array_conjunto_datos,contador);
                }
                if (i>67){
                    celda = new jxl.write.Number(4, fila_par3, contador, numberFormat);
                    Hoja_excel.addCell(celda);
                    celda = new jxl.write.Number(5, fila_par3, findAmount(array_conjunto_datos,contador), amountFormat);
                    Hoja_excel.addCell(celda);
                    fila_par3++;
                    monto_total_ventas = monto_total_ventas + findAmount(array_conjunto_datos,contador);
                }
                contador++;
                contar_filas++;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The total sums the amounts of all three pairs. It sits at row 39, below the longest
        // pair, which ends at row 37, and is merged across columns 1 to 3 further down.
        celda = new jxl.write.Number(1, 39, monto_total_ventas, totalFormat);
        Hoja_excel.addCell(celda);

        // Header and title cells are added after the data. Cells are addressed by column and row,
        // so the order of these addCell calls does not change the layout.
        jxl.write.Label texto = new jxl.write.Label(0, 3, "Numero", titleFormat);
        Hoja_excel.addCell(texto);
        texto = new jxl.write.Label(1, 3, "Monto", titleFormat);
        Hoja_excel.addCell(texto);
        texto = new jxl.write.Label(2, 3, "Numero", titleFormat);
        Hoja_excel.addCell(texto);
        texto = new jxl.write.Label(3, 3, "Monto", titleFormat);
        Hoja_excel.addCell(texto);
        texto = new jxl.write.Label(4, 3, "Numero", titleFormat);
        Hoja_excel.addCell(texto);
        texto = new jxl.write.Label(5, 3, "Monto", titleFormat);
        Hoja_excel.addCell(texto);
        if (monto_a_enviar.equals("montoreven")){
            texto = new jxl.write.Label(0, 0, "Sorteo "+sorteo+"(Reventados)"+" del: "+fecha, titleFormat);
        } else {
            texto = new jxl.write.Label(0, 0, "Sorteo "+sorteo+" del: "+fecha, titleFormat);
        }
        Hoja_excel.addCell(texto);
        texto = new jxl.write.Label(0,1,"Negocio:"+negocio,titleFormat);
        Hoja_excel.addCell(texto);
        texto = new jxl.write.Label(0,2,"Pagamos:",titleFormat);
        Hoja_excel.addCell(texto);
        // retorno is parsed with Double.parseDouble, so a non-numeric value throws
        // NumberFormatException out of the method before the workbook is written.
        celda = new jxl.write.Number(1,2,Double.parseDouble(retorno),titleFormat);
        Hoja_excel.addCell(celda);
        texto = new jxl.write.Label(0,39,"Total",titleFormat);
        Hoja_excel.addCell(texto);
        // Row 0 is merged over columns 0 to 8 and row 1 over columns 0 to 6, giving the title and
        // business lines room beyond the narrow first column.
        Hoja_excel.mergeCells(0,0,8,0);
        Hoja_excel.mergeCells(0,1,6,1);
        Hoja_excel.mergeCells(1,39,3,39);
        // Fixed widths follow: 16 characters for column 0 and 14 for columns 1 to 5.
        Hoja_excel.getColumnView(0).setAutosize(true);
        Hoja_excel.setColumnView(0,16);
        Hoja_excel.getColumnView(1).setAutosize(true);
        Hoja_excel.setColumnView(1,14);
        Hoja_excel.getColumnView(2).setAutosize(true);
        Hoja_excel.setColumnView(2,14);
        Hoja_excel.getColumnView(3).setAutosize(true);
        Hoja_excel.setColumnView(3,14);
        Hoja_excel.getColumnView(4).setAutosize(true);
        Hoja_excel.setColumnView(4,14);
        Hoja_excel.getColumnView(5).setAutosize(true);
        Hoja_excel.setColumnView(5,14);
        // Nothing reaches the file until write() runs. close() then finishes the workbook, and a
        // WriteException from close() is only logged.
        libro_excel.write();

        try {
            libro_excel.close();
        } catch (WriteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans every entry rather than stopping at the first match, so when several maps share a
     * number, the last one's "monto" wins. Entries whose "numero" or "monto" is missing or not an
     * integer are logged and skipped, and an empty list or no match gives 0. Parsing uses
     * Integer.parseInt, so a decimal "monto" such as "12.5" is skipped.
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

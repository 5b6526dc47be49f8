/*
 * Writes a sales listing to an Excel file in a Reportes folder under the app's data directory,
 * naming the file from the start and end dates passed in. writeSalesReport creates the workbook
 * and builds the cell formats held in the fields. It puts one row per Sale from row 4, holding the
 * two parts of the sale's number text and its combined amount. It then adds the header labels, the
 * business line and a total row right after the last sale, and writes and closes the file.
 */
package reports;

import app.db.Sale;

import jxl.write.biff.RowsExceededException;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;

import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * The format fields are rebuilt on every writeSalesReport call and carry state only within it.
 */
public class SalesExcelReportWriter {

    private WritableCellFormat normalFormat = null;
    private WritableCellFormat titleFormat = null;
    private WritableCellFormat amountFormat = null;
    private WritableCellFormat numberFormat = null;
    private WritableCellFormat totalFormat = null;

    /**
     * Used only to locate the app's data directory, where the report file is created.
     */
    public Context context;

    public SalesExcelReportWriter(Context context){
        this.context = context;
    }

    /**
     * Each sale's getNumero() must hold at least two lines, and getMonto() and getMontoReven() must parse as doubles. A
     * failure here is not caught, so the report stops partway through.
     */
    public void writeSalesReport(List<Sale> lista_ventas, String fecha, String fechahasta,
                                 String negocio) throws RowsExceededException, WriteException, IOException {
        String dir_carpeta_archivo = context.getApplicationInfo().dataDir + "/Reportes";
        String nombre_archivo = "Ventas desde " + fecha + " hasta " + fechahasta + ".xls";

        File carpeta_archivo = new File(dir_carpeta_archivo);
        // A SecurityException from mkdir is swallowed, so if the folder still does not exist,
        // creating the workbook file below throws an IOException.
        if (!carpeta_archivo.exists()) {
            try {
                carpeta_archivo.mkdir();
            } catch (SecurityException ignored) {
            }
        }

        File archivo_excel = new File(dir_carpeta_archivo + "/" + nombre_archivo);
        WorkbookSettings ajustes_libro = new WorkbookSettings();
        ajustes_libro.setLocale(new Locale("en", "EN"));

        WritableWorkbook libro_excel = Workbook.createWorkbook(archivo_excel, ajustes_libro);
        libro_excel.createSheet("Report", 0);
        WritableSheet Hoja_excel = libro_excel.getSheet(0);

        // Each format pairs Arial with thin borders on all sides, and a setBorder failure is only
        // logged.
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

        numberFormat = new WritableCellFormat(new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 16, jxl.write.WritableFont.BOLD), new jxl.write.NumberFormat("###,###,##0"));

        try {
            numberFormat.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
        } catch (WriteException e) {
            e.printStackTrace();
        }

        totalFormat = new WritableCellFormat(new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 20, jxl.write.WritableFont.BOLD), new jxl.write.NumberFormat("###,###,##0"));

        try {
            totalFormat.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
        } catch (WriteException e) {
            e.printStackTrace();
        }

        // The three row counters start at 4, just under header row 3, and advance together once
        // per sale, so they always hold the same value.
        int fila_fecha = 4;
        int fila_sorteo = 4;
        int fila_monto = 4;


        Double monto_total_ventas = 0.0;

        // With an empty list no data rows are written, and the total row lands at row 4 with a
        // value of 0.
        if (!lista_ventas.isEmpty()) {

            for (Sale venta : lista_ventas) {
                // Column 0 gets the text before the first newline of getNumero() and column 1 the
                // text after it. With "a\nb\nc", only "a" and "b" are shown.
                jxl.write.Label celda = new jxl.write.Label(0, fila_fecha, venta.getNumero().split("\n")[0], titleFormat);
                Hoja_excel.addCell(celda);

                celda = new jxl.write.Label(1, fila_sorteo, venta.getNumero().split("\n")[1], titleFormat);
                Hoja_excel.addCell(celda);

                // The row amount is getMonto() plus getMontoReven(), so 1000 and 250 give 1250.
                jxl.write.Number celda_monto = new jxl.write.Number(2, fila_monto, Double.parseDouble(venta.getMonto()) + Double.parseDouble(venta.getMontoReven()), titleFormat);
                Hoja_excel.addCell(celda_monto);

                fila_fecha++;
                fila_sorteo++;
                fila_monto++;

                // The running total repeats each row's sum, so it equals the sum of all the
                // amounts written above.
                monto_total_ventas = monto_total_ventas + Double.parseDouble(venta.getMonto()) + Double.parseDouble(venta.getMontoReven());
            }
        }
        jxl.write.Label celda;

        celda = new jxl.write.Label(0, 3, "Fecha", titleFormat);
        Hoja_excel.addCell(celda);

        celda = new jxl.write.Label(1, 3, "Sorteo", titleFormat);
        Hoja_excel.addCell(celda);

        celda = new jxl.write.Label(2, 3, "monto", titleFormat);
        Hoja_excel.addCell(celda);

        celda = new jxl.write.Label(0,1,"Negocio:"+negocio,titleFormat);
        Hoja_excel.addCell(celda);

        // After the loop, fila_monto is one past the last sale. Three sales on rows 4 to 6
        // therefore put "Total" in column 0 and the sum in column 1 of row 7.
        celda = new jxl.write.Label(0,fila_monto,"Total",titleFormat);
        Hoja_excel.addCell(celda);

        jxl.write.Number celda_total = new jxl.write.Number(1,fila_monto,monto_total_ventas,titleFormat);
        Hoja_excel.addCell(celda_total);

        // Fixed widths follow: 19 characters for column 0 and 14 for columns 1 to 3.
        Hoja_excel.getColumnView(0).setAutosize(true);
        Hoja_excel.setColumnView(0,19);
        Hoja_excel.getColumnView(1).setAutosize(true);
        Hoja_excel.setColumnView(1,14);
        Hoja_excel.getColumnView(2).setAutosize(true);
        Hoja_excel.setColumnView(2,14);
        Hoja_excel.getColumnView(3).setAutosize(true);
        Hoja_excel.setColumnView(3,14);
        // Rows 0 and 1 are merged across several columns so the business line in row 1 is not
        // limited to column 0's width.
        Hoja_excel.mergeCells(0,0,8,0);
        Hoja_excel.mergeCells(0,1,6,1);

        // Nothing reaches the file until write() runs. A WriteException from close() is only
        // logged.
        libro_excel.write();

        try {
            libro_excel.close();
        } catch (WriteException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Calls the three report writers with small in-memory data and reads back what they write to the
 * Reportes folder under the app's data directory. The text report is read as lines and the two
 * Excel reports through jxl. The tests pin where each number, amount and total lands.
 */
package reports;

import android.content.Context;

import app.db.Sale;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReportWritersTest {
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * The folder the writers put their files in; the file names below are built from the draw and
     * date arguments.
     */
    final File dir = new File(context.getApplicationInfo().dataDir, "Reportes");

    /**
     * Only number, amount and reventado amount are filled; the writers need nothing else here.
     */
    static Sale sale(String numero, String monto, String reven) {
        Sale sale = new Sale();
        sale.setNumero(numero);
        sale.setMonto(monto);
        sale.setMontoReven(reven);
        return sale;
    }

    @Test
    public void textReportHasOneLinePerNumberWithItsAmountOrReventado() throws Exception {
        List<Sale> sales = Arrays.asList(sale("7", "500", "0"), sale("25", "1000", "200"));
        // The last argument picks the field that is printed; monto uses the plain amount.
        new TextReportWriter(context).writeTextReport(sales, "1-Tica Dia", "05-03-2024", "Mi negocio", "80", "monto");
        List<String> lines = Files.readAllLines(new File(dir, "1-Tica Dia-05-03-2024.txt").toPath(), StandardCharsets.UTF_8);
        // Two header lines, business name and draw, then one line per number starting with 0,
        // written as amount X number; unsold numbers show 0.
        assertEquals(Arrays.asList("Mi negocio", "1-Tica Dia", "0X0"), lines.subList(0, 3));
        assertEquals("500X7", lines.get(2 + 7));
        assertEquals("1000X25", lines.get(2 + 25));
        // 2 header lines plus 100 number lines.
        assertEquals(102, lines.size());

        // With montoreven the reventado amount is printed, and both the file name and the draw
        // line gain the suffix.
        new TextReportWriter(context).writeTextReport(sales, "1-Tica Dia", "05-03-2024", "Mi negocio", "80", "montoreven");
        lines = Files.readAllLines(new File(dir, "1-Tica Dia(Reventados)-05-03-2024.txt").toPath(), StandardCharsets.UTF_8);
        assertEquals("1-Tica Dia(Reventados)", lines.get(1));
        // Number 7 had reventado 0.
        assertEquals("0X7", lines.get(2 + 7));
        assertEquals("200X25", lines.get(2 + 25));
    }

    @Test
    public void excelReportPutsEachNumberInItsColumnPairWithTheTotal() throws Exception {
        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        for (String[] pair : new String[][]{{"7", "500"}, {"40", "300"}, {"99", "100"}}) {
            HashMap<String, String> row = new HashMap<>();
            row.put("numero", pair[0]);
            row.put("monto", pair[1]);
            data.add(row);
        }
        // Numbers are laid out 34 to a column pair. Pair p uses column 2p for the number and 2p+1
        // for the amount, on row 4 plus the number's place within its pair.
        new ExcelReportWriter(context).writeExcelReport(data, "1-Tica Dia", "05-03-2024", "Mi negocio", "80", "monto");
        Sheet sheet = Workbook.getWorkbook(new File(dir, "1-Tica Dia-05-03-2024.xls")).getSheet("Report");
        assertEquals("Sorteo 1-Tica Dia del: 05-03-2024", sheet.getCell(0, 0).getContents());
        assertEquals("80", sheet.getCell(1, 2).getContents());
        assertEquals("500", sheet.getCell(1, 4 + 7).getContents());
        // 40 minus 34 is 6, so it goes to pair 1 at row 10.
        assertEquals("40", sheet.getCell(2, 4 + 6).getContents());
        assertEquals("300", sheet.getCell(3, 4 + 6).getContents());
        // 99 minus 68 is 31, so its amount lands in column 5, row 35.
        assertEquals("100", sheet.getCell(5, 4 + 31).getContents());
        // The total of 500, 300 and 100 sits on row 39, after the 34 number rows that start at row
        // 4.
        assertEquals("900", sheet.getCell(1, 39).getContents());
    }

    @Test
    public void salesExcelReportHasOneRowPerDateAndDrawAndTheTotal() throws Exception {
        // The number field carries date and draw separated by a newline, and the writer splits
        // them into two columns.
        List<Sale> sales = Arrays.asList(sale("05-03-2024\n1-Tica Dia", "1000", "250"), sale("06-03-2024\n1-Tica Dia", "500", "0"));
        new SalesExcelReportWriter(context).writeSalesReport(sales, "05-03-2024", "06-03-2024", "Mi negocio");
        Sheet sheet = Workbook.getWorkbook(new File(dir, "Ventas desde 05-03-2024 hasta 06-03-2024.xls")).getSheet(0);
        assertEquals("05-03-2024", sheet.getCell(0, 4).getContents());
        assertEquals("1-Tica Dia", sheet.getCell(1, 4).getContents());
        // The row amount is amount plus reventado: 1000 + 250.
        assertEquals("1250", sheet.getCell(2, 4).getContents());
        assertEquals("Total", sheet.getCell(0, 6).getContents());
        // The grand total adds the row amounts: 1250 + 500.
        assertEquals("1750", sheet.getCell(1, 6).getContents());
    }
}

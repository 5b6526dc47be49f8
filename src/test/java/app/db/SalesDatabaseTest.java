/*
 * Exercises SalesDatabase through its singleton on the test application. One test sends a header
 * and its detail through insert and reads them back with a join; the other checks that queryValue
 * leaves no cursor open.
 */
package app.db;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SalesDatabaseTest {

    @Test
    public void storesASaleHeaderAndItsDetailsAndReadsThemBack() {
        SalesDatabase db = SalesDatabase.getInstance(RuntimeEnvironment.getApplication());
        SaleHeader header = new SaleHeader();
        header.setSaleId(7);
        header.setDrawTypeId(1);
        header.setClient("contado");
        header.setState("G");
        header.setDrawDate("05-03-2024");
        header.setUser("1");
        header.setCondition("contado");
        header.setAmount(1500);
        assertTrue(db.insertSaleHeader(header));
        SaleDetail detail = new SaleDetail();
        detail.setSaleDetailId(7);
        detail.setNumber(25);
        detail.setAmount(1000);
        detail.setRevenAmount(500);
        assertTrue(db.insertSaleDetail(detail));
        // the key is (id, numero): the same number twice is refused
        assertFalse(db.insertSaleDetail(detail));

        Cursor row = db.query("select e.cliente, e.fechadesorteo, e.monto, e.pagada, d.numero, d.monto, d.montoreven"
                + " from ventatiemposenc e join ventatiemposdet d on d.id = e.id where e.id = 7");
        assertTrue(row.moveToFirst());
        // pagada is never set here, yet it reads back as 'no'. The amounts come back as stored:
        // 1500 on the header, and 1000 and 500 on the detail.
        assertEquals("contado 05-03-2024 1500 no 25 1000 500", row.getString(0) + " " + row.getString(1) + " "
                + row.getInt(2) + " " + row.getString(3) + " " + row.getInt(4) + " " + row.getInt(5) + " " + row.getInt(6));
        row.close();
    }

    @Test
    public void queryValueClosesItsCursorEvenWhenNoRowComesBack() {
        SalesDatabase db = SalesDatabase.getInstance(RuntimeEnvironment.getApplication());
        // This first call opens the database, so any guard report it causes is counted before the
        // baseline is taken.
        db.queryValue("select 1");
        int open = ShadowCloseGuard.getErrors().size();
        assertEquals("1", db.queryValue("select 1"));
        try {
            // A query with no row may throw. The test ignores that and checks only that no new
            // unclosed-resource reports appeared.
            db.queryValue("select 1 where 0");
        } catch (RuntimeException expected) {
        }
        assertEquals(open, ShadowCloseGuard.getErrors().size());
    }
}

/*
 * Renames three SaleHeader setters so invoice code can fill the id, the date and the total; each
 * one only forwards to the inherited setter.
 */
package app.db;

/**
 * Reprint header written to ventatiemposenc_reimpre. It is a SaleHeader whose callers set the id,
 * the draw date and the total under the names used by InvoiceAdapter.
 */
public class InvoiceHeader extends SaleHeader {

	public void setId(int id) {
		setSaleId(id);
	}

	public void setDate(String fecha) {
		setDrawDate(fecha);
	}

	public void setTotalAmount(int monto) {
		setAmount(monto);
	}
}

/*
 * One line of a reprint copy; SalesDatabase.reprintDetailValues writes its four ints to
 * ventatiemposdet_reimpre, keyed on (id, numero), so repeating a saleDetailId and number pair
 * makes insertReprintDetail return false instead of adding amounts.
 */
package app.db;

public class ReprintSaleDetail {
	private int saleDetailId;
	private int number;
	private int amount;
	private int revenAmount;
	
	public ReprintSaleDetail(){
		
	}

	public int getRevenAmount() {
		return revenAmount;
	}

	public void setRevenAmount(int montoreven) {
		this.revenAmount = montoreven;
	}

	public int getSaleDetailId() {
		return saleDetailId;
	}

	public void setSaleDetailId(int id_ventatiemposdet) {
		this.saleDetailId = id_ventatiemposdet;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int numero) {
		this.number = numero;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int monto_ventatiemposdet) {
		this.amount = monto_ventatiemposdet;
	}

	
	
}

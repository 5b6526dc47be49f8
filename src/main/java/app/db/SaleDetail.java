/*
 * One line of a sale: a number, its amount and revenAmount. SalesDatabase.saleDetailValues writes
 * them to ventatiemposdet under the key (id, numero); for example saleDetailId 7 with number 25
 * inserted twice fails the second time.
 */
package app.db;

public class SaleDetail {
	private int saleDetailId;
	private int number;
	private int amount;
	private int revenAmount;
	
	public SaleDetail(){
		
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
